/*
 * Wraps Android TextToSpeech to speak text either in English or in the language given by
 * languageCode. checkTTSEngine sends ACTION_CHECK_TTS_DATA through the launcher set up in the
 * constructor, and the result reaches onTTSActivityResult, which creates the engine with this
 * object as its init listener. onInit then rebuilds the English and target voice lists and picks
 * one locale from each, using ISO3 countries saved in shared preferences. It may also ask for
 * voice data to be installed. speak uses the picked locale and, when there is no engine or a voice
 * has missing data, shows an alert that restarts the check. The setters persist the user's choice,
 * and that saved choice is applied the next time onInit runs.
 */
package com.zalnotor.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.galdavia.mr.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

@SuppressWarnings("deprecation")
public class TTSUtils implements TextToSpeech.OnInitListener {

	/**
	 * Null until onTTSActivityResult creates the engine, and null again after shutdown; speak
	 * treats null as a reason to prompt for the engine check.
	 */
	public TextToSpeech sTts = null;

	public ComponentActivity mActivity;
	public Locale fromLocale;
	public Locale toLocale;

	public String languageCode;

	public boolean isToLanguageTTSAvailable;
	public boolean isFromLanguageTTSAvailable;

	public SharedPreferences sharedPreferences;

	/**
	 * Raw lists of Locale, rebuilt in onInit: fromLocales receives English voices and toLocales
	 * receives voices for the mapped target language, both in Locale.getAvailableLocales order.
	 */
	public List fromLocales;
	public List toLocales;

	/**
	 * Set only when the user accepts the engine-check alert; installTTSData does nothing while
	 * this is false.
	 */
	public boolean isTTSRequested;

	/**
	 * Music-stream level saved before a custom-volume utterance and restored in onDone; -1 means
	 * no level has been saved yet.
	 */
	public int initialVolume = -1;

	public ActivityResultLauncher ttsActivityResultLauncher;

	public TTSUtils(ComponentActivity activity, String languageCode, SharedPreferences sharedPreferences) {
		try {
			this.mActivity = activity;
			// A null languageCode throws here, which leaves the preferences, the lists and the
			// launcher null.
			this.languageCode = languageCode.toLowerCase();
			this.sharedPreferences = sharedPreferences;
			this.fromLocales = new ArrayList();
			this.toLocales = new ArrayList();
			this.isTTSRequested = false;

			this.ttsActivityResultLauncher = Utils.getActivityResultLauncher(mActivity, new ActivityResultCallback() {

				@Override
				public void onActivityResult(Object object) {
					// The callback uses a raw type, so the result arrives as an Object and has to
					// be cast.
					ActivityResult result = (ActivityResult) object;
					try {
						onTTSActivityResult(result.getResultCode(), result.getData());
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	public void checkTTSEngine() {
		try {
			Intent checkTTSIntent = new Intent();
			checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			ttsActivityResultLauncher.launch(checkTTSIntent);
		} catch (Exception e) {
			// When no activity resolves the check intent, the user sees the
			// unsupported-pronunciation message; any other failure is only logged.
			if (e instanceof ActivityNotFoundException) {
				Utils.showAlertMessage(mActivity, mActivity.getString(R.string.pronounce_not_supported));
			} else {
				LogUtils.log(mActivity, e);
			}
		}
	}

	public List getEnglishLocales() {
		return fromLocales;
	}

	public int getEnglishSelectedLocaleIndex() {
		// Returns -1 before onInit has chosen a locale, or when the current locale is not in the
		// list.
		return fromLocales.indexOf(fromLocale);
	}

	/**
	 * Priority is the saved ISO3 country, then the device country if the device language is
	 * English, then GBR, then USA, then the first entry. For example, with no saved value, an
	 * en_IN device and GBR, USA and IND voices, the IND voice is picked; an fr_FR device gets GBR.
	 * The result is null only when the list is empty or an exception cuts the search short.
	 */
	public final Locale getFromLocale(Locale deviceLocale) {
		Locale fromLocale = null;
		try {
			String fromCountry = sharedPreferences.getString("KEY_FROM_ISO3_COUNTRY", null);
			if (fromCountry == null) {
				if ("en".equalsIgnoreCase(deviceLocale.getLanguage())) {
					// getISO3Country can throw MissingResourceException; the outer catch then
					// returns null without trying the fallbacks.
					fromCountry = deviceLocale.getISO3Country();
					for (int i = 0; i < fromLocales.size(); i++) {
						if (fromCountry.equalsIgnoreCase(((Locale) fromLocales.get(i)).getISO3Country())) {
							fromLocale = (Locale) fromLocales.get(i);
							break;
						}
					}
				}
			} else {
				for (int i = 0; i < fromLocales.size(); i++) {
					if (fromCountry.equalsIgnoreCase(((Locale) fromLocales.get(i)).getISO3Country())) {
						fromLocale = (Locale) fromLocales.get(i);
						break;
					}
				}
			}

			// Also reached when the saved country no longer has a matching voice, so a stale
			// preference falls back to GBR instead of yielding null.
			if (fromLocale == null) {
				for (int i = 0; i < fromLocales.size(); i++) {
					if ("GBR".equalsIgnoreCase(((Locale) fromLocales.get(i)).getISO3Country())) {
						fromLocale = (Locale) fromLocales.get(i);
						break;
					}
				}
			}

			if (fromLocale == null) {
				for (int i = 0; i < fromLocales.size(); i++) {
					if ("USA".equalsIgnoreCase(((Locale) fromLocales.get(i)).getISO3Country())) {
						fromLocale = (Locale) fromLocales.get(i);
						break;
					}
				}
			}

			if (fromLocale == null && fromLocales.size() > 0) {
				fromLocale = (Locale) fromLocales.get(0);
			}

		} catch (Exception e) {
			Utils.show(e);
		}

		return fromLocale;
	}

	public List getOtherLocales() {
		return toLocales;
	}

	public int getOtherSelectedLocaleIndex() {
		return toLocales.indexOf(toLocale);
	}

	public TextToSpeech getTextToSpeech() {
		return sTts;
	}

	/**
	 * Follows the same order as getFromLocale, but matches the device against the given language
	 * and uses a fixed country per language instead of GBR/USA: pa and bn map to IND, ur to PAK,
	 * fr to FRA, zh to CHN. For example, "bn" on an en_US device with no saved value picks the IND
	 * bn voice if one is listed, otherwise the first bn voice. A null language throws, and the
	 * method returns null.
	 */
	public final Locale getToLocale(Locale deviceLocale, String langauge) {
		Locale toLocale = null;
		try {
			String toCountry = sharedPreferences.getString("KEY_TO_ISO3_COUNTRY", null);
			if (toCountry == null) {
				if (langauge.equalsIgnoreCase(deviceLocale.getLanguage())) {
					toCountry = deviceLocale.getISO3Country();
					for (int i = 0; i < toLocales.size(); i++) {
						if (toCountry.equalsIgnoreCase(((Locale) toLocales.get(i)).getISO3Country())) {
							toLocale = (Locale) toLocales.get(i);
							break;
						}
					}
				}
			} else {
				for (int i = 0; i < toLocales.size(); i++) {
					if (toCountry.equalsIgnoreCase(((Locale) toLocales.get(i)).getISO3Country())) {
						toLocale = (Locale) toLocales.get(i);
						break;
					}
				}
			}

			if (toLocale == null) {
				String isoCountry = null;
				switch (langauge) {
					case "pa":
					case "bn":
						isoCountry = "IND";
						break;
					case "ur":
						isoCountry = "PAK";
						break;
					case "fr":
						isoCountry = "FRA";
						break;
					case "zh":
						isoCountry = "CHN";
						break;
				}
				if (isoCountry != null) {
					for (int i = 0; i < toLocales.size(); i++) {
						if (isoCountry.equalsIgnoreCase(((Locale) toLocales.get(i)).getISO3Country())) {
							toLocale = (Locale) toLocales.get(i);
							break;
						}
					}
				}
			}

			if (toLocale == null && toLocales.size() > 0) {
				toLocale = (Locale) toLocales.get(0);
			}
		} catch (Exception e) {
			Utils.show(e);
		}

		return toLocale;
	}

	public void installTTSData() {
		try {
			if (isTTSRequested) {
				// When the device is offline, the user is offered wireless settings instead of the
				// installer.
				if (Utils.isDeviceOnline(mActivity)) {
					Intent installTTSIntent = new Intent();
					installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					mActivity.startActivity(installTTSIntent);
				} else {
					showOfflineAlert();
				}
			}
		} catch (Exception e) {
			LogUtils.log(mActivity, e);
		}
	}

	public boolean isFromLanguageTTSAvailable() {
		return isFromLanguageTTSAvailable;
	}

	public boolean isToLanguageTTSAvailable() {
		return isToLanguageTTSAvailable;
	}

	public void onInit(int status) {
		try {
			// Any init failure goes straight to installTTSData, which still acts only if the user
			// asked for TTS.
			if (status != TextToSpeech.SUCCESS) {
				installTTSData();
				return;
			}

			Locale locale = null;
			boolean installVoiceData = false;
			boolean installToVoiceData = false;

			// The lists are cleared first so that each new engine's init does not duplicate
			// entries.
			fromLocales.clear();
			toLocales.clear();

			Locale locales[] = Locale.getAvailableLocales();

			int localesLen = locales.length;
			String language = languageCode;
			// ne is looked up as Hindi and tl as fil, and getToLocale also receives the mapped
			// code; with languageCode "ne", the target voices are Hindi ones.
			if ("ne".equals(language)) {
				language = "hi";
			} else if ("tl".equals(language)) {
				language = "fil";
			}

			for (int i = 0; i < localesLen; i++) {
				try {
					locale = locales[i];
					String country = locale.getISO3Country();
					// Keeps only locales whose ISO3 country is exactly three characters with no
					// digit, so language-only locales, whose country is empty, are skipped.
					if (country.length() == 3 && country.matches(".*[0-9].*") == false) {
						int ttsStatus = sTts.isLanguageAvailable(locale);
						if (ttsStatus == TextToSpeech.LANG_COUNTRY_AVAILABLE || ttsStatus == TextToSpeech.LANG_AVAILABLE || ttsStatus == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
							if ("en".equalsIgnoreCase(locale.getLanguage())) {
								fromLocales.add(locale);
							} else if (language.equalsIgnoreCase(locale.getLanguage())) {
								toLocales.add(locale);
							}
						}
					}
				} catch (Exception e) {
					// Locales without an ISO3 country throw MissingResourceException and are
					// skipped silently; any other failure is shown.
					if (!(e instanceof MissingResourceException)) {
						Utils.show(e);
					}
				}
			}
			locale = null;
			// The engine's default voice locale is preferred; before API 21, or when there is no
			// default voice, the JVM default locale drives the device-based choice.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sTts.getDefaultVoice() != null) {
				locale = sTts.getDefaultVoice().getLocale();
			}
			if (locale == null) {
				locale = Locale.getDefault();
			}

			fromLocale = getFromLocale(locale);

			toLocale = getToLocale(locale, language);

			// When no target voice is usable but some locale of that language reports
			// LANG_MISSING_DATA, the installer is requested; the English check below works the
			// same way.
			if (toLocale == null) {
				for (int i = 0; i < localesLen; i++) {
					try {
						if (language.equalsIgnoreCase(locales[i].getLanguage()) && sTts.isLanguageAvailable(locales[i]) == TextToSpeech.LANG_MISSING_DATA) {
							installToVoiceData = true;
							break;
						}
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			}

			if (fromLocale == null) {
				for (int i = 0; i < localesLen; i++) {
					try {
						if ("en".equalsIgnoreCase(locales[i].getLanguage()) && sTts.isLanguageAvailable(locales[i]) == TextToSpeech.LANG_MISSING_DATA) {
							installVoiceData = true;
							break;
						}
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			}

			if (installVoiceData || installToVoiceData) {
				installTTSData();
			}

			// Both flags are set only here, so they stay false until an init succeeds.
			isToLanguageTTSAvailable = toLocale != null;
			isFromLanguageTTSAvailable = fromLocale != null;

			// commit writes synchronously; the stored time marks the last successful init.
			sharedPreferences.edit().putLong("KEY_TTS_INIT_TIME", System.currentTimeMillis()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void onTTSActivityResult(int resultCode, Intent data) {
		try {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// Construction is asynchronous: sTts stays non-null, but isLanguageAvailable may
				// fail until onInit is called. An engine made before is shut down first.
				if (sTts != null) {
					sTts.shutdown();
				}
				sTts = new TextToSpeech(mActivity, this);
			} else {
				// missing data, install it
				installTTSData();
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Out-of-range indexes, including -1, are ignored; the saved ISO3 country is what
	 * getFromLocale reads on the next init.
	 */
	public void setEnglishLocaleIndex(int fromLocaleIndex) {
		try {
			if (fromLocaleIndex >= 0 && fromLocaleIndex < fromLocales.size()) {
				this.fromLocale = (Locale) fromLocales.get(fromLocaleIndex);
				sharedPreferences.edit().putString("KEY_FROM_ISO3_COUNTRY", fromLocale.getISO3Country()).commit();
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Does the same as setEnglishLocaleIndex, but for the target list and KEY_TO_ISO3_COUNTRY.
	 */
	public void setOtherLocaleIndex(int toLocaleIndex) {
		try {
			if (toLocaleIndex >= 0 && toLocaleIndex < toLocales.size()) {
				this.toLocale = (Locale) toLocales.get(toLocaleIndex);
				sharedPreferences.edit().putString("KEY_TO_ISO3_COUNTRY", toLocale.getISO3Country()).commit();
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	public void showCheckTTSEngineAlert() {
		Utils.showAlertMessage(mActivity, mActivity.getString(R.string.message_install_tts_engine), mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Set before the check so that a failing check can actually reach the installer
				// through installTTSData.
				isTTSRequested = true;
				checkTTSEngine();
			}
		});
	}

	public void showOfflineAlert() {
		Utils.showAlertMessage(mActivity, mActivity.getString(R.string.go_online_request), mActivity.getString(R.string.yes), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				try {
					mActivity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				} catch (Exception e) {
					Utils.show(e);
				}
			}
		}, mActivity.getString(R.string.no), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	public void shutdown() {
		try {
			if (sTts != null) {
				sTts.shutdown();
				// Clearing the field makes later speak calls prompt for the check again, and makes
				// stop do nothing.
				sTts = null;
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	public void speak(final String targetText, final boolean toEnglish) {
		try {
			final TextToSpeech textToSpeech = getTextToSpeech();
			// toEnglish picks the English locale; otherwise the target locale is used.
			final Locale locale = toEnglish ? fromLocale : toLocale;
			if (textToSpeech != null && locale != null) {
				Utils.show(targetText + " : " + locale.getLanguage() + " : " + locale.getISO3Country());
				// A failed query is treated as an unsupported language and returns without showing
				// an alert.
				int languageStatus = TextToSpeech.LANG_NOT_SUPPORTED;
				try {
					languageStatus = textToSpeech.isLanguageAvailable(locale);
				} catch (Exception e) {
				}
				if (languageStatus == TextToSpeech.LANG_COUNTRY_AVAILABLE || languageStatus == TextToSpeech.LANG_AVAILABLE || languageStatus == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
					textToSpeech.setLanguage(locale);

					final AudioManager am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
					final int maxVolumeLevel = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					final int currentVolumeLevel = am.getStreamVolume(AudioManager.STREAM_MUSIC);

					if (sharedPreferences.getBoolean("KEY_MEIDA_VOLUME_AS_TTS", true)) {
						// Volume as a percent of the music-stream maximum. For example, level 3 of
						// 15 gives 20, which is below 33, so unless 20 is the stored
						// VOLUME_PERCENT, the popup opens and this call does not speak; level 9 of
						// 15 gives 60 and speaks at once. A maximum of 0 throws, and the outer
						// catch logs it.
						int volumePercent = currentVolumeLevel * 100 / maxVolumeLevel;
						int currentVolumePercent = sharedPreferences.getInt("VOLUME_PERCENT", 0);
						if ((volumePercent < 33 || volumePercent > 85) && currentVolumePercent != volumePercent) {
							Utils.showTTSVolumePopup(mActivity, sharedPreferences, am, textToSpeech, "VOLUME_PERCENT", targetText, volumePercent, maxVolumeLevel);
							return;
						} else {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								Bundle params = new Bundle();
								params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
								textToSpeech.speak(targetText, TextToSpeech.QUEUE_FLUSH, params, null);
							} else {
								textToSpeech.speak(targetText, TextToSpeech.QUEUE_FLUSH, null);
							}
						}
					} else {
						// Saving only when nothing is playing keeps a second call during playback
						// from recording the temporary TTS level as the one to restore.
						if (!textToSpeech.isSpeaking()) {
							initialVolume = currentVolumeLevel;
						}

						textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

							@Override
							public void onDone(String utteranceId) {
								try {
									if (initialVolume >= 0) {
										am.setStreamVolume(AudioManager.STREAM_MUSIC, initialVolume, 0);
									}
								} catch (Exception e) {
								}
							}

							@Override
							public void onError(String utteranceId) {
							}

							@Override
							public void onStart(String utteranceId) {
							}
						});

						// KEY_TTS_VOLUME is clamped to 0..100 and defaults to 50. For example, a
						// maximum of 15 with 50 gives round(7.5) = 8.
						int utteranceVolumeLevel = Math.round(maxVolumeLevel * Math.min(100, Math.max(0, sharedPreferences.getInt("KEY_TTS_VOLUME", 50))) / 100F);
						am.setStreamVolume(AudioManager.STREAM_MUSIC, utteranceVolumeLevel, 0);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							Bundle params = new Bundle();
							params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
							// Passing an utterance id lets onDone run for this utterance and
							// restore the saved level.
							final String utteranceId = "android.speech.tts.TTS_QUEUE_PROCESSING_COMPLETED";
							textToSpeech.speak(targetText, TextToSpeech.QUEUE_FLUSH, params, utteranceId);
						} else {
							textToSpeech.speak(targetText, TextToSpeech.QUEUE_FLUSH, null);
						}
					}

					return;
				} else if (languageStatus != TextToSpeech.LANG_MISSING_DATA) {
					return;
				}
			}

			showCheckTTSEngineAlert();

		} catch (Exception e) {
			LogUtils.log(mActivity, e);
		}
	}

	public void stop() {
		try {
			if (sTts != null) {
				// Stops current speech but keeps the engine, unlike shutdown.
				sTts.stop();
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

}
