/*
 * Shows a small popup dictionary: it takes a word from the launching intent (shared text,
 * processed text or the clipboard), looks up its meanings and lists them under an editable word
 * box that repeats the lookup on every edit. onCreate wires the buttons and starts a background
 * task that opens the DatabaseAccessor, and only that task's onPostExecute reads the first intent,
 * so the first lookup normally finds the database open. showMeanings sets word, meaning and
 * isEnglishMode, which the speak, copy and study-plan buttons read later. onResume stops
 * FloatingViewAndClipboardService and onPause restarts it, so it is not running while the popup is
 * in front; onDestroy closes the database and text-to-speech.
 */
package com.galdavia.mr;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.ui.ClearableEditText;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.LogUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.TTSUtils;
import com.zalnotor.utils.ThemeUtils;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.WDViewController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class PopupActivity extends AppCompatActivity {

	/**
	 * Fetched once in onCreate and read by the lifecycle methods and every listener below.
	 */
	public SharedPreferences sharedPreferences;

	/**
	 * word and meaning are set by showMeanings and joined by the copy button; the two study-plan
	 * strings are the button labels, loaded once in onCreate.
	 */
	public String packageName, meaning, languageCode, addToStudyPlan, removeFromStudyPlan, word;

	public TextView tvMeaning;

	public View buttonDisableCopyScanner, buttonCopy, buttonSpeakTop, buttonSpeak;

	public Button addToStudyPlanButton;

	/**
	 * isEnglishMode is recomputed by each showMeanings call and picks which study-plan methods and
	 * which speech engine the buttons use.
	 */
	public boolean isEnglishMode, isCharsetSimilarToEnglish, showAdInPupup = true;

	/**
	 * Created lazily under a lock on this activity by whichever runs first, the background task or
	 * showMeanings, and closed and set to null in onDestroy.
	 */
	public DatabaseAccessor databaseAccessor;

	public ClearableEditText etWord;

	public TTSUtils ttsUtils;

	public LinearLayout adContainer;

	@Override
	public File getDatabasePath(String name) {
		// Resolves database files through the application context rather than this activity.
		return getApplication().getDatabasePath(name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.popup_activity);

			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			final boolean isLightTheme = ThemeUtils.isLightTheme(this, sharedPreferences);

			meaning = null;

			packageName = getPackageName();

			// The language code is the last dot-separated part of the package name, so a package
			// ending in ".de" gives "de".
			languageCode = packageName.substring(packageName.lastIndexOf(".") + 1);
			ttsUtils = new TTSUtils(this, languageCode, sharedPreferences);

			isCharsetSimilarToEnglish = false;

			addToStudyPlan = getString(R.string.add_to_study_plan);
			removeFromStudyPlan = getString(R.string.remove_from_study_plan);

			// Any listed suffix at the end of the package name marks the language as sharing
			// English's alphabet; showMeanings then cannot choose a table by script and tries the
			// English table first.
			for (int i = 0; i < Constants.ENGLISH_LIKE_CHAR_SET.length; i++) {
				if (packageName.endsWith(Constants.ENGLISH_LIKE_CHAR_SET[i])) {
					isCharsetSimilarToEnglish = true;
					break;
				}
			}

			adContainer = findViewById(R.id.linearLayout);


			// Icons are black on a light theme and white on a dark one, switching to the pressed
			// color while touched.
			final int mainColor = isLightTheme ? Color.BLACK : Color.WHITE;
			final int selectedColor = Utils.getCColor(this, R.color.ocr_drawable_pressed_color);

			etWord = findViewById(R.id.et_word);
			tvMeaning = findViewById(R.id.tv_meaning);

			// A styling failure is reported but does not stop the rest of the setup.
			try {
				ThemeUtils.setEditTextProperties(this, etWord, sharedPreferences);
				tvMeaning.setTextColor(mainColor);
			}
			catch (Exception e) {
				Utils.show(e);
			}

			findViewById(R.id.layout_bg).setBackground(ImageUtils.getTintDrawable(this, R.drawable.popup_background, isLightTheme ? R.color.popup_background_light : R.color.popup_background_dark));
			findViewById(R.id.btn_text_to_speech_top).setBackground(ImageUtils.getStateListDrawableColor(this, R.drawable.home_pronounce, mainColor, selectedColor));
			buttonSpeakTop = findViewById(R.id.button_text_to_speech_top);
			buttonSpeakTop.setBackground(ImageUtils.getTintDrawable(this, R.drawable.bg_share_speak, isLightTheme ? R.color.popup_image_button_bg_light : R.color.popup_image_button_bg_dark));
			findViewById(R.id.btn_text_to_speech).setBackground(ImageUtils.getStateListDrawableColor(this, R.drawable.home_pronounce, mainColor, selectedColor));
			buttonSpeak = findViewById(R.id.button_text_to_speech);
			buttonSpeak.setBackground(ImageUtils.getTintDrawable(this, R.drawable.bg_share_speak, isLightTheme ? R.color.popup_image_button_bg_light : R.color.popup_image_button_bg_dark));
			findViewById(R.id.btn_copy).setBackground(ImageUtils.getStateListDrawableColor(this, R.drawable.copy, mainColor, selectedColor));
			buttonCopy = findViewById(R.id.button_copy);
			buttonCopy.setBackground(ImageUtils.getTintDrawable(this, R.drawable.bg_share_speak, isLightTheme ? R.color.popup_image_button_bg_light : R.color.popup_image_button_bg_dark));
			addToStudyPlanButton = findViewById(R.id.button_add_to_studyplan);
			buttonDisableCopyScanner = findViewById(R.id.button_disable_copy_scanning);

			// commit writes the flag synchronously, so it is stored before the rest of the setup
			// runs.
			sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", false).commit();

			// set event listeners
			findViewById(R.id.main_layout).setOnTouchListener(
					new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// A touch that reaches the outer layout closes the popup; returning
							// false leaves the event unconsumed.
							finish();
							return false;
						}
					});

			findViewById(R.id.button_close).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});

			findViewById(R.id.button_details).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Hands the current box text to DictionaryActivity as an ACTION_SEND
							// with EXTRA_TEXT, then closes the popup.
							Intent intent = new Intent(PopupActivity.this, DictionaryActivity.class);
							intent.setAction(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_TEXT, etWord.getText().toString());
							startActivity(intent);

							finish();
						}
					});

			addToStudyPlanButton.setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {


								// Toggles the trimmed word in or out of the study plan on a
								// background task, with English-table methods in English mode and
								// the Other methods otherwise. The background step looks the word
								// up, passes element 0 of the result as the key, and sets the
								// label for the new state; onPostExecute shows that label, or
								// disables the button and shows a toast when nothing was found.
								String inputText = etWord.getText().toString();
								if (inputText != null && inputText.length() > 0) {
									inputText = inputText.trim();
								}
								// Empty or whitespace-only input never starts a task and gets a
								// long toast instead.
								if (inputText.length() > 0) {
									final String newText = inputText;
									MyAsyncTask dataLoaderAsyncTask = null;
									if (isEnglishMode) {
										dataLoaderAsyncTask = new MyAsyncTask() {

											public String[] detailsInfo;
											public String buttonText = "";

											@Override
											public void doInBackground() {
												try {
													if (newText != null && newText.length() > 0) {
														detailsInfo = databaseAccessor.getDataFromWord(newText, false, false, false, false);
													}
													// A null lookup leaves buttonText empty and makes
													// onPostExecute disable the button.
													if (detailsInfo != null) {
														if (!databaseAccessor.isInStudyPlan(newText)) {
															databaseAccessor.addToStudyPlan(detailsInfo[0], newText, System.currentTimeMillis());
															// After adding, the button must offer removal, so
															// the new label is the remove string, and the
															// reverse after removing.
															buttonText = removeFromStudyPlan;
														}
														else {
															databaseAccessor.removeFromStudyPlan(detailsInfo[0]);
															buttonText = addToStudyPlan;
														}
													}
												}
												catch (Exception e) {
													LogUtils.log(PopupActivity.this, e);
												}
											}

											@Override
											public void onPostExecute() {

												try {
													if (detailsInfo != null) {
														addToStudyPlanButton.setText(buttonText);
														addToStudyPlanButton.setEnabled(true);
													}
													else {
														addToStudyPlanButton.setEnabled(false);
														Utils.showToast(PopupActivity.this, getString(R.string.message_no_word_found), Toast.LENGTH_SHORT);
													}
												}
												catch (Exception e) {
													Utils.show(e);
												}
											}

											@Override
											public void onPreExecute() {}
										};
									}
									else {
										dataLoaderAsyncTask = new MyAsyncTask() {

											public String[] detailsInfo;
											public String buttonText = "";

											@Override
											public void doInBackground() {
												try {
													// newText is already known to be non-empty from the
													// outer check, so no guard is needed here.
													detailsInfo = databaseAccessor.getDataFromOtherWord(newText, false, false);
													if (detailsInfo != null) {
														if (!databaseAccessor.isInStudyPlanOther(newText)) {
															databaseAccessor.addToStudyPlanOther(detailsInfo[0], newText, System.currentTimeMillis());
															buttonText = removeFromStudyPlan;
														}
														else {
															databaseAccessor.removeFromStudyPlanOther(detailsInfo[0]);
															buttonText = addToStudyPlan;
														}
													}
												}
												catch (Exception e) {
													LogUtils.log(PopupActivity.this, e);
												}
											}

											@Override
											public void onPostExecute() {

												try {
													if (detailsInfo != null) {
														addToStudyPlanButton.setText(buttonText);
														addToStudyPlanButton.setEnabled(true);
													}
													else {
														addToStudyPlanButton.setEnabled(false);
														Utils.showToast(PopupActivity.this, getString(R.string.message_no_word_found), Toast.LENGTH_SHORT);
													}
												}
												catch (Exception e) {
													Utils.show(e);
												}
											}

											@Override
											public void onPreExecute() {}
										};
									}
									// One of the two branches above always assigns the task before
									// it starts.
									dataLoaderAsyncTask.start();
								}
								else {
									Utils.showToast(PopupActivity.this, getString(R.string.message_no_text_to_add_to_study_plan), Toast.LENGTH_LONG);
								}


							}
							catch (Exception e) {
								Utils.show(e);
							}
						}
					});

			buttonDisableCopyScanner.setOnClickListener(
					new OnClickListener() {

						public void onClick(View v) {

							// Yes turns ENABLE_COPY_SCANNER off and lets Utils update clipboard
							// handling and the notification bar to match; No does nothing. The
							// button is visible only when the launching intent came from the copy
							// scanner service.
							Utils.showAlertMessage(PopupActivity.this, getString(R.string.confirmation_disable_copy_scanning),
									getString(R.string.yes),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											try {
												sharedPreferences.edit().putBoolean("ENABLE_COPY_SCANNER", false).commit();
												Utils.manageClipboardAndNotificationbar(PopupActivity.this);
											}
											catch (Exception e) {}
										}
									},
									getString(R.string.no),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {}
									});
						}
					});

			buttonSpeakTop.setOnClickListener(
					new OnClickListener() {

						public void onClick(View v) {

							try {
								// Speaks the trimmed word with the from-language engine in English
								// mode and the to-language engine otherwise, passing isEnglishMode
								// to speak; a missing engine shows a toast instead.
								String text = etWord.getText().toString().trim();
								if (text.length() > 0) {

									if (isEnglishMode) {
										if (ttsUtils.isFromLanguageTTSAvailable()) {
											ttsUtils.speak(text, isEnglishMode);
										}
										else {
											Utils.showToast(PopupActivity.this, getString(R.string.message_configure_text_to_speech_engine_properly), Toast.LENGTH_LONG);
										}
									}
									else {
										if (ttsUtils.isToLanguageTTSAvailable()) {
											ttsUtils.speak(text, isEnglishMode);
										}
										else {
											Utils.showToast(PopupActivity.this, String.format(getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device),
													getString(R.string.language_name)), Toast.LENGTH_LONG);
										}
									}
								}
							}
							catch (Exception e) {
								Utils.show(e);
							}
						}
					});

			buttonSpeak.setOnClickListener(
					new OnClickListener() {

						public void onClick(View v) {

							try {
								// Speaks the meanings with the opposite engine and flag from the
								// word button, so both flags are inverted here; the text is not
								// trimmed.
								String text = tvMeaning.getText().toString();
								if (text.length() > 0) {
									if (!isEnglishMode) {
										if (ttsUtils.isFromLanguageTTSAvailable()) {
											ttsUtils.speak(text, !isEnglishMode);
										}
										else {
											Utils.showToast(PopupActivity.this,
													getString(R.string.message_configure_text_to_speech_engine_properly),
													Toast.LENGTH_LONG);
										}
									}
									else {
										if (ttsUtils.isToLanguageTTSAvailable()) {
											ttsUtils.speak(text, !isEnglishMode);
										}
										else {
											Utils.showToast(PopupActivity.this,
													String.format(getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device),
															getString(R.string.language_name)),
													Toast.LENGTH_LONG);
										}
									}
								}
							}
							catch (Exception e) {
								Utils.show(e);
							}
						}
					});

			buttonCopy.setOnClickListener(
					new OnClickListener() {

						public void onClick(View v) {
							try {
								// meaning is null when the last lookup found nothing, and then
								// nothing is copied; for word "cat" and meaning "a, b" the clip is
								// "cat : a, b".
								if (meaning != null) {
									copyText(word + " : " + meaning);
									Toast.makeText(PopupActivity.this, R.string.copied, Toast.LENGTH_LONG).show();
								}
							}
							catch (Exception e) {}
						}
					});

			// The hint names EN and the upper-cased language code, so code "de" gives 'EN'/'DE'.
			etWord.setHint(String.format(getString(R.string.enter_word_here), String.format("'EN'/'%s'", packageName.substring(packageName.lastIndexOf(".") + 1).toUpperCase(Locale.ENGLISH))));
			// Opens the database off the main thread; onPostExecute then reads the launch intent,
			// shows the disable-scanner button only when KEY_FROM_COPY_SCANNER_SERVICE is true,
			// and checks the speech engine.
			MyAsyncTask dataLoaderAsyncTask = new MyAsyncTask() {


				@Override
				public void doInBackground() {
					try {
						synchronized (PopupActivity.this) {
							if (databaseAccessor == null) {
								databaseAccessor = new DatabaseAccessor(PopupActivity.this);
							}
						}
					}
					catch (Exception e) {
						Utils.show(e);
					}
				}

				@Override
				public void onPostExecute() {

					try {
						Intent intent = getIntent();
						showSharedText(intent);
						boolean fromCopyScannerService = intent.getBooleanExtra("KEY_FROM_COPY_SCANNER_SERVICE", false);

						buttonDisableCopyScanner.setVisibility(fromCopyScannerService ? View.VISIBLE : View.GONE);
						ttsUtils.checkTTSEngine();
					}
					catch (Exception e) {
						Utils.show(e);
					}
				}

				@Override
				public void onPreExecute() {}
			};
			dataLoaderAsyncTask.start();

			Utils.hideAd(adContainer);
		}
		catch (Exception e) {
			Utils.show(e);
		}
	}

	@Override
	public void onDestroy() {
		try {
			// databaseAccessor stays null if neither opening path ran or if its constructor threw.
			if (databaseAccessor != null) {
				databaseAccessor.closeDB();
				databaseAccessor = null;
			}
			ttsUtils.shutdown();
		}
		catch (Exception e) {
			Utils.show(e);
		}
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reuses the running popup for a new share by reading the word from the new intent, with
		// the same retries as the first launch.
		showSharedText(intent);
	}

	@Override
	public void onPause() {
		try {
			// When the floating icon is enabled and no overlay-permission request is needed,
			// restarts the service as the popup leaves the foreground, unless it is already
			// running; onResume does the reverse.
			if (sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS) && !Utils.shouldStartOverlayPermissionActivity(this)) {
				if (!Utils.isServiceRunning(this, FloatingViewAndClipboardService.class)) {
					startService(new Intent(this, FloatingViewAndClipboardService.class));
				}
			}
			super.onPause();
		}
		catch (Exception e) {
			Utils.show(e);
		}
	}

	@Override
	public void onResume() {
		try {
			if (sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS) && !Utils.shouldStartOverlayPermissionActivity(this)) {
				if (Utils.isServiceRunning(this, FloatingViewAndClipboardService.class)) {
					stopService(new Intent(this, FloatingViewAndClipboardService.class));
				}
			}
			super.onResume();
		}
		catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Returns null for other actions, for missing extras or when reading throws; showSText treats
	 * null as not ready yet and retries. Both standard extras go through Utils.getModifiedText
	 * with true, and the custom clipboard action reads the clipboard through
	 * Utils.getClipboardText.
	 */
	public final String getText(Intent intent) {

		String cText = null;
		try {
			Bundle bundle = intent.getExtras();
			String intentAction = intent.getAction();
			if (Intent.ACTION_SEND.equals(intentAction)) {
				if (bundle.containsKey(Intent.EXTRA_TEXT)) {
					cText = Utils.getModifiedText(bundle.getString(Intent.EXTRA_TEXT), true);
				}
			}
			else if (Intent.ACTION_PROCESS_TEXT.equals(intentAction)) {
				if (bundle.containsKey(Intent.EXTRA_PROCESS_TEXT)) {
					cText = Utils.getModifiedText(bundle.getString(Intent.EXTRA_PROCESS_TEXT), true);
				}
			}
			else if ("com.dictionary.ur.action.clipboard_popup".equals(intentAction)) {
				cText = Utils.getClipboardText(this, sharedPreferences);
			}

		}
		catch (Exception e) {
			Utils.show(e);
		}
		return cText;
	}

	public final void showSharedText(Intent intent) {
		// With 20 retries at 50 ms, the text is read up to 21 times over about one second before
		// the popup falls back to an empty word.
		showSText(intent, 20);
	}

	/** Retries reading the shared text up to n more times, 50 ms apart, before falling back to empty text. */
	public final void showSText(final Intent intent, final int n) {
		try {
			String text = getText(intent);
			if (text != null) {
				setText(text);
			}
			else {
				if (n > 0) {
					// Posting on etWord runs each retry on the main thread, where the views may be
					// touched.
					etWord.postDelayed(new Runnable() {

						@Override
						public void run() {
							showSText(intent, n - 1);
						}
					}, 50);
				}
				else {
					setText("");
				}
			}
		}
		catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Stores the raw word, shows it capitalised with the cursor at the end, looks it up, and only
	 * then attaches the watcher, so this programmatic change does not start a second lookup.
	 */
	public final void setText(String word) {
		try {


			this.word = word;
			etWord.setText(Utils.initCap(word));
			etWord.setSelection(etWord.length());
			showMeanings(word);
			etWord.addTextChangedListener(textWatcher);

		}
		catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Repeats the lookup on every edit, using the whole box text rather than just the changed
	 * part.
	 */
	public final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				showMeanings(etWord.getText().toString());
			}
			catch (Exception e) {
				Utils.show(e);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	public final void copyText(String textToCopy) {

		// The copy time is committed to LAST_COPY_TIME before the clip is set.
		sharedPreferences.edit().putLong("LAST_COPY_TIME", System.currentTimeMillis()).commit();
		ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// A plain-text clip with an empty label.
		ClipData clipData = ClipData.newPlainText("", textToCopy);
		clipboardManager.setPrimaryClip(clipData);
	}

	public final void showMeanings(String text) {

		try {

			if (text != null && text.length() > 0) {
				text = text.trim();
			}
			// The copy button pairs the meanings with the word they were looked up for.
			word = text;


			// The stored history-entry limit, 10000 by default, is passed to both lookups as their
			// limit.
			int limit = sharedPreferences.getInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", 10000);

			try {
				// Opens the database here too when typing starts before the background open has
				// finished; the lock keeps the two from opening one each.
				synchronized (this) {
					if (databaseAccessor == null) {
						databaseAccessor = new DatabaseAccessor(this);
					}
				}
			}
			catch (Exception e) {
				Utils.show(e);
			}

			JSONArray jsonArray = null;
			// A lookup counts as a hit only when its array has more than one element, because
			// element 0 is skipped below. Shared-alphabet languages try the English table and fall
			// back to the other table on a miss; otherwise the P_ENG pattern alone picks the
			// table.
			if (isCharsetSimilarToEnglish) {
				jsonArray = databaseAccessor.getDataFromWordForPopup(text, limit);
				if (jsonArray.length() > 1) {
					isEnglishMode = true;
				}
				else {
					isEnglishMode = false;
					jsonArray = databaseAccessor.getDataFromOtherWordForPopup(text, limit);
				}
			}
			else {
				// The assignment inside the condition sets isEnglishMode to whether P_ENG finds a
				// match in the text.
				if (isEnglishMode = WDViewController.P_ENG.matcher(text).find()) {
					jsonArray = databaseAccessor.getDataFromWordForPopup(text, limit);
				}
				else {
					jsonArray = databaseAccessor.getDataFromOtherWordForPopup(text, limit);
				}
			}


			meaning = null;


			if (jsonArray != null && jsonArray.length() > 1) {
				List<String> meaningList = new ArrayList<>();
				// Skips element 0, drops duplicates, joins with ", " and stops at 20 distinct
				// meanings; ["x","a","b","a","c"] gives "a, b, c".
				for (int i = 1; i < jsonArray.length(); i++) {
					String s = jsonArray.getString(i);
					if (!meaningList.contains(s)) {

						meaningList.add(s);

						if (meaning == null) {
							meaning = s;
						}
						else {
							meaning += ", " + s;
						}

						if (meaningList.size() >= 20) {
							break;
						}
					}
				}

				// The label reflects whether the looked-up word is already in the matching study
				// plan.
				addToStudyPlanButton.setEnabled(true);

				if (isEnglishMode) {
					addToStudyPlanButton.setText(databaseAccessor.isInStudyPlan(text) ? removeFromStudyPlan : addToStudyPlan);
				}
				else {
					addToStudyPlanButton.setText(databaseAccessor.isInStudyPlanOther(text) ? removeFromStudyPlan : addToStudyPlan);
				}
			}
			else {
				// With no results, meaning stays null, so the meaning view is cleared and the copy
				// button does nothing.
				addToStudyPlanButton.setEnabled(false);
			}

			tvMeaning.setText(meaning == null ? "" : meaning);
		}
		catch (Exception e) {
			Utils.show(e);
		}
	}

}
