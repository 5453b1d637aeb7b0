/*
 * Looks words up in two directions, from English to the app's other language and back, through one
 * input field, and shows each result as header text plus an expandable list fed by WDELAdapter.
 * Autocomplete picks, the search key, the panel buttons, tapped links, broadcasts, speech results
 * and prev/next steps all lead to process, which builds one of two MyAsyncTask subclasses
 * according to isEnglishMode. Each task stages its values in its own fields, publishes the header
 * part to the views and then replaces listItems in one step. Shared flags (hideAutoCompletePopUp,
 * isProcessingClick, isSelfKeyboudIndexSetting) stop the class's own text, toggle and preference
 * changes from setting off the handlers meant for the user. The constructor loads fonts, colours
 * and the optional CustomKeyboard before init builds views, theme colours, listeners and the
 * language toggle, and preference changes and resume later re-sync the keyboard, fonts and toggle.
 */
package com.zalnotor.viewcontroller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.zalnotor.adapters.AutoCompleteAdapter;
import com.zalnotor.adapters.WDELAdapter;
import com.zalnotor.custom.keyboard.CustomKeyboard;
import com.zalnotor.custom.keyboard.LatinKeyboardView;
import com.zalnotor.items.ListItem;
import com.zalnotor.items.UndoRedoManager;
import com.zalnotor.listeners.ActivityResultListener;
import com.zalnotor.ui.ClearableAutoCompleteTextView;
import com.zalnotor.ui.ScrollViewWithMaxHeight;
import com.zalnotor.ui.SlidingDrawer;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.LogUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.SpanUtils;
import com.zalnotor.utils.ThemeUtils;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.galdavia.mr.DictionaryActivity;
import com.galdavia.mr.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * The constructor hands AbstractViewController one of two layouts, and the view lookups in init go
 * through the inherited findViewById on that layout.
 */
public class WDViewController extends AbstractViewController {

	/**
	 * One ASCII letter anywhere in the text makes it English when auto-detection is on, because
	 * find() scans the whole string. So "tree" and a mixed string such as "x2" count as English,
	 * while text written only in another script does not.
	 */
	public static final Pattern P_ENG = Pattern.compile("[A-Za-z]");

	/* Model */
	public final List<Object> listItems = new ArrayList<Object>();
	/**
	 * Direction of the next lookup. True selects the English task in process and the English
	 * study-plan task in addRemoveFromStudyPlan. Entry points set it just before those calls,
	 * either from the toggle position or from P_ENG when auto-detection is on.
	 */
	public boolean isEnglishMode;
	/**
	 * Negative until handleLanguageButtonVisibility first records the toggle label's left margin.
	 */
	public int initialLeftMargin = -1;
	/**
	 * Last displayed results, read later by the share and speak buttons. inputText and outputText
	 * come from an English lookup (share button 1, speak button 1). inputTextOther,
	 * outputTextOther and outputTextOtherMain come from a reverse lookup: outputTextOtherMain
	 * holds only the first English word and outputTextOther the comma-joined list.
	 */
	public String inputText, outputText, inputTextOther, outputTextOther, outputTextOtherMain, phoneticsText;

	/**
	 * Created in the constructor over listItems and this controller, then registered with the
	 * activity. It backs elv, and scrollToFirstItem notifies it after each swap of listItems.
	 */
	public WDELAdapter mAdapter;
	/* View */
	public ViewAnimator mainViewAnimator;
	/**
	 * Child 0 is the progress view shown in the English task's onPreExecute. Child 1 is the result
	 * view that both tasks switch to when they publish.
	 */
	public ViewFlipper innerContainer;
	public View container, slidingDrawerContainer;
	public View llTop;
	public TextView topTextView, bottomTextView;
	/**
	 * Two-position language toggle: child 0 means English input and child 1 means the other
	 * language. When auto-detection is off, that index sets the direction of every search started
	 * from the field.
	 */
	public SlidingDrawer switchViewAnimator;
	/**
	 * Null until init assigns it. translateAndShow tests for that before touching it.
	 */
	public ClearableAutoCompleteTextView inputField = null;
	/**
	 * State-list drawables built in init from the panel colours. The study-plan icon swaps between
	 * them to show whether the current word is already in the study plan.
	 */
	public Drawable addBookmarkDrawable = null, removeBookmarkDrawable = null;
	public TextView outputField = null;
	public TextView phoneticsField = null;
	/**
	 * Gravity and typeface for text in the other language, copied from the activity in the
	 * constructor.
	 */
	public int otherLanguageGravity = Gravity.LEFT;
	public Typeface toTypeface;
	/**
	 * Pixel sizes, applied with COMPLEX_UNIT_PX. The English size goes to the input, bottom and
	 * phonetics fields, and the other size to the output and top fields. handleFontSizeChanged
	 * reloads both.
	 */
	public float englishTextSize = 0, otherTextSize = 0;
	/**
	 * Stays null when the activity reports no built-in keyboard. Callers guard it with a null test
	 * or an availability check.
	 */
	public CustomKeyboard customKeyboard;
	/**
	 * Copy of the KEY_BUILT_IN_KEYBOARD_ON_OFF preference (default true), refreshed by
	 * handleLanguageButtonVisibility.
	 */
	public boolean isBuiltinKeyboardButtonVisible;

	/**
	 * Maps each reverse-lookup suggestion as displayed (the typed prefix plus the rest of the
	 * stored word) to the stored word. handleTextChange fills it, a suggestion pick reads it, and
	 * it is cleared after a pick and by several panel handlers.
	 */
	public final Map<String, String> wordMapping = new HashMap<String, String>();
	/**
	 * Suggestion list for English input. handleTextChange clears it and lets searchEnglishWords
	 * fill it in place, and the same list goes to AutoCompleteAdapter as both the display list and
	 * the value list.
	 */
	public final List<String> words = new ArrayList<String>();
	/**
	 * Copy of KEY_AUTO_SEARCH_ON_OFF, default true. When it is false, typing only resets the
	 * study-plan button and no suggestions are fetched.
	 */
	public boolean isAutoSearchEnable;
	/**
	 * True while code moves the toggle or fills the field for a link tap or translateAndShow. The
	 * drawer listeners return early while it is set, so they do not clear the text just placed in
	 * the field.
	 */
	public boolean isProcessingClick;
	/**
	 * Study-plan button labels, loaded once from resources in the constructor.
	 */
	public String addToStudyPlan, removeFromStudyPlan;
	/**
	 * hideAutoCompletePopUp is raised before a setText done by code, so the text-change pass that
	 * follows skips the suggestion lookup; handleTextChange lowers it again. isAutoDetectLanguage
	 * makes P_ENG, rather than the toggle position, decide the direction.
	 */
	public boolean isClassicTheme, isBuiltInKeyboardEnabled, hideAutoCompletePopUp, isAutoDetectLanguage;
	/**
	 * Set just before this class calls setSelectedKeyboardIndex. The KEY_SELECTED_KEYBOARD_INDEX
	 * branch of onSharedPreferenceChanged then skips one event and clears the flag, so the class's
	 * own choice does not snap the toggle back to English.
	 */
	public boolean isSelfKeyboudIndexSetting;
	public DictionaryActivity dictionaryActivity;

	/* Home Buttons */
	public ViewFlipper homeButtonsContainer;
	/**
	 * Icon panel for the modern theme, shown as child 0 of homeButtonsContainer. Clicks for this
	 * panel are handled on the rl_ views wired in setPanelImageButtonsListeners.
	 */
	public View prevButton, nextButton, addToStudyPlanButton, pronunceButton, translateButton, clearButton, ocrButton;
	/**
	 * Text buttons for the classic theme, shown as child 1 of homeButtonsContainer and wired in
	 * setPanelButtonsListeners.
	 */
	public Button prevButtonP, nextButtonP, addToStudyPlanButtonP, pronunceButtonP, translateButtonP, clearButtonP;
	/**
	 * Hidden in init when no installed activity answers the speech-recognition intent.
	 */
	public View speechToTextButton;

	/**
	 * Theme index read from the activity. init and the two getters map particular values to colour
	 * sets, and every other value falls back to defaults.
	 */
	public int backgroundIndex;
	public int colorButtonImageNormal;
	public int colorButtonImagePressed;
	public int colorHomeOtherIcon;
	/**
	 * Expandable list that shows listItems through mAdapter. init removes its group indicator.
	 */
	public ExpandableListView elv = null;
	public View shareButton1, speakOtherButton1, shareButton2, speakOtherButton2;
	public TextView tvSwitch1, tvSwitch2;
	public String packageNameSuffix;
	/**
	 * Word history for the prev and next buttons. process (when asked to record) and
	 * addRemoveFromStudyPlan insert trimmed, non-empty words.
	 */
	public UndoRedoManager undoRedoManager;

	/**
	 * Picks the compact or regular layout inside the super call, reaching the activity through
	 * tabRootManager because instance methods cannot be used before super returns. It then copies
	 * theme colours, fonts and sizes from the activity, builds the adapter and the undo/redo
	 * history, and creates CustomKeyboard only when one is available. The flags are set false
	 * before init runs, so init's register step for the built-in keyboard is skipped on creation.
	 * Any exception goes to Utils.show and may leave init unfinished.
	 */
	public WDViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, ((DictionaryActivity) tabRootManager.getActivity()).isCompact() ? R.layout.word_details_modern_c
				: R.layout.word_details_modern);
		try {
			dictionaryActivity = (DictionaryActivity) getActivity();
			backgroundIndex = dictionaryActivity.getBackgroundIndex();
			colorButtonImageNormal = dictionaryActivity.getColorButtonImageNormal();
			colorButtonImagePressed = dictionaryActivity.getColorButtonImagePressed();
			colorHomeOtherIcon = dictionaryActivity.getColorHomeOtherIcon();
			mAdapter = new WDELAdapter(dictionaryActivity, listItems, this);
			dictionaryActivity.setWdelAdapter(mAdapter);
			undoRedoManager = new UndoRedoManager();
			toTypeface = dictionaryActivity.getToTypeface();
			otherLanguageGravity = dictionaryActivity.getGravity();
			englishTextSize = dictionaryActivity.getEnglishFontSize();
			otherTextSize = dictionaryActivity.getOtherFontSize();
			// The keyboard view is looked up on the activity, not in this controller's layout.
			if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
				customKeyboard = new CustomKeyboard(dictionaryActivity,
						(LatinKeyboardView) dictionaryActivity.findViewById(R.id.keyboardview));
				// EditText views that need custom
				// keyboard must register here
			}

			isBuiltInKeyboardEnabled = false;
			isSelfKeyboudIndexSetting = false;
			isProcessingClick = false;
			addToStudyPlan = getString(R.string.add_to_study_plan);
			removeFromStudyPlan = getString(R.string.remove_from_study_plan);
			// region Theme Settings
			isClassicTheme = ThemeUtils.isClassicTheme(dictionaryActivity, getSharedPreferences());
			// endregion Theme Settings
			init();
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Acts only on the keys tested below and reads new values through getSharedPreferences, not
	 * through the instance passed in. Unlisted keys change nothing.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Turning auto-search on or off drops the current suggestions by giving the field a
			// fresh adapter over the emptied words list.
			if ("KEY_AUTO_SEARCH_ON_OFF".equals(key)) {
				isAutoSearchEnable = getSharedPreferences().getBoolean("KEY_AUTO_SEARCH_ON_OFF", true);
				words.clear();
				AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(dictionaryActivity, inputField,
						android.R.layout.simple_list_item_1, words, words, false);
				inputField.setAdapter(autoCompleteAdapter);
			} else if ("KEY_BUILT_IN_KEYBOARD_ON_OFF".equals(key)) {
				// A keyboard-preference change re-reads the toggle settings and empties the field.
				// It then registers or unregisters the built-in keyboard depending on whether its
				// button is visible and the drawer is open. Without a built-in keyboard the method
				// returns before syncKeyboard.
				handleLanguageButtonVisibility(false);
				if (isBuiltinKeyboardButtonVisible && switchViewAnimator.isOpened()) {
					if (inputField.getText().length() > 0) {
						inputField.setText("");
					}
					if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
						isBuiltInKeyboardEnabled = true;
						customKeyboard.registerEditText(inputField);
					} else {
						return;
					}
				} else {
					if (inputField.getText().length() > 0) {
						inputField.setText("");
					}
					if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
						isBuiltInKeyboardEnabled = false;
						customKeyboard.unregisterEditText(inputField);
					} else {
						return;
					}
				}
				syncKeyboard();
			} else if ("KEY_AUTO_DETECT_LANGUAGE_ON_OFF".equals(key)) {
				// Auto-detection decides whether the toggle is shown at all, so the toggle and the
				// keyboard are both refreshed.
				handleLanguageButtonVisibility(false);
				syncKeyboard();
			} else if ("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
				handleFontSizeChanged();
			} else if ("KEY_TTS_INIT_TIME".equals(key)) {
				// Each speak button appears only if TtsUtils reports an engine for the text it
				// speaks. Button 1 speaks outputText with the to-language check, and button 2
				// speaks outputTextOther with the from-language check.
				speakOtherButton1.setVisibility(dictionaryActivity.getTtsUtils().isToLanguageTTSAvailable() ? View.VISIBLE
						: View.GONE);
				speakOtherButton2.setVisibility(dictionaryActivity.getTtsUtils().isFromLanguageTTSAvailable() ? View.VISIBLE
						: View.GONE);
			} else if (Constants.INAPP_PRODUCT_ID_ENCODED.equals(key)) {
				// Once ads are no longer active, the adapter drops its ad parent view.
				if (!dictionaryActivity.isAdActive()) {
					mAdapter.setAdParentView(null);
				}
			} else if ("KEY_SELECTED_KEYBOARD_INDEX".equals(key)) {
				// Skips one change made by this class itself (see isSelfKeyboudIndexSetting). Any
				// other change refreshes the toggle and returns it to its English side.
				if (isSelfKeyboudIndexSetting) {
					isSelfKeyboudIndexSetting = false;
					return;
				}
				handleLanguageButtonVisibility(true);
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Back first closes the built-in keyboard and consumes the press. When that keyboard is not
	 * showing, the press goes to the base class.
	 */
	@Override
	public boolean onBackPressed() {
		if (customKeyboard != null && customKeyboard.isCustomKeyboardVisible()) {
			customKeyboard.hideCustomKeyboard();
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void broadcastMessageReceived(String key, String message) {
		try {
			if ("BROADCAST_SEARCH_KEY".equals(key)) {
				translateAndShow(message, true);
			} else if ("SYNC_KEYBOARD".equals(key)) {
				syncKeyboard();
			}
		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			// A pending request to keep the keyboard down is used up here instead of syncing, so
			// the next resume syncs again.
			if (dictionaryActivity.isDontPopupKeyboardRequestPending()) {
				dictionaryActivity.celarDontPopupKeyboardRequest();
			} else {
				syncKeyboard();
			}
		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Looks up the views, applies fonts, theme colours and drawables, and attaches the listeners.
	 * It must run once, after the constructor has set the fields it reads: toTypeface, sizes,
	 * colours, customKeyboard and flags.
	 */
	public final void init() {
		// Each init starts in English mode with suggestions enabled.
		hideAutoCompletePopUp = false;
		isEnglishMode = true;
		/* Elements */
		mainViewAnimator = findViewById(R.id.main_view_flipper);

		llTop = findViewById(R.id.ll_top);
		elv = findViewById(R.id.expandable_list_view);

		slidingDrawerContainer = findViewById(R.id.sliding_drawer_container);
		switchViewAnimator = findViewById(R.id.sliding_drawer);
		tvSwitch1 = findViewById(R.id.tv_switch_1);
		tvSwitch2 = findViewById(R.id.tv_switch_2);
		shareButton1 = findViewById(R.id.button_share_1);
		speakOtherButton1 = findViewById(R.id.button_speak_other_1);
		shareButton2 = findViewById(R.id.button_share_2);
		speakOtherButton2 = findViewById(R.id.button_speak_other_2);

		topTextView = ((TextView) findViewById(R.id.top_view));
		bottomTextView = findViewById(R.id.bottom_view);
		/* Input field */
		isAutoSearchEnable = getSharedPreferences().getBoolean("KEY_AUTO_SEARCH_ON_OFF", true);
		inputField = ((ClearableAutoCompleteTextView) findViewById(R.id.input_text_view));
		// The clear control reports an action only when there was text, then empties the field.
		// With auto-search on, the text watcher then runs the empty-text reset in
		// handleTextChange.
		inputField.setOnClearListener(new ClearableAutoCompleteTextView.OnClearListener() {

			@Override
			public void onClear() {
				try {
					if (inputField.getText().length() > 0) {
						dictionaryActivity.onActionPerformed(false);
					}
					inputField.setText("");
				} catch (Exception e) {
				}
			}
		});
		// Hint example: language code "mr" gives the argument 'EN'/'MR' for the enter_word_here
		// format string.
		String langCode = dictionaryActivity.getLanguageCode();
		String hint = String.format(getString(R.string.enter_word_here),
				String.format("'EN'/'%s'", langCode.toUpperCase(Locale.ENGLISH)));
		inputField.setHint(hint);
		// The other-language typeface is used in the search field only when all of these hold: the
		// code is listed in TO_FONT_IN_SEARCH_FIELD, the user has not chosen the default font, and
		// the code is not "bn". Otherwise the field uses Typeface.DEFAULT.
		inputField.setTypeface(Arrays.asList(Constants.TO_FONT_IN_SEARCH_FIELD).contains(langCode)
				&& !dictionaryActivity.isUseDefaultFontForOtherLanguage() && !"bn".equals(langCode) ? dictionaryActivity
				.getToTypeface() : Typeface.DEFAULT);
		inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
		// Suggestions start after one typed character, and the field stays on a single line.
		inputField.setThreshold(1);
		inputField.setMaxLines(1);
		// regiser otu custom keyboard if needed
		if (isBuiltInKeyboardEnabled) {
			customKeyboard.registerEditText(inputField);
		}
		/* Other widget */
		topTextView.setTypeface(toTypeface);
		topTextView.setGravity(otherLanguageGravity);
		topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				dictionaryActivity.isCompact() ? otherTextSize : otherTextSize * 1.0f);
		// Spacing tied to the package suffix and based on the current text size. At 40 px, the
		// ".bn" variant adds 16 px of line spacing (0.4 × 40). The ".my" variant pads top and
		// bottom by 19 px (40 × 0.48 = 19.2, truncated by the int cast).
		if (dictionaryActivity.getPackageName().endsWith(".bn")) {
			final float textSize = topTextView.getPaint().getTextSize();
			topTextView.setLineSpacing(textSize * 0.4f, 1.0f);
		} else if (dictionaryActivity.getPackageName().endsWith(".my")) {
			final int padding = (int) (topTextView.getTextSize() * 0.48f);
			topTextView.setPadding(0, padding, 0, padding);
		}

		bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);

		/* Home buttons */
		speechToTextButton = findViewById(R.id.button_speech_to_text);
		ocrButton = findViewById(R.id.button_ocr);
		dictionaryActivity.setOcrButton(ocrButton);

		homeButtonsContainer = findViewById(R.id.home_buttons_container);
		prevButton = findViewById(R.id.view_prev);
		nextButton = findViewById(R.id.view_next);
		addToStudyPlanButton = findViewById(R.id.view_add_to_studyplan);
		pronunceButton = findViewById(R.id.view_pronunce);
		translateButton = findViewById(R.id.view_translate);
		clearButton = findViewById(R.id.view_clear);

		prevButtonP = findViewById(R.id.button_prev);
		nextButtonP = findViewById(R.id.button_next);
		addToStudyPlanButtonP = findViewById(R.id.button_add_to_studyplan);
		pronunceButtonP = findViewById(R.id.button_pronunce);
		translateButtonP = findViewById(R.id.button_translate);
		clearButtonP = findViewById(R.id.button_clear);

		// The classic study-plan button starts with the "add" label, and later lookups switch it.
		addToStudyPlanButtonP.setText(addToStudyPlan);
		// Each panel icon becomes a state-list drawable in the normal and pressed image colours.
		// The mic and OCR icons use colorHomeOtherIcon for their normal state instead.
		Drawable prevDrawable = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_previous,
				colorButtonImageNormal, colorButtonImagePressed);
		Drawable nextDrawable = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_next,
				colorButtonImageNormal, colorButtonImagePressed);
		Drawable translateDrawable = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_search,
				colorButtonImageNormal, colorButtonImagePressed);
		Drawable pronunceDrawable = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_pronounce,
				colorButtonImageNormal, colorButtonImagePressed);
		Drawable clearDrawable = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_clear_text,
				colorButtonImageNormal, colorButtonImagePressed);
		addBookmarkDrawable = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_bookmark_add,
				colorButtonImageNormal, colorButtonImagePressed);
		removeBookmarkDrawable = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.home_bookmark_remove,
				colorButtonImageNormal, colorButtonImagePressed);

		Drawable voiceDrawable = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.mic, colorHomeOtherIcon,
				colorButtonImagePressed);
		Drawable ocrDrawable = ImageUtils.getStateListDrawableColor(dictionaryActivity, R.drawable.ocr, colorHomeOtherIcon,
				colorButtonImagePressed);

		// ImageButton Drawable Set
		prevButton.setBackground(prevDrawable);

		nextButton.setBackground(nextDrawable);
		translateButton.setBackground(translateDrawable);

		pronunceButton.setBackground(pronunceDrawable);
		addToStudyPlanButton.setBackground(addBookmarkDrawable);
		clearButton.setBackground(clearDrawable);

		findViewById(R.id.btn_speech_to_text).setBackground(voiceDrawable);
		findViewById(R.id.btn_ocr).setBackground(ocrDrawable);

		container = findViewById(R.id.meanings_container);
		innerContainer = findViewById(R.id.meanings_inner_container);

		ThemeUtils.setEditTextProperties(dictionaryActivity, inputField, backgroundIndex);
		// Get the colors
		int bgHomeColor = R.color.dark1_home_bg_et_panel;
		int meaningBgColor = R.color.dark1_bg_meaning_color;
		int buttonPanelColor = R.color.home_buttons_panel_default;
		int shareSpeakerButtonColorBg = R.color.default_home_share_speak_button_bg;
		int shareSpeakerButtonColor = R.color.default_home_share_speak_button;

		int meaningTextColor = Utils.getCColor(dictionaryActivity, R.color.default_meaning_text);
		int toggleButtoColorBg = Utils.getCColor(dictionaryActivity, R.color.toggle_button_default);
		int toggleButtoColorHandleBg = Utils.getCColor(dictionaryActivity, R.color.toggle_button_handle_default);
		int toggleButtoColorText = Utils.getCColor(dictionaryActivity, R.color.default_toggle_button_text);
		// homeButtonsContainer shows the text-button panel (child 1) in the classic theme and the
		// icon panel (child 0) otherwise. Only the classic buttons get the themed background and
		// the text selector.
		homeButtonsContainer.setDisplayedChild(isClassicTheme ? 1 : 0);
		if (isClassicTheme) {
			int backgroudHomeButtons = getBackgroudHomeButtons();
			ColorStateList buttonTextSelecter = getButtonTextSelecter();
			prevButtonP.setBackgroundResource(backgroudHomeButtons);
			prevButtonP.setTextColor(buttonTextSelecter);
			nextButtonP.setBackgroundResource(backgroudHomeButtons);
			nextButtonP.setTextColor(buttonTextSelecter);
			translateButtonP.setBackgroundResource(backgroudHomeButtons);
			translateButtonP.setTextColor(buttonTextSelecter);
			pronunceButtonP.setBackgroundResource(backgroudHomeButtons);
			pronunceButtonP.setTextColor(buttonTextSelecter);
			addToStudyPlanButtonP.setBackgroundResource(backgroudHomeButtons);
			addToStudyPlanButtonP.setTextColor(buttonTextSelecter);
			clearButtonP.setBackgroundResource(backgroudHomeButtons);
			clearButtonP.setTextColor(buttonTextSelecter);
		}

		// Each listed theme index replaces all nine defaults above with its own set. An index with
		// no branch keeps the defaults.
		if (backgroundIndex == 18) {
			meaningBgColor = R.color.dark1_bg_meaning_color;
			buttonPanelColor = R.color.dark1_home_buttons_panel;

			shareSpeakerButtonColorBg = R.color.dark1_home_share_speak_button_bg;
			shareSpeakerButtonColor = R.color.dark1_home_share_speak_button;

			bgHomeColor = R.color.dark1_home_bg_et_panel;
			toggleButtoColorBg = Utils.getCColor(dictionaryActivity, R.color.dark1_toggle_button);
			toggleButtoColorHandleBg = Utils.getCColor(dictionaryActivity, R.color.dark1_toggle_button_handle);
			toggleButtoColorText = Utils.getCColor(dictionaryActivity, R.color.dark1_toggle_button_text);

			meaningTextColor = Utils.getCColor(dictionaryActivity, R.color.dark1_meaning_text);
		} else if (backgroundIndex == 20) {
			meaningBgColor = R.color.dark2_bg_meaning_color;
			buttonPanelColor = R.color.dark2_home_buttons_panel;

			shareSpeakerButtonColorBg = R.color.dark2_home_share_speak_button_bg;
			shareSpeakerButtonColor = R.color.dark2_home_share_speak_button;

			bgHomeColor = R.color.dark2_home_bg_et_panel;
			toggleButtoColorBg = Utils.getCColor(dictionaryActivity, R.color.dark2_toggle_button);
			toggleButtoColorHandleBg = Utils.getCColor(dictionaryActivity, R.color.dark2_toggle_button_handle);
			toggleButtoColorText = Utils.getCColor(dictionaryActivity, R.color.dark2_toggle_button_text);
			meaningTextColor = Utils.getCColor(dictionaryActivity, R.color.dark2_meaning_text);
		} else if (backgroundIndex == 22) {
			meaningBgColor = R.color.dark3_bg_meaning_color;
			buttonPanelColor = R.color.dark3_home_buttons_panel;

			shareSpeakerButtonColorBg = R.color.dark3_home_share_speak_button_bg;
			shareSpeakerButtonColor = R.color.dark3_home_share_speak_button;

			bgHomeColor = R.color.dark3_home_bg_et_panel;
			toggleButtoColorBg = Utils.getCColor(dictionaryActivity, R.color.dark3_toggle_button);
			toggleButtoColorHandleBg = Utils.getCColor(dictionaryActivity, R.color.dark3_toggle_button_handle);
			toggleButtoColorText = Utils.getCColor(dictionaryActivity, R.color.dark3_toggle_button_text);
			meaningTextColor = Utils.getCColor(dictionaryActivity, R.color.dark3_meaning_text);
		} else if (backgroundIndex == 19) {
			meaningBgColor = R.color.light1_bg_meaning_color;
			buttonPanelColor = R.color.light1_home_buttons_panel;

			shareSpeakerButtonColorBg = R.color.light1_home_share_speak_button_bg;
			shareSpeakerButtonColor = R.color.light1_home_share_speak_button;

			bgHomeColor = R.color.light1_home_bg_et_panel;
			toggleButtoColorBg = Utils.getCColor(dictionaryActivity, R.color.light1_toggle_button);
			toggleButtoColorHandleBg = Utils.getCColor(dictionaryActivity, R.color.light1_toggle_button_handle);
			toggleButtoColorText = Utils.getCColor(dictionaryActivity, R.color.light1_toggle_button_text);

			meaningTextColor = Utils.getCColor(dictionaryActivity, R.color.light1_meaning_text);
		} else if (backgroundIndex == 21) {
			meaningBgColor = R.color.light2_bg_meaning_color;
			buttonPanelColor = R.color.light2_home_buttons_panel;

			shareSpeakerButtonColorBg = R.color.light2_home_share_speak_button_bg;
			shareSpeakerButtonColor = R.color.light2_home_share_speak_button;

			bgHomeColor = R.color.light2_home_bg_et_panel;
			toggleButtoColorBg = Utils.getCColor(dictionaryActivity, R.color.light2_toggle_button);
			toggleButtoColorHandleBg = Utils.getCColor(dictionaryActivity, R.color.light2_toggle_button_handle);
			toggleButtoColorText = Utils.getCColor(dictionaryActivity, R.color.light2_toggle_button_text);
			meaningTextColor = Utils.getCColor(dictionaryActivity, R.color.light2_meaning_text);
		} else if (backgroundIndex == 23) {
			meaningBgColor = R.color.light3_bg_meaning_color;
			buttonPanelColor = R.color.light3_home_buttons_panel;

			shareSpeakerButtonColorBg = R.color.light3_home_share_speak_button_bg;
			shareSpeakerButtonColor = R.color.light3_home_share_speak_button;

			bgHomeColor = R.color.light3_home_bg_et_panel;
			toggleButtoColorBg = Utils.getCColor(dictionaryActivity, R.color.light3_toggle_button);
			toggleButtoColorHandleBg = Utils.getCColor(dictionaryActivity, R.color.light3_toggle_button_handle);
			toggleButtoColorText = Utils.getCColor(dictionaryActivity, R.color.light3_toggle_button_text);
			meaningTextColor = Utils.getCColor(dictionaryActivity, R.color.light3_meaning_text);
		} else if (backgroundIndex == 24) {
			meaningBgColor = R.color.light4_bg_meaning_color;
			buttonPanelColor = R.color.light4_home_buttons_panel;

			shareSpeakerButtonColorBg = R.color.light4_home_share_speak_button_bg;
			shareSpeakerButtonColor = R.color.light4_home_share_speak_button;

			bgHomeColor = R.color.light4_home_bg_et_panel;
			toggleButtoColorBg = Utils.getCColor(dictionaryActivity, R.color.light4_toggle_button);
			toggleButtoColorHandleBg = Utils.getCColor(dictionaryActivity, R.color.light4_toggle_button_handle);
			toggleButtoColorText = Utils.getCColor(dictionaryActivity, R.color.light4_toggle_button_text);

			meaningTextColor = Utils.getCColor(dictionaryActivity, R.color.light4_meaning_text);
		} else if (backgroundIndex == 25) {
			meaningBgColor = R.color.light5_bg_meaning_color;
			buttonPanelColor = R.color.light5_home_buttons_panel;

			shareSpeakerButtonColorBg = R.color.light5_home_share_speak_button_bg;
			shareSpeakerButtonColor = R.color.light5_home_share_speak_button;

			bgHomeColor = R.color.light5_home_bg_et_panel;
			toggleButtoColorBg = Utils.getCColor(dictionaryActivity, R.color.light5_toggle_button);
			toggleButtoColorHandleBg = Utils.getCColor(dictionaryActivity, R.color.light5_toggle_button_handle);
			toggleButtoColorText = Utils.getCColor(dictionaryActivity, R.color.light5_toggle_button_text);
			meaningTextColor = Utils.getCColor(dictionaryActivity, R.color.light5_meaning_text);
		} else if (backgroundIndex == 26) {
			meaningBgColor = R.color.light6_bg_meaning_color;
			buttonPanelColor = R.color.light6_home_buttons_panel;

			shareSpeakerButtonColorBg = R.color.light6_home_share_speak_button_bg;
			shareSpeakerButtonColor = R.color.light6_home_share_speak_button;

			bgHomeColor = R.color.light6_home_bg_et_panel;
			toggleButtoColorBg = Utils.getCColor(dictionaryActivity, R.color.light6_toggle_button);
			toggleButtoColorHandleBg = Utils.getCColor(dictionaryActivity, R.color.light6_toggle_button_handle);
			toggleButtoColorText = Utils.getCColor(dictionaryActivity, R.color.light6_toggle_button_text);

			meaningTextColor = Utils.getCColor(dictionaryActivity, R.color.light6_meaning_text);
		} else if (backgroundIndex == 27) {
			meaningBgColor = R.color.light7_bg_meaning_color;
			buttonPanelColor = R.color.light7_home_buttons_panel;

			shareSpeakerButtonColorBg = R.color.light7_home_share_speak_button_bg;
			shareSpeakerButtonColor = R.color.light7_home_share_speak_button;

			bgHomeColor = R.color.light7_home_bg_et_panel;
			toggleButtoColorBg = Utils.getCColor(dictionaryActivity, R.color.light7_toggle_button);
			toggleButtoColorHandleBg = Utils.getCColor(dictionaryActivity, R.color.light7_toggle_button_handle);
			toggleButtoColorText = Utils.getCColor(dictionaryActivity, R.color.light7_toggle_button_text);

			meaningTextColor = Utils.getCColor(dictionaryActivity, R.color.light7_meaning_text);
		} else if (backgroundIndex == 28) {
			meaningBgColor = R.color.light8_bg_meaning_color;
			buttonPanelColor = R.color.light8_home_buttons_panel;

			shareSpeakerButtonColorBg = R.color.light8_home_share_speak_button_bg;
			shareSpeakerButtonColor = R.color.light8_home_share_speak_button;

			bgHomeColor = R.color.light8_home_bg_et_panel;
			toggleButtoColorBg = Utils.getCColor(dictionaryActivity, R.color.light8_toggle_button);
			toggleButtoColorHandleBg = Utils.getCColor(dictionaryActivity, R.color.light8_toggle_button_handle);
			toggleButtoColorText = Utils.getCColor(dictionaryActivity, R.color.light8_toggle_button_text);
			meaningTextColor = Utils.getCColor(dictionaryActivity, R.color.light8_meaning_text);
		} else if (backgroundIndex == 29) {
			meaningBgColor = R.color.light9_bg_meaning_color;
			buttonPanelColor = R.color.light9_home_buttons_panel;

			shareSpeakerButtonColorBg = R.color.light9_home_share_speak_button_bg;
			shareSpeakerButtonColor = R.color.light9_home_share_speak_button;

			bgHomeColor = R.color.light9_home_bg_et_panel;
			toggleButtoColorBg = Utils.getCColor(dictionaryActivity, R.color.light9_toggle_button);
			toggleButtoColorHandleBg = Utils.getCColor(dictionaryActivity, R.color.light9_toggle_button_handle);
			toggleButtoColorText = Utils.getCColor(dictionaryActivity, R.color.light9_toggle_button_text);
			meaningTextColor = Utils.getCColor(dictionaryActivity, R.color.light9_meaning_text);
		} else if (backgroundIndex == 14) {
			meaningBgColor = R.color.dp1_bg_meaning_color;
			buttonPanelColor = R.color.dp1_home_bg_btn_panel;

			shareSpeakerButtonColorBg = R.color.dp1_home_share_speak_button_bg;
			shareSpeakerButtonColor = R.color.dp1_home_share_speak_button;

			bgHomeColor = R.color.dp1_home_bg_et_panel;
			toggleButtoColorBg = Utils.getCColor(dictionaryActivity, R.color.dp1_toggle_button);
			toggleButtoColorHandleBg = Utils.getCColor(dictionaryActivity, R.color.dp1_toggle_button_handle);
			toggleButtoColorText = Utils.getCColor(dictionaryActivity, R.color.dp1_toggle_button_text);

			meaningTextColor = Utils.getCColor(dictionaryActivity, R.color.dp1_meaning_text);
		} else if (backgroundIndex == 16) {
			meaningBgColor = R.color.dp2_bg_meaning_color;
			buttonPanelColor = R.color.dp2_home_bg_btn_panel;

			shareSpeakerButtonColorBg = R.color.dp2_home_share_speak_button_bg;
			shareSpeakerButtonColor = R.color.dp2_home_share_speak_button;

			bgHomeColor = R.color.dp2_home_bg_et_panel;
			toggleButtoColorBg = Utils.getCColor(dictionaryActivity, R.color.dp2_toggle_button);
			toggleButtoColorHandleBg = Utils.getCColor(dictionaryActivity, R.color.dp2_toggle_button_handle);
			toggleButtoColorText = Utils.getCColor(dictionaryActivity, R.color.dp2_toggle_button_text);

			meaningTextColor = Utils.getCColor(dictionaryActivity, R.color.dp2_meaning_text);
		} else if (backgroundIndex == 15) {
			meaningBgColor = R.color.lp1_bg_meaning_color;
			buttonPanelColor = R.color.lp1_home_bg_btn_panel;

			shareSpeakerButtonColorBg = R.color.lp1_home_share_speak_button_bg;
			shareSpeakerButtonColor = R.color.lp1_home_share_speak_button;

			bgHomeColor = R.color.lp1_home_bg_et_panel;
			toggleButtoColorBg = Utils.getCColor(dictionaryActivity, R.color.lp1_toggle_button);
			toggleButtoColorHandleBg = Utils.getCColor(dictionaryActivity, R.color.lp1_toggle_button_handle);
			toggleButtoColorText = Utils.getCColor(dictionaryActivity, R.color.lp1_toggle_button_text);

			meaningTextColor = Utils.getCColor(dictionaryActivity, R.color.lp1_meaning_text);
		} else if (backgroundIndex == 17) {
			meaningBgColor = R.color.lp2_bg_meaning_color;
			buttonPanelColor = R.color.lp2_home_bg_btn_panel;

			shareSpeakerButtonColorBg = R.color.lp2_home_share_speak_button_bg;
			shareSpeakerButtonColor = R.color.lp2_home_share_speak_button;

			bgHomeColor = R.color.lp2_home_bg_et_panel;
			toggleButtoColorBg = Utils.getCColor(dictionaryActivity, R.color.lp2_toggle_button);
			toggleButtoColorHandleBg = Utils.getCColor(dictionaryActivity, R.color.lp2_toggle_button_handle);
			toggleButtoColorText = Utils.getCColor(dictionaryActivity, R.color.lp2_toggle_button_text);

			meaningTextColor = Utils.getCColor(dictionaryActivity, R.color.lp2_meaning_text);
		}
		// Set the colors
		findViewById(R.id.home_views_container).setBackgroundColor(
				Utils.getCColor(dictionaryActivity, buttonPanelColor));
		// Both home panels share the button-panel colour.
		findViewById(R.id.home_bnts_container).setBackgroundColor(
				Utils.getCColor(dictionaryActivity, buttonPanelColor));
		// The meaning area gets a rounded-corner drawable tinted with the meaning colour, in a
		// compact or regular shape to match the layout.
		innerContainer.setBackground(ImageUtils.getTintDrawable(dictionaryActivity,
				dictionaryActivity.isCompact() ? R.drawable.bg_rounded_corners_home_c : R.drawable.bg_rounded_corners_home,
				meaningBgColor));

		llTop.setBackgroundColor(Utils.getCColor(dictionaryActivity, bgHomeColor));
		// outputField shows the other-language meaning, so it takes the other typeface, gravity
		// and size. The phonetics field below uses the English size.
		outputField = ((TextView) findViewById(R.id.output_view));
		outputField.setTypeface(toTypeface);
		outputField.setGravity(otherLanguageGravity);
		outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize * 1.0f);
		outputField.setTextColor(meaningTextColor);
		// Phonetics field
		phoneticsField = findViewById(R.id.phonetics_view);
		phoneticsField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
		phoneticsField.setTextColor(meaningTextColor);

		topTextView.setTextColor(meaningTextColor);
		topTextView.setLinkTextColor(meaningTextColor);
		bottomTextView.setTextColor(meaningTextColor);
		bottomTextView.setLinkTextColor(meaningTextColor);

		// The suffix computed next must be set before handleLanguageButtonVisibility runs further
		// down, because the default toggle labels use its first letter.
		String packageName = getActivity().getPackageName();
		// The text after the last dot of the package name, for example "mr" from
		// "com.galdavia.mr". It is used for the toggle labels.
		packageNameSuffix = packageName.substring(packageName.lastIndexOf('.') + 1);
		// The result child is shown from the start. process switches to the progress child only
		// while an English lookup runs.
		mainViewAnimator.setDisplayedChild(1);

		// The share and speak icons are tinted with the share/speak colour, and their round
		// backgrounds below with the separate background colour.
		findViewById(R.id.btn_share_1).setBackground(
				ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.share, shareSpeakerButtonColor));
		findViewById(R.id.btn_speak_other_1).setBackground(
				ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.home_pronounce, shareSpeakerButtonColor));

		findViewById(R.id.btn_share_2).setBackground(
				ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.share, shareSpeakerButtonColor));
		findViewById(R.id.btn_speak_other_2).setBackground(
				ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.home_pronounce, shareSpeakerButtonColor));

		shareButton1.setBackground(ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_share_speak,
				shareSpeakerButtonColorBg));
		speakOtherButton1.setBackground(ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_share_speak,
				shareSpeakerButtonColorBg));

		shareButton2.setBackground(ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_share_speak,
				shareSpeakerButtonColorBg));
		speakOtherButton2.setBackground(ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_share_speak,
				shareSpeakerButtonColorBg));

		// The OCR and microphone backgrounds go through getTintDrawableColor and are passed a
		// resolved colour. The getTintDrawable calls above are passed colour resource ids instead.
		ocrButton.setBackground(ImageUtils.getTintDrawableColor(dictionaryActivity, R.drawable.bg_ocr_voice,
				toggleButtoColorBg));
		speechToTextButton.setBackground(ImageUtils.getTintDrawableColor(dictionaryActivity, R.drawable.bg_ocr_voice,
				toggleButtoColorBg));
		// region Theme Settings
		try {
			// The toggle styling sits in its own try, so a failure here, such as a drawable that
			// is not a GradientDrawable, skips only this block and init goes on to the listeners.
			tvSwitch1.setTextColor(toggleButtoColorText);
			tvSwitch2.setTextColor(toggleButtoColorText);
			outputField.setTextColor(meaningTextColor);
			final ImageView handle = findViewById(R.id.handle);

			// The handle is cast to GradientDrawable so its 4 dp stroke in the toggle colour and
			// its fill can be set. The drawer container's background is recoloured the same way.
			final GradientDrawable handleDrawable = (GradientDrawable) Utils.getDDrawable(dictionaryActivity,
					R.drawable.ios_retina_toggle_button);
			handleDrawable.setStroke(Utils.convertDpToPx(4), toggleButtoColorBg);
			handleDrawable.setColor(toggleButtoColorHandleBg);
			handle.setImageDrawable(handleDrawable);
			((GradientDrawable) slidingDrawerContainer.getBackground()).setColor(toggleButtoColorBg);
		} catch (Exception e) {
			Utils.show(Utils.getException(e));
		}
		// endregion Theme Settings

		handleLanguageButtonVisibility(false);

		// The speak buttons do nothing until a lookup has filled outputText or outputTextOther.
		// Button 1 speaks the meaning from an English lookup, and button 2 the English words from
		// a reverse lookup.
		speakOtherButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (outputText != null && outputText.length() > 0) {
					dictionaryActivity.getTtsUtils().speak(outputText, false);
				}
			}
		});

		speakOtherButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (outputTextOther != null && outputTextOther.length() > 0) {
					dictionaryActivity.getTtsUtils().speak(outputTextOther, true);
				}
			}
		});

		// Both panels are wired, whichever one homeButtonsContainer shows.
		setPanelImageButtonsListeners();
		setPanelButtonsListeners();

		inputField.addTextChangedListener(textWatcher);
		// Picking a suggestion hides both keyboards and decides the direction. For a reverse
		// lookup it then swaps the displayed suggestion for the stored word through wordMapping
		// before searching.
		inputField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				try {
					Utils.hideKeyboard(getActivity());
					if (customKeyboard != null) {
						customKeyboard.hideCustomKeyboard();
					}
					String toProcess = inputField.getText().toString();
					isEnglishMode = isAutoDetectLanguage ? P_ENG.matcher(toProcess).find() : (switchViewAnimator
							.getDisplayedChild() == 0);
					if (!isEnglishMode) {
						// Example: if the list showed "abcdef" for the stored "ABCdef", the field
						// is rewritten to "ABCdef" and that word is searched.
						// hideAutoCompletePopUp keeps that setText from starting another
						// suggestion search, and the mapping is cleared whatever the result.
						String mappedWord = wordMapping.get(toProcess);
						wordMapping.clear();
						if (mappedWord != null && !toProcess.equals(mappedWord)) {
							hideAutoCompletePopUp = true;
							inputField.setText(mappedWord);
							inputField.setSelection(inputField.length());
							toProcess = mappedWord;
						}
					}
					dictionaryActivity.onActionPerformed(true);
					process(toProcess, false, true);
				} catch (Exception e) {
					LogUtils.log(dictionaryActivity, e);
				}
			}
		});
		// Accepts the search action from the soft keyboard (with no event, or on key down) or a
		// hardware Enter key-down. Returning true consumes the event; every other action and
		// key-up returns false and gets the default handling.
		inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				try {
					if ((actionId == EditorInfo.IME_ACTION_SEARCH && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))
							|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
						inputField.dismissDropDown();
						Utils.hideKeyboard(getActivity());
						if (customKeyboard != null) {
							customKeyboard.hideCustomKeyboard();
						}
						String toProcess = inputField.getText().toString();
						isEnglishMode = isAutoDetectLanguage ? P_ENG.matcher(toProcess).find() : (switchViewAnimator
								.getDisplayedChild() == 0);
						dictionaryActivity.onActionPerformed(true);
						process(toProcess, false, true);
						wordMapping.clear();
						return true;
					}
				} catch (Exception e) {
					LogUtils.log(dictionaryActivity, e);
				}
				return false;
			}
		});
		// Share button 1 offers the English word with its meaning. Share button 2 offers the first
		// English word and the other-language word from the last reverse lookup.
		shareButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dictionaryActivity.onActionPerformed(false);
				dictionaryActivity.showShareOrCopyOption(inputText, outputText);
			}
		});
		shareButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dictionaryActivity.onActionPerformed(false);
				dictionaryActivity.showShareOrCopyOption(outputTextOtherMain, inputTextOther);
			}
		});

		// for speech to text
		List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		// The speech button is shown only when at least one installed activity answers
		// ACTION_RECOGNIZE_SPEECH.
		if (list.size() == 0) {
			speechToTextButton.setVisibility(View.GONE);
		} else {
			speechToTextButton.setVisibility(View.VISIBLE);
			speechToTextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startSpeechToTextActivity();
				}
			});
		}

		// OCR needs both the activity setting and a working text recogniser. In every other case
		// the button is hidden.
		if (dictionaryActivity.isOCREnabled()) {
			if (Utils.isTextRecognizerOperational(dictionaryActivity)) { // for
																			// OCR
				ocrButton.setVisibility(View.VISIBLE);
				ocrButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dictionaryActivity.startOCRActivity();
					}
				});
			} else {
				ocrButton.setVisibility(View.GONE);
				// Warn when storage is low
				IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
				boolean hasLowStorage = dictionaryActivity.registerReceiver(null, lowstorageFilter) != null;
				if (hasLowStorage) {
					Toast.makeText(dictionaryActivity, R.string.low_storage_error, Toast.LENGTH_LONG).show();
					Utils.show(getString(R.string.low_storage_error));
				}
			}
		} else {
			ocrButton.setVisibility(View.GONE);
		}

		// The list is attached to mAdapter with no group indicator.
		elv.setGroupIndicator(null);
		elv.setAdapter(mAdapter);

		ScrollViewWithMaxHeight scrollViewWithMaxHeight = findViewById(R.id.scroll_view);
		// Caps the scrollable header area at 120 dp, converted to pixels by the activity.
		scrollViewWithMaxHeight.setMaxHeight(dictionaryActivity.dpToPx(120));
	}

	/**
	 * Starts a background lookup for inputWord in the direction held by isEnglishMode, which the
	 * caller must set first. The word is trimmed, and it goes into undoRedoManager only when it is
	 * non-empty and isAddToHistory is true. Each call builds a new task with its own staged
	 * fields: header text is published part-way, and listItems is replaced in onPostExecute,
	 * followed by scrollToFirstItem. In English mode a null or empty word skips the query and
	 * takes the not-found path, which hides the result area; the clear buttons pass an empty
	 * string.
	 */
	public final void process(String inputWord, final boolean showToast, boolean isAddToHistory) {
		try {
			boolean isEnglishWordHasText = inputWord != null && inputWord.length() > 0;
			if (isEnglishWordHasText) {
				inputWord = inputWord.trim();
			}
			if (isEnglishWordHasText && isAddToHistory) {
				undoRedoManager.insertWord(inputWord);
			}

			// Copied to a final local so the anonymous tasks can capture it.
			final String newText = inputWord;

			MyAsyncTask myAsyncTask;
			if (isEnglishMode) {
				// English-to-other lookup. Its fields hold values computed in doInBackground and
				// written to the views in onProgressUpdate. A null CharSequence, drawable or label
				// there means "leave that view unchanged".
				myAsyncTask = new MyAsyncTask() {
					String[] detailsInfo;
					int containerVisibility, topTextViewVisibility, phoneticsFieldVisibility, displayedChild;
					CharSequence csTopTextView, csOutputField, csPhoneticsField;
					List<List<String>> multipleWords;
					String toastMsg = null;
					Drawable addToStudyPlanButtonDrawable = null;
					String addToStudyPlanButtonText = null;
					// tListItems is a staging list filled on the worker thread. The adapter's
					// listItems is only replaced in onPostExecute, on the UI thread. Each task
					// stages into its own list, so a new search never touches the list an earlier
					// task's worker is still filling.
					final List<Object> tListItems = new ArrayList<Object>();

					// Shows the progress child, makes links in the header views clickable, and
					// hides the reverse-lookup share and speak buttons. The current visibilities
					// are recorded so that a path which does not set them republishes the same
					// state; the multi-word path, for example, never touches
					// phoneticsFieldVisibility.
					@Override
					public void onPreExecute() {
						try {
							// Progress view
							displayedChild = 0;
							innerContainer.setDisplayedChild(displayedChild);
							topTextView.setMovementMethod(LinkMovementMethod.getInstance());
							bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
							if (!dictionaryActivity.isUnderlineVisible()) {
								topTextView.setHighlightColor(Color.TRANSPARENT);
								bottomTextView.setHighlightColor(Color.TRANSPARENT);
							}
							speakOtherButton2.setVisibility(View.GONE);
							shareButton2.setVisibility(View.GONE);
							containerVisibility = container.getVisibility();
							topTextViewVisibility = topTextView.getVisibility();
							phoneticsFieldVisibility = phoneticsField.getVisibility();
						} catch (Exception e) {
							Utils.show(e);
						}
					}

					@Override
					public void doInBackground() {
						try {
							// Exact lookup first. The activity flags choose which extra sections
							// (phonetics, antonyms, examples, definitions) come back in
							// detailsInfo.
							if (newText != null && newText.length() > 0) {
								detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromWord(newText,
										dictionaryActivity.isShowPhoneticsSymbol(), dictionaryActivity.isShowAntonyms(),
										dictionaryActivity.isShowExample(), dictionaryActivity.isShowDef());

								// The text is split into words only when no exact entry exists.
								if (detailsInfo == null) {
									// Apostrophes are doubled and the text is upper-cased, so
									// "don't" becomes "DON''T". The split pattern is one character
									// class, so runs of spaces, commas, dots, colons, slashes,
									// "!", "?" and "+" separate words ("*" and "|" also sit
									// literally in the class). Example: "GOOD, MORNING!" splits
									// into GOOD and MORNING, and length 2 triggers the multi-word
									// query; a single word gives length 1 and no query.
									final String str = newText.replace("'", "''").toUpperCase(Locale.ENGLISH);
									final String[] split = str.split("[[ ]*|[,]*|[\\.]*|[:]*|[/]*|[!]*|[?]*|[+]*]+");
									if (split.length > 1) {
										multipleWords = dictionaryActivity.getDatabaseAccessor().getDataFromWords(split, true);
									}
								}
							}
							// multipleWords holds one list per found word: index 0 is the head
							// word and the rest are its meanings. Entries with fewer than two
							// items are left out of the header text.
							if (multipleWords != null && multipleWords.size() > 0) { // multiple
								// words
								if (dictionaryActivity.isEnableLinks()) { // set link
									// definition and synonyms
									final Map<String, String> fomattedMapping = new HashMap<String, String>();
									// Example, assuming getFormattedString leaves the text as it
									// is: the entries [cat, A, B] and [dog, C] build
									// "<u>cat</u>(<u>A</u>, <u>B</u>) ,<u>dog</u>(<u>C</u>)". A
									// single meaning closes straight away, because j == 1 is also
									// the last index. Each displayed form is mapped back to its
									// raw word for the click handler.
									final int size = multipleWords.size();
									String formattedString = null;
									for (int i = 0; i < size; i++) {
										final List<String> words = multipleWords.get(i);
										final int wordCount = words.size();
										if (wordCount > 1) {
											String definationAndSynonyms = null;
											for (int j = 1; j < wordCount; j++) {
												final String synonym = words.get(j);
												final String formattedSynonym = dictionaryActivity.getFormattedString(synonym);
												fomattedMapping.put(formattedSynonym, synonym);
												if (j == 1) {
													definationAndSynonyms = j == wordCount - 1 ? "(<u>" + formattedSynonym
															+ "</u>)" : "(<u>" + formattedSynonym + "</u>, ";
												} else {
													definationAndSynonyms = j == wordCount - 1 ? definationAndSynonyms + "<u>"
															+ formattedSynonym + "</u>)" : definationAndSynonyms + "<u>"
															+ formattedSynonym + "</u>, ";
												}
											}
											final String str = words.get(0);
											final String formattedInputText = dictionaryActivity.getFormattedString(str);
											fomattedMapping.put(formattedInputText, str);
											formattedString = formattedString == null ? "<u>" + formattedInputText + "</u>"
													+ definationAndSynonyms : formattedString + " ,<u>" + formattedInputText
													+ "</u>" + definationAndSynonyms;
										}
									}
									final String finalText = formattedString;
									// With links on, each underlined span is clickable, and its
									// formatted text is turned back into the raw word through
									// fomattedMapping before the new search.
									csTopTextView = SpanUtils.getSpannableStringBuilder(formattedString,
											new SpanUtils.OnClickListener() {

										@Override
										public void onClick(String clickedVal) {
											try {
												isProcessingClick = true;
												// In finalText a head word is followed directly by
												// "(", so a head-word click searches in English and
												// a meaning click searches in the other language.
												// The toggle moves to match before the field is
												// filled, with the flags raised so the drawer
												// listeners and the text watcher stand back.
												isEnglishMode = finalText.contains("<u>" + clickedVal + "</u>(");
												String toProcessInner = fomattedMapping.get(clickedVal);
												hideAutoCompletePopUp = true;
												switchViewAnimator.setDisplayedChild(isEnglishMode ? 0 : 1);
												inputField.setText(Utils.initCap(toProcessInner));
												inputField.setSelection(inputField.length());
												process(toProcessInner, false, true);
												isProcessingClick = false;
											} catch (Exception e) {
												isProcessingClick = false;
												Utils.show(e);
											}
										}
									}, dictionaryActivity.isUnderlineVisible());
								} else { // links disabled
									// With links off the layout is the same without underline
									// tags, for example "cat(A, B) ,dog(C)". No mapping is needed
									// because nothing is clickable.
									final int size = multipleWords.size();
									String formattedString = null;
									for (int i = 0; i < size; i++) {
										final List<String> words = multipleWords.get(i);
										final int wordCount = words.size();
										if (wordCount > 1) {
											String definationAndSynonyms = null;
											for (int j = 1; j < wordCount; j++) {
												final String synonym = words.get(j);
												final String formattedSynonym = dictionaryActivity.getFormattedString(synonym);
												if (j == 1) {
													definationAndSynonyms = j == wordCount - 1 ? "(" + formattedSynonym + ")"
															: "(" + formattedSynonym + ", ";
												} else {
													definationAndSynonyms = j == wordCount - 1 ? definationAndSynonyms
															+ formattedSynonym + ")" : definationAndSynonyms + formattedSynonym
															+ ", ";
												}
											}
											final String q = words.get(0);
											final String formattedInputText = dictionaryActivity.getFormattedString(q);
											formattedString = formattedString == null ? formattedInputText + definationAndSynonyms
													: formattedString + " ," + formattedInputText + definationAndSynonyms;
										}
									}
									csTopTextView = formattedString;
								}
								// In the multi-word result the meaning and phonetics fields are
								// emptied, and the header and result child are shown.
								csOutputField = "";
								csPhoneticsField = "";
								containerVisibility = View.VISIBLE;
								topTextViewVisibility = View.VISIBLE;
								displayedChild = 1;
								publishProgress();
							} else if (detailsInfo == null) {
								csOutputField = "";
								csPhoneticsField = "";
								addToStudyPlanButtonDrawable = addBookmarkDrawable;
								addToStudyPlanButtonText = addToStudyPlan;
								containerVisibility = View.INVISIBLE;
								if (showToast) {
									toastMsg = getString(R.string.message_no_word_found);
								}
								publishProgress();
							} else { // Found
								// Found. detailsInfo is read by position: 0 is the identifier
								// passed to the history and study-plan calls, 1 the meaning, 2
								// phonetics, 3 grouped meanings as JSON, 4 antonyms as JSON, 5 a
								// plain example, 6 definitions as JSON. The word, meaning and
								// phonetics are kept in fields for the share and speak buttons.
								inputText = newText;
								outputText = detailsInfo[1];
								phoneticsText = detailsInfo[2];
								containerVisibility = View.VISIBLE;
								csOutputField = dictionaryActivity.getFormattedString(outputText);
								if (null != phoneticsText) {
									csPhoneticsField = phoneticsText;
									phoneticsFieldVisibility = View.VISIBLE;
								} else {
									csPhoneticsField = "";
									phoneticsFieldVisibility = View.GONE;
								}
								// The study-plan state is checked now, so the button matches the
								// word as soon as the header is published.
								if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlan(newText)) {
									addToStudyPlanButtonDrawable = addBookmarkDrawable;
									addToStudyPlanButtonText = addToStudyPlan;
								} else {
									addToStudyPlanButtonDrawable = removeBookmarkDrawable;
									addToStudyPlanButtonText = removeFromStudyPlan;
								}
								// Publishes the header now. The list sections built below reach
								// the adapter only in onPostExecute.
								publishProgress();
								// First section the antonyms list
								if (detailsInfo[4] != null && detailsInfo[4].length() > 0) {
									// Each section becomes one ListItem whose vals hold a single
									// inner list: a null first entry followed by the strings, so
									// ["big","large"] gives [null, big, large]. An empty JSON
									// array still adds the item, with an empty inner list.
									final List<Object> l = new ArrayList<Object>();
									final JSONArray jsonArray = new JSONArray(detailsInfo[4]);
									final List<String> inner = new ArrayList<String>();
									if (jsonArray.length() > 0) {
										inner.add(null);
										for (int i = 0; i < jsonArray.length(); i++) {
											final String str = jsonArray.getString(i);
											inner.add(str);
										}
									}
									l.add(inner);
									ListItem item = new ListItem();
									item.setKey("ANTONYMS");
									item.setFirstTime(true);
									item.setVals(l);
									tListItems.add(item);
								}

								// definition list
								if (detailsInfo[6] != null && detailsInfo[6].length() > 0) {
									// Definitions take the same shape as antonyms and come after
									// them in the list.
									final List<Object> l = new ArrayList<Object>();
									final JSONArray jsonArray = new JSONArray(detailsInfo[6]);
									final List<String> inner = new ArrayList<String>();
									if (jsonArray.length() > 0) {
										inner.add(null);
										for (int i = 0; i < jsonArray.length(); i++) {
											final String str = jsonArray.getString(i);
											inner.add(str);
										}
									}
									l.add(inner);
									ListItem item = new ListItem();
									item.setKey("DEFINITION");
									item.setFirstTime(true);
									item.setVals(l);
									tListItems.add(item);
								}

								// example list
								if (detailsInfo[5] != null && detailsInfo[5].length() > 0) {
									// The example column is a plain string, not JSON, and is
									// stored as [null, example].
									final List<Object> l = new ArrayList<Object>();
									final List<String> inner = new ArrayList<String>();
									inner.add(null);
									inner.add(detailsInfo[5]);
									l.add(inner);
									ListItem item = new ListItem();
									item.setKey("EXAMPLE");
									item.setFirstTime(true);
									item.setVals(l);
									tListItems.add(item);
								}

								// Meanings
								if (detailsInfo[3] != null) {
									// Each group is an array whose index 0 is an int, turned into
									// the item key by getForwordMappingValue, followed by row
									// arrays. Each row keeps its first element, and any later
									// empty string is replaced by the searched word. Example:
									// [[2,["n","","tree"]]] gives one item keyed by mapping value
									// 2 with vals [["n", newText, "tree"]].
									final JSONArray firstJsonArray = new JSONArray(detailsInfo[3]);
									for (int i = 0; i < firstJsonArray.length(); i++) {
										ListItem item = new ListItem();
										final JSONArray secondJsonArray = firstJsonArray.getJSONArray(i);
										final List<Object> l = new ArrayList<Object>();
										for (int j = 1; j < secondJsonArray.length(); j++) {
											final JSONArray jsonArray = secondJsonArray.getJSONArray(j);
											final List<String> inner = new ArrayList<String>();
											final int len = jsonArray.length();
											if (len > 0) {
												inner.add(jsonArray.getString(0));
												for (int k = 1; k < len; k++) {
													String t = jsonArray.getString(k);
													if ("".equals(t)) {
														t = newText;
													}
													inner.add(t);
												}
											}

											l.add(inner);
										}
										item.setKey(dictionaryActivity.getForwordMappingValue(secondJsonArray.getInt(0)));
										item.setFirstTime(true);
										item.setVals(l);
										tListItems.add(item);
									}
								}
							}
							// Single-word hits are written to history, capped at the configured
							// maximum, and the activity is told the history changed. Multi-word
							// and missed searches leave detailsInfo null and are not recorded.
							if (detailsInfo != null) {
								dictionaryActivity.getDatabaseAccessor().addToHistory(detailsInfo[0], newText,
										System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
								((DictionaryActivity) getActivity()).setHistoryChanged(true);
							}
						} catch (Exception e) {
							Utils.show(e);
						}
					}

					// Copies the staged values to the views. In this direction the bottom view is
					// hidden on every publish.
					@Override
					public void onProgressUpdate(String... values) {
						try {
							if (csTopTextView != null) {
								topTextView.setText(csTopTextView);
							}
							if (csPhoneticsField != null) {
								phoneticsField.setText(csPhoneticsField);
							}
							if (csOutputField != null) {
								outputField.setText(csOutputField);
							}
							container.setVisibility(containerVisibility);
							topTextView.setVisibility(topTextViewVisibility);
							bottomTextView.setVisibility(View.GONE);
							innerContainer.setDisplayedChild(displayedChild);
							phoneticsField.setVisibility(phoneticsFieldVisibility);
							if (addToStudyPlanButtonDrawable != null) {
								addToStudyPlanButton.setBackground(addToStudyPlanButtonDrawable);
							}
							if (addToStudyPlanButtonText != null) {
								addToStudyPlanButtonP.setText(addToStudyPlanButtonText);
							}
						} catch (Exception e) {
							Utils.show(e);
						}
					}

					// Swaps the staged items into the adapter's list in one step and scrolls to
					// the top. The toast appears only when the caller asked for it and a message
					// was staged.
					@Override
					public void onPostExecute() {
						try {
							listItems.clear();
							listItems.addAll(tListItems);
							scrollToFirstItem();
							if (showToast && toastMsg != null) {
								Utils.showToast(getActivity(), toastMsg, Toast.LENGTH_SHORT);
							}
						} catch (Exception e) {
							Utils.show(e);
						}
					}
				};
			} else {
				// Other-to-English lookup. It has no progress view, and onProgressUpdate switches
				// straight to the result child.
				myAsyncTask = new MyAsyncTask() {
					String[] detailsInfo;
					int containerVisibility, topTextViewVisibility, bottomTextViewVisibility;
					List<String> engWordList;
					List<List<String>> multipleWords;
					CharSequence csTopTextView = null, csBottomTextView = null;
					String toastMsg = null;
					// This task's own staging list, as in the English search task.
					final List<Object> tListItems = new ArrayList<Object>();

					@Override
					public void onPreExecute() {
						try {
							topTextView.setMovementMethod(LinkMovementMethod.getInstance());
							bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
							if (!dictionaryActivity.isUnderlineVisible()) {
								topTextView.setHighlightColor(Color.TRANSPARENT);
								bottomTextView.setHighlightColor(Color.TRANSPARENT);
							}
						} catch (Exception e) {
							Utils.show(e);
						}
					}

					@Override
					public void doInBackground() {
						try {
							// Fetches both the exact entry and the list of English words for the
							// text. The multi-word split is tried only when neither exists.
							detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromOtherWord(newText, false, false);
							engWordList = dictionaryActivity.getDatabaseAccessor().searchEnglishFromOtherWords(newText);
							if (detailsInfo != null) {
								// Example: with engWordList [big, large, huge] and "large" as the
								// entry's own English word, the list becomes [large, big, huge],
								// so that word is shown and shared first.
								if (engWordList.size() > 1) {
									// the English word of this entry goes first
									final String mainEnglishWord = dictionaryActivity.getDatabaseAccessor()
											.getEnglisWordFromSerial(detailsInfo[0]);
									engWordList.remove(mainEnglishWord);
									engWordList.add(0, mainEnglishWord);
								}
							} else if (engWordList.size() == 0) {
								// Same split as in the English task, but without upper-casing.
								final String[] split = newText.replace("'", "''").split(
										"[[ ]*|[,]*|[\\.]*|[:]*|[/]*|[!]*|[?]*|[+]*]+");
								if (split.length > 1) {
									multipleWords = dictionaryActivity.getDatabaseAccessor().getDataFromWords(split, false);
								}
							}
							if (multipleWords != null && multipleWords.size() > 0) { // multiple
								// words
								if (dictionaryActivity.isEnableLinks()) { // set link
									// definition and synonyms
									final Map<String, String> fomattedMapping = new HashMap<String, String>();
									final int size = multipleWords.size();
									String formattedString = null;
									for (int i = 0; i < size; i++) {
										final List<String> words = multipleWords.get(i);
										final int wordCount = words.size();
										if (wordCount > 1) {
											String definationAndSynonyms = null;
											for (int j = 1; j < wordCount; j++) {
												final String synonym = words.get(j);
												final String formattedSynonym = dictionaryActivity.getFormattedString(synonym);
												fomattedMapping.put(formattedSynonym, synonym);
												if (j == 1) {
													definationAndSynonyms = j == wordCount - 1 ? "(<u>" + formattedSynonym
															+ "</u>)" : "(<u>" + formattedSynonym + "</u>, ";
												} else {
													definationAndSynonyms = j == wordCount - 1 ? definationAndSynonyms + "<u>"
															+ formattedSynonym + "</u>)" : definationAndSynonyms + "<u>"
															+ formattedSynonym + "</u>, ";
												}
											}
											final String str = words.get(0);
											final String formattedInputText = dictionaryActivity.getFormattedString(str);
											fomattedMapping.put(formattedInputText, str);
											formattedString = formattedString == null ? "<u>" + formattedInputText + "</u>"
													+ definationAndSynonyms : formattedString + " ,<u>" + formattedInputText
													+ "</u>" + definationAndSynonyms;
										}
									}
									final String finalText = formattedString;
									csTopTextView = SpanUtils.getSpannableStringBuilder(formattedString,
											new SpanUtils.OnClickListener() {

										@Override
										public void onClick(String clickedVal) {
											try {
												isProcessingClick = true;
												// The reverse of the English task: here head words
												// are other-language words and the meanings are
												// English, so a head-word click searches in the
												// other language.
												isEnglishMode = !finalText.contains("<u>" + clickedVal + "</u>(");
												String toProcessInner = fomattedMapping.get(clickedVal);
												hideAutoCompletePopUp = true;
												switchViewAnimator.setDisplayedChild(isEnglishMode ? 0 : 1);
												inputField.setText(Utils.initCap(toProcessInner));
												inputField.setSelection(inputField.length());
												process(toProcessInner, false, true);
												isProcessingClick = false;
											} catch (Exception e) {
												isProcessingClick = false;
												Utils.show(e);
											}
										}
									}, dictionaryActivity.isUnderlineVisible());
								} else { // links disabled
									final int size = multipleWords.size();
									String formattedString = null;
									for (int i = 0; i < size; i++) {
										final List<String> words = multipleWords.get(i);
										final int wordCount = words.size();
										if (wordCount > 1) {
											String definationAndSynonyms = null;
											for (int j = 1; j < wordCount; j++) {
												final String synonym = words.get(j);
												final String formattedSynonym = dictionaryActivity.getFormattedString(synonym);
												if (j == 1) {
													definationAndSynonyms = j == wordCount - 1 ? "(" + formattedSynonym + ")"
															: "(" + formattedSynonym + ", ";
												} else {
													definationAndSynonyms = j == wordCount - 1 ? definationAndSynonyms
															+ formattedSynonym + ")" : definationAndSynonyms + formattedSynonym
															+ ", ";
												}
											}
											final String q = words.get(0);
											final String formattedInputText = dictionaryActivity.getFormattedString(q);
											formattedString = formattedString == null ? formattedInputText + definationAndSynonyms
													: formattedString + " ," + formattedInputText + definationAndSynonyms;
										}
									}
									csTopTextView = formattedString;
								}
								containerVisibility = View.VISIBLE;
								topTextViewVisibility = View.VISIBLE;
								bottomTextViewVisibility = View.GONE;
								publishProgress();
							} else if (engWordList.size() > 0) { // English words found
								if (dictionaryActivity.isEnableLinks()) {
									final int size = engWordList.size();
									String plainText = null;
									String linkedText = null;
									for (int i = 0; i < size; i++) {
										if (linkedText == null) {
											linkedText = "<u>" + Utils.initCap(engWordList.get(i)) + "</u>";
											plainText = engWordList.get(i);
											outputTextOtherMain = plainText;
										} else {
											linkedText = linkedText + ", <u>" + Utils.initCap(engWordList.get(i)) + "</u>";
											plainText = plainText + ", " + engWordList.get(i);
										}
									}
									outputTextOther = plainText;
									csBottomTextView = SpanUtils.getSpannableStringBuilder(linkedText,
											new SpanUtils.OnClickListener() {

										@Override
										public void onClick(String clickedVal) {
											// A tapped English word switches the toggle to English
											// and runs a recorded lookup of that word.
											try {
												isProcessingClick = true;
												hideAutoCompletePopUp = true;
												switchViewAnimator.setDisplayedChild(0);
												isEnglishMode = true;
												inputField.setText(Utils.initCap(clickedVal));
												inputField.setSelection(inputField.length());
												process(clickedVal, false, true);
												isProcessingClick = false;
											} catch (Exception e) {
												isProcessingClick = false;
												Utils.show(e);
											}
										}
									}, dictionaryActivity.isUnderlineVisible());
								} else { // links disabled
									final int size = engWordList.size();
									String plainText = null;
									String displayText = null;
									for (int i = 0; i < size; i++) {
										if (displayText == null) {
											displayText = Utils.initCap(engWordList.get(i));
											plainText = engWordList.get(i);
											outputTextOtherMain = plainText;
										} else {
											displayText = displayText + ", " + Utils.initCap(engWordList.get(i));
											plainText = plainText + ", " + engWordList.get(i);
										}
									}
									outputTextOther = plainText;
									csBottomTextView = displayText;
								}
								// The typed text heads the result in the top view, and the English
								// words go in the bottom view.
								inputTextOther = newText;
								csTopTextView = dictionaryActivity.getFormattedString(newText);
								containerVisibility = View.VISIBLE;
								topTextViewVisibility = View.VISIBLE;
								bottomTextViewVisibility = View.VISIBLE;
								publishProgress();
								// Meanings
								if (detailsInfo != null && detailsInfo[3] != null) {
									// Meanings are parsed as in the English task, but only when an
									// entry exists, since engWordList alone can lead into this
									// branch.
									final JSONArray firstJsonArray = new JSONArray(detailsInfo[3]);
									for (int i = 0; i < firstJsonArray.length(); i++) {
										ListItem item = new ListItem();
										final JSONArray secondJsonArray = firstJsonArray.getJSONArray(i);
										final List<Object> l = new ArrayList<Object>();
										for (int j = 1; j < secondJsonArray.length(); j++) {
											final JSONArray jsonArray = secondJsonArray.getJSONArray(j);
											final List<String> inner = new ArrayList<String>();
											final int len = jsonArray.length();
											if (len > 0) {
												inner.add(jsonArray.getString(0));
												for (int k = 1; k < len; k++) {
													String t = jsonArray.getString(k);
													if ("".equals(t)) {
														t = newText;
													}
													inner.add(t);
												}
											}

											l.add(inner);
										}
										item.setKey(dictionaryActivity.getForwordMappingValue(secondJsonArray.getInt(0)));
										item.setFirstTime(true);
										item.setVals(l);
										tListItems.add(item);
									}
								}
							} else { // Not found
								// Nothing found: the top view stays visible with its previous text
								// because csTopTextView is null, and the result area is hidden.
								// The toast is staged, but onPostExecute shows it only if
								// requested.
								containerVisibility = View.INVISIBLE;
								topTextViewVisibility = View.VISIBLE;
								bottomTextViewVisibility = View.GONE;
								toastMsg = getString(R.string.message_no_word_found);
								publishProgress();
							}
						} catch (Exception e) {
							LogUtils.log(dictionaryActivity, e);
						}
					}

					// Switches to the result child on each publish, then applies only the header
					// texts that were staged.
					@Override
					public void onProgressUpdate(String... values) {
						try {
							innerContainer.setDisplayedChild(1);
							if (csTopTextView != null) {
								topTextView.setText(csTopTextView);
							}
							if (csBottomTextView != null) {
								bottomTextView.setText(csBottomTextView);
							}
							container.setVisibility(containerVisibility);
							topTextView.setVisibility(topTextViewVisibility);
							bottomTextView.setVisibility(bottomTextViewVisibility);
						} catch (Exception e) {
							Utils.show(e);
						}
					}

					// Unlike the English task, the reverse share and speak buttons and the
					// study-plan button are updated here, and history is written here rather than
					// in doInBackground. The study-plan button changes only when an exact entry
					// exists.
					@Override
					public void onPostExecute() {
						try {
							listItems.clear();
							listItems.addAll(tListItems);
							scrollToFirstItem();
							if (engWordList.size() > 0) {
								speakOtherButton2.setVisibility(dictionaryActivity.getTtsUtils().isFromLanguageTTSAvailable()
										? View.VISIBLE : View.GONE);
								shareButton2.setVisibility(View.VISIBLE);
								if (detailsInfo != null) {
									if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlanOther(newText)) {
										addToStudyPlanButton.setBackground(addBookmarkDrawable);
										addToStudyPlanButtonP.setText(addToStudyPlan);
									} else {
										addToStudyPlanButton.setBackground(removeBookmarkDrawable);
										addToStudyPlanButtonP.setText(removeFromStudyPlan);
									}
								}
							} else {
								speakOtherButton2.setVisibility(View.GONE);
								shareButton2.setVisibility(View.GONE);
							}
							if (showToast && toastMsg != null) {
								Utils.showToast(getActivity(), toastMsg, Toast.LENGTH_SHORT);
							}
							if (detailsInfo != null) {
								dictionaryActivity.getDatabaseAccessor().addToHistoryOther(detailsInfo[0], newText,
										System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
								((DictionaryActivity) getActivity()).setHistoryChanged(true);
							}
						} catch (Exception e) {
							Utils.show(e);
						}
					}
				};
			}
			myAsyncTask.start();
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Notifies the adapter that listItems changed, and selects group 0 only when there is at least
	 * one group, so an empty list is only refreshed.
	 */
	public final void scrollToFirstItem() {
		try {
			// scroll to first item
			mAdapter.notifyDataSetChanged();
			if (mAdapter.getGroupCount() > 0) {
				elv.setSelectedGroup(0);
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Entry point for a link tapped with a known direction. It moves the toggle, fills the field
	 * (initCap only for English), reports a search action and runs a recorded lookup, with
	 * isProcessingClick and hideAutoCompletePopUp raised so the drawer listeners and the text
	 * watcher stand back.
	 */
	public void textLinkClicked(String clickedVal, boolean isEnglishMode) {
		try {
			isProcessingClick = true;
			hideAutoCompletePopUp = true;
			this.isEnglishMode = isEnglishMode;
			String toProcessInner = clickedVal;
			if (isEnglishMode) {
				switchViewAnimator.setDisplayedChild(0);
				inputField.setText(Utils.initCap(toProcessInner));
			} else {
				switchViewAnimator.setDisplayedChild(1);
				inputField.setText(toProcessInner);
			}
			inputField.setSelection(inputField.length());
			dictionaryActivity.onActionPerformed(true);
			process(toProcessInner, false, true);
			isProcessingClick = false;
		} catch (Exception e) {
			isProcessingClick = false;
			Utils.show(e);
		}
	}

	/**
	 * Wires the classic text buttons. setPanelImageButtonsListeners gives the icon panel the same
	 * behaviour on other views.
	 */
	public final void setPanelButtonsListeners() {
		try {
			addToStudyPlanButtonP.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Utils.hideKeyboard(getActivity());
						if (customKeyboard != null) {
							customKeyboard.hideCustomKeyboard();
						}
						// With an empty field nothing is toggled: the label returns to "add" and a
						// toast explains why.
						String toProcessInner = inputField.getText().toString();
						if (toProcessInner.length() > 0) {
							isEnglishMode = isAutoDetectLanguage ? P_ENG.matcher(toProcessInner).find() : (switchViewAnimator
									.getDisplayedChild() == 0);
							dictionaryActivity.onActionPerformed(false);
							addRemoveFromStudyPlan(toProcessInner, true);
						} else {
							addToStudyPlanButtonP.setText(addToStudyPlan);
							Utils.showToast(getActivity(), getString(R.string.message_no_text_to_add_to_study_plan),
									Toast.LENGTH_LONG);
						}
						wordMapping.clear();
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}
			});

			// English text is spoken directly. Other-language text is spoken only when a
			// to-language TTS engine exists; otherwise a toast names the language.
			pronunceButtonP.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Utils.hideKeyboard(getActivity());
						if (customKeyboard != null) {
							customKeyboard.hideCustomKeyboard();
						}
						String data = inputField.getText().toString();
						if (data.length() > 0) {
							isEnglishMode = isAutoDetectLanguage ? P_ENG.matcher(data).find() : (switchViewAnimator
									.getDisplayedChild() == 0);
							if (isEnglishMode) {
								dictionaryActivity.getTtsUtils().speak(data, isEnglishMode);
							} else {
								if (dictionaryActivity.getTtsUtils().isToLanguageTTSAvailable()) {
									dictionaryActivity.getTtsUtils().speak(data, isEnglishMode);
								} else {
									Utils.showToast(
											getActivity(),
											String.format(
													getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device),
													getString(R.string.language_name)), Toast.LENGTH_LONG);
								}
							}
						} else {
							Utils.showToast(getActivity(), getString(R.string.message_no_text_to_pronounce), Toast.LENGTH_LONG);
						}
						wordMapping.clear();
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}
			});

			// Empties the field and runs process with an empty word and no history entry, which in
			// English mode hides the result area. The keyboard is then re-synced for the empty
			// field.
			clearButtonP.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (inputField.getText().length() > 0) {
							dictionaryActivity.onActionPerformed(false);
						}
						inputField.setText("");
						process(inputField.getText().toString(), false, false);
						syncKeyboard();
						wordMapping.clear();
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}
			});

			// Steps back in the history. If that word is already in the field (ignoring case) it
			// steps once more, so the click changes the result; null shows "not found".
			// translateAndShow runs without recording, so the history position stays where it is.
			prevButtonP.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String p = undoRedoManager.prev();
						if (inputField.getText().toString().equalsIgnoreCase(p)) {
							p = undoRedoManager.prev();
						}
						if (p != null) {
							dictionaryActivity.onActionPerformed(false);
							translateAndShow(p, false);
						} else {
							Utils.showToast(getActivity(), getString(R.string.not_found), Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}
			});

			// Mirror of the previous handler, stepping forward.
			nextButtonP.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String n = undoRedoManager.next();
						if (inputField.getText().toString().equalsIgnoreCase(n)) {
							n = undoRedoManager.next();
						}
						if (n != null) {
							dictionaryActivity.onActionPerformed(false);
							translateAndShow(n, false);
						} else {
							Utils.showToast(getActivity(), getString(R.string.not_found), Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}
			});

			// Searches with the toast enabled, so a miss is reported here, unlike the autocomplete
			// and search-key paths.
			translateButtonP.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Utils.hideKeyboard(getActivity());
						if (customKeyboard != null) {
							customKeyboard.hideCustomKeyboard();
						}
						String toProcessInner = inputField.getText().toString();
						if (toProcessInner.length() > 0) {
							isEnglishMode = isAutoDetectLanguage ? P_ENG.matcher(toProcessInner).find() : (switchViewAnimator
									.getDisplayedChild() == 0);
							dictionaryActivity.onActionPerformed(true);
							process(toProcessInner, true, true);
						} else {
							addToStudyPlanButtonP.setText(addToStudyPlan);
							Utils.showToast(getActivity(), getString(R.string.message_no_text_to_translate), Toast.LENGTH_LONG);
						}
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}
			});
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Toggles the word in the study plan for the current direction: an existing entry is removed
	 * and a missing one is added. Either way KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME is broadcast
	 * through the tab root manager and the word is added to history. The trimmed non-empty word
	 * also goes into undoRedoManager. The button shows the opposite action after onPostExecute; a
	 * word with no dictionary entry changes nothing and gets a toast only when
	 * isShowToastForNotFound is set.
	 */
	public final void addRemoveFromStudyPlan(String data, final boolean isShowToastForNotFound) {
		final boolean isToAdd = data != null && data.length() > 0;
		if (isToAdd) {
			data = data.trim();
		}
		if (isToAdd) {
			undoRedoManager.insertWord(data);
		}
		final String newText = data;
		MyAsyncTask myAsyncTask;
		if (isEnglishMode) {
			myAsyncTask = new MyAsyncTask() {
				String[] detailsInfo;
				Drawable backRes;
				String backText;

				@Override
				public void onPreExecute() {
					// none
				}

				@Override
				public void doInBackground() {
					try {
						if (newText != null && newText.length() > 0) {
							// Only the entry identifier is needed here, so every optional section
							// flag is false.
							detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromWord(newText, false, false,
									false, false);
						}
						if (detailsInfo != null) {
							// Check to see if already exists or not
							if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlan(newText)) {
								dictionaryActivity.getDatabaseAccessor().addToStudyPlan(detailsInfo[0], newText,
										System.currentTimeMillis());
								getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME",
										null);
								backRes = removeBookmarkDrawable;
								backText = removeFromStudyPlan;
							} else { // Need to remove from study plan
								dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(detailsInfo[0]);
								getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME",
										null);
								backRes = addBookmarkDrawable;
								backText = addToStudyPlan;
							}
							dictionaryActivity.getDatabaseAccessor().addToHistory(detailsInfo[0], newText,
									System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
							((DictionaryActivity) getActivity()).setHistoryChanged(true);
						}
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}

				@Override
				public void onPostExecute() {
					try {
						if (detailsInfo != null) {
							addToStudyPlanButton.setBackground(backRes);
							addToStudyPlanButtonP.setText(backText);
						} else {
							if (isShowToastForNotFound) {
								Utils.showToast(getActivity(), getString(R.string.message_no_word_found), Toast.LENGTH_SHORT);
							}
						}
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			};
		} else {
			myAsyncTask = new MyAsyncTask() {
				String[] detailsInfo;
				Drawable backRes;
				String backText;

				@Override
				public void onPreExecute() {
					// none
				}

				@Override
				public void doInBackground() {
					try {
						// Same toggle against the other-language study plan and history. Here the
						// lookup runs even for an empty word.
						detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromOtherWord(newText, false, false);
						if (detailsInfo != null) {
							// Check to see if already exists or not
							if (!dictionaryActivity.getDatabaseAccessor().isInStudyPlanOther(newText)) {
								dictionaryActivity.getDatabaseAccessor().addToStudyPlanOther(detailsInfo[0], newText,
										System.currentTimeMillis());
								getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME",
										null);
								backRes = removeBookmarkDrawable;
								backText = removeFromStudyPlan;
							} else { // Need to remove from study plan
								dictionaryActivity.getDatabaseAccessor().removeFromStudyPlanOther(detailsInfo[0]);
								getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME",
										null);
								backRes = addBookmarkDrawable;
								backText = addToStudyPlan;
							}
							dictionaryActivity.getDatabaseAccessor().addToHistoryOther(detailsInfo[0], newText,
									System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
							((DictionaryActivity) getActivity()).setHistoryChanged(true);
						}
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}

				@Override
				public void onPostExecute() {
					try {
						if (detailsInfo != null) {
							addToStudyPlanButton.setBackground(backRes);
							addToStudyPlanButtonP.setText(backText);
						} else {
							if (isShowToastForNotFound) {
								Utils.showToast(getActivity(), getString(R.string.message_no_word_found), Toast.LENGTH_SHORT);
							}
						}
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			};
		}
		myAsyncTask.start();
	}

	/**
	 * Runs on each text change while auto-search is on. Empty text resets the whole result area
	 * and the study-plan button. Otherwise, unless hideAutoCompletePopUp marks a change made by
	 * code, it fetches up to the configured number of suggestions for the current direction and
	 * installs a fresh AutoCompleteAdapter.
	 */
	public final void handleTextChange() {
		try {
			words.clear();
			String toProcess = inputField.getText().toString();
			if (toProcess.length() == 0) {
				container.setVisibility(View.INVISIBLE);
				outputField.setText("");
				phoneticsField.setText("");
				topTextView.setText("");
				bottomTextView.setText("");
				listItems.clear();
				scrollToFirstItem();

				addToStudyPlanButton.setBackground(addBookmarkDrawable);
				addToStudyPlanButtonP.setText(addToStudyPlan);
			} else if (!hideAutoCompletePopUp) {
				isEnglishMode = isAutoDetectLanguage ? P_ENG.matcher(toProcess).find() : (switchViewAnimator
						.getDisplayedChild() == 0);
				if (!isEnglishMode) {
					// For the other language, the typed text is normalised by formatInput. When
					// that changes it, both forms are passed to the search.
					final String formattedInputText = dictionaryActivity.formatInput(toProcess);
					List<String> words;
					if (toProcess.equals(formattedInputText)) {
						words = dictionaryActivity.getDatabaseAccessor().searchOtherWords(toProcess,
								dictionaryActivity.getNumberOfWordsInSuggestion(),
								dictionaryActivity.isShowAddedWordInWordSuggestion());
					} else {
						words = dictionaryActivity.getDatabaseAccessor().searchOtherWords(toProcess, formattedInputText,
								dictionaryActivity.getNumberOfWordsInSuggestion(),
								dictionaryActivity.isShowAddedWordInWordSuggestion());
					}
					List<String> mappedWords = new ArrayList<String>();
					List<String> actualWords = new ArrayList<String>();
					for (int i = 0; i < words.size(); i++) {
						final String word = words.get(i);
						actualWords.add(word);
						// A suggestion that does not start with the typed text is shown as the
						// typed text plus the rest of the stored word. Example: typed "abc",
						// formatted "ABC", stored "ABCdef" gives "abc" + "def" = "abcdef", and
						// wordMapping records abcdef → ABCdef. A suggestion that already starts
						// with the typed text is shown unchanged.
						final String mappedWord = !word.startsWith(toProcess) ? toProcess
								+ word.substring(formattedInputText.length()) : word;
						mappedWords.add(mappedWord);
						wordMapping.put(mappedWord, word);
					}
					// The display list and the stored-word list go in separately, with the last
					// flag false, unlike the English adapter below. Returning here keeps the
					// English adapter from replacing this one.
					AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(dictionaryActivity, inputField,
							android.R.layout.simple_list_item_1, mappedWords, actualWords, false);
					inputField.setAdapter(autoCompleteAdapter);
					hideAutoCompletePopUp = false;
					return;
				} else {
					dictionaryActivity.getDatabaseAccessor().searchEnglishWords(toProcess,
							dictionaryActivity.getNumberOfWordsInSuggestion(), words,
							dictionaryActivity.isShowAddedWordInWordSuggestion());
				}
			}
			// Reached for empty text, for English suggestions, and for a skipped change made by
			// code; in the first and last cases words is still empty. The flag is lowered so the
			// next edit by the user searches again.
			hideAutoCompletePopUp = false;
			AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(dictionaryActivity, inputField,
					android.R.layout.simple_list_item_1, words, words, true);
			inputField.setAdapter(autoCompleteAdapter);

		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Same actions as setPanelButtonsListeners for the icon panel, except that the study-plan
	 * state is shown by the icon background rather than a label.
	 */
	public final void setPanelImageButtonsListeners() {
		try {
			findViewById(R.id.rl_add_to_studyplan).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Utils.hideKeyboard(getActivity());
						if (customKeyboard != null) {
							customKeyboard.hideCustomKeyboard();
						}
						String toProcessInner = inputField.getText().toString();
						if (toProcessInner.length() > 0) {
							isEnglishMode = isAutoDetectLanguage ? P_ENG.matcher(toProcessInner).find() : (switchViewAnimator
									.getDisplayedChild() == 0);
							dictionaryActivity.onActionPerformed(false);
							addRemoveFromStudyPlan(toProcessInner, true);
						} else {
							addToStudyPlanButton.setBackground(addBookmarkDrawable);
							Utils.showToast(getActivity(), getString(R.string.message_no_text_to_add_to_study_plan),
									Toast.LENGTH_LONG);
						}
						wordMapping.clear();
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});

			findViewById(R.id.rl_pronunce).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Utils.hideKeyboard(getActivity());
						if (customKeyboard != null) {
							customKeyboard.hideCustomKeyboard();
						}
						String data = inputField.getText().toString();
						if (data.length() > 0) {
							isEnglishMode = isAutoDetectLanguage ? P_ENG.matcher(data).find() : (switchViewAnimator
									.getDisplayedChild() == 0);
							if (isEnglishMode) {
								dictionaryActivity.getTtsUtils().speak(data, isEnglishMode);
							} else {
								if (dictionaryActivity.getTtsUtils().isToLanguageTTSAvailable()) {
									dictionaryActivity.getTtsUtils().speak(data, isEnglishMode);
								} else {
									Utils.showToast(
											getActivity(),
											String.format(
													getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device),
													getString(R.string.language_name)), Toast.LENGTH_LONG);
								}
							}
						} else {
							Utils.showToast(getActivity(), getString(R.string.message_no_text_to_pronounce), Toast.LENGTH_LONG);
						}
						wordMapping.clear();
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}
			});

			findViewById(R.id.rl_clear).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (inputField.getText().length() > 0) {
							dictionaryActivity.onActionPerformed(false);
						}
						inputField.setText("");
						process(inputField.getText().toString(), false, false);
						syncKeyboard();
						wordMapping.clear();
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}
			});

			findViewById(R.id.rl_prev).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String p = undoRedoManager.prev();
						// The null check keeps a missing history step from being compared with the
						// field.
						if (p != null && inputField.getText().toString().equalsIgnoreCase(p)) {
							p = undoRedoManager.prev();
						}
						if (p != null) {
							dictionaryActivity.onActionPerformed(false);
							translateAndShow(p, false);
						} else {
							Utils.showToast(getActivity(), getString(R.string.not_found), Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});

			findViewById(R.id.rl_next).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String n = undoRedoManager.next();
						if (n != null && inputField.getText().toString().equalsIgnoreCase(n)) {
							n = undoRedoManager.next();
						}
						if (n != null) {
							dictionaryActivity.onActionPerformed(false);
							translateAndShow(n, false);
						} else {
							Utils.showToast(getActivity(), getString(R.string.not_found), Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}
			});

			findViewById(R.id.rl_translate).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Utils.hideKeyboard(getActivity());
						if (customKeyboard != null) {
							customKeyboard.hideCustomKeyboard();
						}
						String toProcessInner = inputField.getText().toString();
						if (toProcessInner.length() > 0) {
							isEnglishMode = isAutoDetectLanguage ? P_ENG.matcher(toProcessInner).find() : (switchViewAnimator
									.getDisplayedChild() == 0);
							dictionaryActivity.onActionPerformed(true);
							process(toProcessInner, true, true);
						} else {
							addToStudyPlanButton.setBackground(addBookmarkDrawable);
							Utils.showToast(getActivity(), getString(R.string.message_no_text_to_translate), Toast.LENGTH_LONG);
						}
					} catch (Exception e) {
						LogUtils.log(dictionaryActivity, e);
					}
				}
			});
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Picks the classic button background from a fresh read of the theme index. Indexes 14 to 17
	 * have their own drawables and any other index gets the fallback. If the read throws, the
	 * initial value is returned.
	 */
	public int getBackgroudHomeButtons() {
		int ret = R.drawable.button_background_compact_dark1;
		try {
			int backgroundIndex = dictionaryActivity.getBackgroundIndex();
			if (backgroundIndex == 14) {
				ret = R.drawable.button_background_compact_dark1;
			} else if (backgroundIndex == 16) {
				ret = R.drawable.button_background_compact_dark2;
			} else if (backgroundIndex == 15) {
				ret = R.drawable.button_background_compact_light1;
			} else if (backgroundIndex == 17) {
				ret = R.drawable.button_background_compact_light2;
			} else {
				ret = R.drawable.button_background_cerulean;
			}
		} catch (Exception e) {
			Utils.show(e);
		}
		return ret;
	}

	/**
	 * Picks the classic text selector the same way as the background, with 14 and 16 sharing one.
	 * Returns null when loading fails.
	 */
	public ColorStateList getButtonTextSelecter() {
		ColorStateList colorStateList = null;
		try {
			int backgroundIndex = dictionaryActivity.getBackgroundIndex();
			int colorResId = R.drawable.button_text_selector_home_dark1;
			if (backgroundIndex == 14) {
				colorResId = R.drawable.button_text_selector_home_dark1;
			} else if (backgroundIndex == 16) {
				colorResId = R.drawable.button_text_selector_home_dark1;
			} else if (backgroundIndex == 15) {
				colorResId = R.drawable.button_text_selector_home_light1;
			} else if (backgroundIndex == 17) {
				colorResId = R.drawable.button_text_selector_home_light2;
			} else {
				colorResId = R.drawable.button_text_selector_cerulean;
			}
			colorStateList = Utils.getColorStateList(dictionaryActivity, colorResId);
		} catch (Exception e) {
			Utils.show(e);
		}
		return colorStateList;
	}

	/* Common Method */
	public final void handleFontSizeChanged() {
		// Reloads both sizes from the activity, reapplies them with the same English/other split
		// as init, then refreshes the adapter.
		try {
			englishTextSize = dictionaryActivity.getEnglishFontSize();
			otherTextSize = dictionaryActivity.getOtherFontSize();
			inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
			outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize * 1.0f);
			topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize * 1.0f);
			bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
			phoneticsField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
			// scroll to first item
			scrollToFirstItem();

		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}

	}

	/**
	 * Decides whether the language toggle is shown and what its labels say, and reinstalls its
	 * open and close listeners. Auto-detection is on only when the charset is unlike English and
	 * the preference is on (default true). The toggle shows when auto-detection is off, or when
	 * the built-in keyboard is both enabled in preferences and available. isShowViewSwitch1 also
	 * snaps the toggle back to English.
	 */
	public final void handleLanguageButtonVisibility(boolean isShowViewSwitch1) {
		try {
			isBuiltinKeyboardButtonVisible = getSharedPreferences().getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true);
			isAutoDetectLanguage = !dictionaryActivity.isCharsetSimilarToEnglish()
					&& getSharedPreferences().getBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF", true);
			if (!isAutoDetectLanguage
					|| (isBuiltinKeyboardButtonVisible && dictionaryActivity.isBuiltInKeyboardAvailble())) {
				if (isShowViewSwitch1) {
					switchViewAnimator.setDisplayedChild(0);
				}
				tvSwitch1.setTypeface(dictionaryActivity.getRobotoCondensedLightTypeface());
				tvSwitch2.setTypeface(dictionaryActivity.getRobotoCondensedLightTypeface());
				// Labels read "E>X" and "X>E". Some codes use a fixed letter, and the rest take
				// the first letter of packageNameSuffix, so suffix "mr" gives "E>M" and "M>E".
				if ("tl".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>F");
					tvSwitch2.setText("F>E");
				} else if ("es".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>S");
					tvSwitch2.setText("S>E");
				} else if ("el".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>G");
					tvSwitch2.setText("G>E");
				} else if ("ka".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>G");
					tvSwitch2.setText("G>E");
				} else if ("de".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>G");
					tvSwitch2.setText("G>E");
				} else if ("fa".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>P");
					tvSwitch2.setText("P>E");
				} else if ("hy".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>A");
					tvSwitch2.setText("A>E");
				} else if ("sq".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>A");
					tvSwitch2.setText("A>E");
				} else if ("nl".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>D");
					tvSwitch2.setText("D>E");
				} else if ("zh".equals(dictionaryActivity.getLanguageCode())) {
					tvSwitch1.setText("E>C");
					tvSwitch2.setText("C>E");
				} else {
					tvSwitch1.setText("E>" + packageNameSuffix.substring(0, 1).toUpperCase(Locale.ENGLISH));
					tvSwitch2.setText(packageNameSuffix.substring(0, 1).toUpperCase(Locale.ENGLISH) + ">E");
				}
				slidingDrawerContainer.setVisibility(View.VISIBLE);

				final RelativeLayout.LayoutParams tvSwitchLayoutParams = (RelativeLayout.LayoutParams) tvSwitch1
						.getLayoutParams();
				// The margin is captured on the first call only, since a later call may come while
				// the drawer is open and the margin is 0; the listeners restore it on close. Open
				// sets it to 0.
				if (initialLeftMargin < 0) {
					initialLeftMargin = tvSwitchLayoutParams.leftMargin;
				}
				final int INITIAL_LEFT_MARGIN = initialLeftMargin;

				// Closing the toggle reports an action, empties the field, drops the built-in
				// keyboard and restores the label margin. It does none of this while
				// isProcessingClick marks a switch made by code.
				switchViewAnimator.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
						try {
							if (isProcessingClick) {
								return;
							}
							dictionaryActivity.onActionPerformed(false);
							if (inputField.getText().length() > 0) {
								inputField.setText("");
							}
							if (dictionaryActivity.isBuiltInKeyboardAvailble() && isBuiltinKeyboardButtonVisible) {
								isBuiltInKeyboardEnabled = false;
								customKeyboard.unregisterEditText(inputField);
							}
							syncKeyboard();
							// Adjustment
							tvSwitchLayoutParams.leftMargin = INITIAL_LEFT_MARGIN;
							tvSwitch1.setLayoutParams(tvSwitchLayoutParams);
						} catch (Exception e) {
							Utils.show(e);
						}
					}
				});
				// Opening empties the field. If the popup is still enabled it asks which keyboard
				// to use; otherwise it registers the built-in keyboard only when index 1 (the
				// built-in choice) is selected. Without a usable built-in keyboard it just
				// re-syncs, and the label's left margin is 0 while open.
				switchViewAnimator.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
						try {
							if (isProcessingClick) {
								return;
							}
							dictionaryActivity.onActionPerformed(false);
							if (inputField.getText().length() > 0) {
								inputField.setText("");
							}
							if (dictionaryActivity.isBuiltInKeyboardAvailble() && isBuiltinKeyboardButtonVisible) {
								if (dictionaryActivity.isShowBuiltinKeyboardPopup()) {
									showBuiltinKeyboardPopup();
								} else {
									if (dictionaryActivity.getSelectedKeyboardIndex() == 1) {
										isBuiltInKeyboardEnabled = true;
										customKeyboard.registerEditText(inputField);
										syncKeyboard();
									}
								}
							} else {
								syncKeyboard();
							}
							// Adjustment
							tvSwitchLayoutParams.leftMargin = 0;
							tvSwitch1.setLayoutParams(tvSwitchLayoutParams);
						} catch (Exception e) {
							Utils.show(e);
						}
					}
				});

			} else {
				slidingDrawerContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Chooses the keyboard from the field state after taking focus. Non-empty text hides both
	 * keyboards and shows OCR. Empty text with the built-in keyboard enabled and visible shows
	 * that keyboard and hides OCR. Any other case shows the system keyboard, hides the custom one
	 * and shows OCR.
	 */
	public final void syncKeyboard() {
		try {
			inputField.requestFocus();
			if (inputField.getText().length() > 0) {
				Utils.hideKeyboard(getActivity());
				if (customKeyboard == null) {
					return;
				}
				customKeyboard.hideCustomKeyboard();
				dictionaryActivity.showOCR();
				return;
			} else if (isBuiltInKeyboardEnabled && isBuiltinKeyboardButtonVisible) {
				Utils.hideKeyboard(getActivity());
				if (customKeyboard != null) {
					customKeyboard.showCustomKeyboard(inputField);
					dictionaryActivity.hideOCR();
				}
				return;
			} else {
				Utils.showKeyboard(getActivity());
				if (customKeyboard == null) {
					return;
				}
				customKeyboard.hideCustomKeyboard();
				dictionaryActivity.showOCR();
			}
		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Only onTextChanged does any work.
	 */
	public final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				// With auto-search off, the study-plan button is just reset to "add" for the
				// edited text.
				if (isAutoSearchEnable) {
					handleTextChange();
				} else {
					addToStudyPlanButton.setBackground(addBookmarkDrawable);
					addToStudyPlanButtonP.setText(addToStudyPlan);
				}
			} catch (Exception e) {
				LogUtils.log(dictionaryActivity, e);
			}
		}
	};

	/**
	 * Asks which keyboard to use, starting on the stored index (0 phone, 1 built-in). The positive
	 * button applies the choice. The negative button applies it too and turns the popup off for
	 * later drawer openings. With nothing selected, both buttons leave the dialog open and show an
	 * alert. customKeyboard is used without a null test, so this relies on the availability check
	 * made by its caller in the drawer-open listener.
	 */
	public final void showBuiltinKeyboardPopup() {
		try {
			final View contentView = Utils.getView(dictionaryActivity, R.layout.layout_builtin_keyboard_message);
			boolean isLightTheme = dictionaryActivity.isLightTheme();

			contentView.findViewById(R.id.layout_main).setBackground(
					ImageUtils.getTintDrawable(dictionaryActivity, R.drawable.bg_rounded_corners_light,
							isLightTheme ? R.color.alert_background_light : R.color.alert_background_dark));
			TextView messageTextView = contentView.findViewById(R.id.tv_message);
			int textColor = Utils.getCColor(dictionaryActivity,
					isLightTheme ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg);
			messageTextView.setTextColor(textColor);
			final Dialog dialog = Utils.getTransparentDialog(dictionaryActivity, contentView);
			final RadioGroup rgKeyboard = contentView.findViewById(R.id.rg_keyboard);
			final Button positiveButton = contentView.findViewById(R.id.button_positive);
			final Button negativeButton = contentView.findViewById(R.id.button_negative);
			getSharedPreferences().getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true);

			int toggleButtoColorBg = dictionaryActivity.getTintColor();
			final RadioButton rbBuiltin = rgKeyboard.findViewById(R.id.rb_bulitin_kb);
			final RadioButton rbPhone = rgKeyboard.findViewById(R.id.rb_phone_kb);
			rbBuiltin.setTextColor(textColor);
			rbPhone.setTextColor(textColor);
			Utils.setTintColor(rbBuiltin, toggleButtoColorBg);
			Utils.setTintColor(rbPhone, toggleButtoColorBg);
			if (dictionaryActivity.getSelectedKeyboardIndex() == 0) {
				rgKeyboard.check(R.id.rb_phone_kb);
			} else if (dictionaryActivity.getSelectedKeyboardIndex() == 1) {
				rgKeyboard.check(R.id.rb_bulitin_kb);
			}
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int checkedRadioButtonId = rgKeyboard.getCheckedRadioButtonId();
						if (checkedRadioButtonId == R.id.rb_phone_kb || checkedRadioButtonId == R.id.rb_bulitin_kb) {
							if (checkedRadioButtonId == R.id.rb_bulitin_kb) {
								isBuiltInKeyboardEnabled = true;
								customKeyboard.registerEditText(inputField);
								syncKeyboard();
								if (dictionaryActivity.getSelectedKeyboardIndex() != 1) {
									isSelfKeyboudIndexSetting = true;
									dictionaryActivity.setSelectedKeyboardIndex(1);
								}
							}
							if (checkedRadioButtonId == R.id.rb_phone_kb) {
								isBuiltInKeyboardEnabled = false;
								syncKeyboard();

								if (dictionaryActivity.getSelectedKeyboardIndex() != 0) {
									isSelfKeyboudIndexSetting = true;
									dictionaryActivity.setSelectedKeyboardIndex(0);
								}
							}
							dialog.dismiss();
						} else {
							Utils.showAlertMessage(dictionaryActivity, getString(R.string.please_choose_a_keyboard));
						}
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						int checkedRadioButtonId = rgKeyboard.getCheckedRadioButtonId();
						if (checkedRadioButtonId == R.id.rb_phone_kb || checkedRadioButtonId == R.id.rb_bulitin_kb) {
							dictionaryActivity.setShowBuiltinKeyboardPopup(false);
							if (checkedRadioButtonId == R.id.rb_bulitin_kb) {
								isBuiltInKeyboardEnabled = true;
								customKeyboard.registerEditText(inputField);
								syncKeyboard();
								if (dictionaryActivity.getSelectedKeyboardIndex() != 1) {
									isSelfKeyboudIndexSetting = true;
									dictionaryActivity.setSelectedKeyboardIndex(1);
								}
							} else if (checkedRadioButtonId == R.id.rb_phone_kb) {
								isBuiltInKeyboardEnabled = false;
								syncKeyboard();
								if (dictionaryActivity.getSelectedKeyboardIndex() != 0) {
									isSelfKeyboudIndexSetting = true;
									dictionaryActivity.setSelectedKeyboardIndex(0);
								}
							}
							dialog.dismiss();
						} else {
							Utils.showAlertMessage(dictionaryActivity, getString(R.string.please_choose_a_keyboard));
						}
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});
			dialog.show();
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Launches speech recognition through the activity's result helper. Error result codes show an
	 * alert. RESULT_OK puts the recognised text in the field with suggestions suppressed, picks
	 * the direction as the other entry points do, and runs a recorded lookup. Other result codes,
	 * such as a cancel, do nothing.
	 */
	public final void startSpeechToTextActivity() {
		try {
			final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak what you want to translate");
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, "1");
			dictionaryActivity.launchGeneralActivityResult(intent, new ActivityResultListener() {
				@Override
				public void onActivityResult(int resultCode, Intent data) {
					try {
						Utils.show("onSpeechActivityResult");

						String errorMessage;
						switch (resultCode) {
						case RecognizerIntent.RESULT_AUDIO_ERROR:
							errorMessage = "Please check audio settings";
							Utils.showAlertMessage(getActivity(), errorMessage);
							break;
						case RecognizerIntent.RESULT_NETWORK_ERROR:
							errorMessage = "Please check network status";
							Utils.showAlertMessage(getActivity(), errorMessage);
							break;
						case RecognizerIntent.RESULT_SERVER_ERROR:
							errorMessage = "Google Server Error! Please check network status!";
							Utils.showAlertMessage(getActivity(), errorMessage);
							break;
						case RecognizerIntent.RESULT_CLIENT_ERROR:
							errorMessage = "Client Error";
							Utils.showAlertMessage(getActivity(), errorMessage);
							break;
						case RecognizerIntent.RESULT_NO_MATCH:
							errorMessage = "No result match";
							Utils.showAlertMessage(getActivity(), errorMessage);
							break;
						case Activity.RESULT_OK:
							ArrayList<String> voiceInText = data
									.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
							// An empty result list is reported the same way as a no-match error.
							if (voiceInText.size() > 0) {
								String matches = "";
								for (int i = 0; i < voiceInText.size(); i++) {
									if (i == 0) {
										matches = voiceInText.get(i);
									} else {
										matches.concat(" " + voiceInText.get(i));
									}
								}
								hideAutoCompletePopUp = true;
								String toProcessOnSpeeck = Utils.initCap(matches);
								inputField.setText(toProcessOnSpeeck);
								inputField.setSelection(inputField.length());
								isEnglishMode = isAutoDetectLanguage ? P_ENG.matcher(toProcessOnSpeeck).find()
										: (switchViewAnimator.getDisplayedChild() == 0);
								process(inputField.getText().toString(), false, true);
							} else {
								errorMessage = "No result match";
								Utils.showAlertMessage(getActivity(), errorMessage);
							}
							break;
						}
					} catch (Exception e) {
						Utils.show(e);
					}
				}
			});
		} catch (Exception e) {
			LogUtils.log(dictionaryActivity, e);
		}
	}

	/**
	 * Looks up a word whose direction is not known. English-dictionary membership wins, then
	 * other-dictionary membership, then P_ENG: "Hello" found in the English data goes English, and
	 * text in neither dictionary with no ASCII letter goes to the other side. The toggle and field
	 * are updated with isProcessingClick and hideAutoCompletePopUp raised, and the lookup is
	 * recorded only when isAddToHistory is true. Nothing happens before init has created the
	 * field.
	 */
	public final void translateAndShow(String word, boolean isAddToHistory) {
		try {
			isProcessingClick = true;
			if (inputField != null) {
				hideAutoCompletePopUp = true;
				final String trim = word.trim();
				if (dictionaryActivity.getDatabaseAccessor().isEnglishWord(trim)) {
					isEnglishMode = true;
				} else if (dictionaryActivity.getDatabaseAccessor().isOtherWord(trim)) {
					isEnglishMode = false;
				} else {
					isEnglishMode = P_ENG.matcher(trim).find();
				}
				switchViewAnimator.setDisplayedChild(isEnglishMode ? 0 : 1);
				if (isEnglishMode) {
					inputField.setText(Utils.initCap(trim));
				} else {
					inputField.setText(trim);
				}
				inputField.setSelection(inputField.length());
				process(trim, false, isAddToHistory);
			}
			isProcessingClick = false;
		} catch (Exception e) {
			isProcessingClick = false;
			Utils.show(e);
		}
	}
}
