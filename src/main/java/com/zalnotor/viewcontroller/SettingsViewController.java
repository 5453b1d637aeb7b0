/*
 * Builds and runs the settings screen. The constructor inflates R.layout.settings through the
 * superclass, looks up each control, shows the value stored in SharedPreferences or held by the
 * DictionaryActivity, and then attaches a listener. That listener writes each change back and
 * passes it on to the activity. Many listeners also show, hide or flip other controls, which keeps
 * the copy-to-search, notification-bar icon, icon-over-other-apps and word-of-the-day options
 * consistent with each other and with runtime permissions. The activity's showing-settings flag is
 * set in the constructor and cleared in onDestroy. A background image can be taken with the camera
 * or picked from the gallery; each result comes back through an activity-result callback, is
 * decoded to the main container's size and is handed to the activity.
 */
package com.zalnotor.viewcontroller;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalnotor.listeners.ActivityResultListener;
import com.zalnotor.ui.NumberPicker;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.ThemeUtils;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.galdavia.mr.DictionaryActivity;
import com.galdavia.mr.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * All setup runs once, in the constructor. The controls are kept in fields so that later
 * listeners, onSharedPreferenceChanged and the image-result callbacks can reach controls that were
 * created earlier in setup.
 */
public class SettingsViewController extends AbstractViewController{
    /**
     * This is the host activity, cast from getActivity() at the start of the constructor. Almost
     * every listener sends its change through it, so it must be assigned before any listener can
     * fire.
     */
    public DictionaryActivity dictionaryActivity;
    public View containerDetectLanguageOptions;
    /**
     * Uses a 12-hour pattern with an AM/PM marker. Locale.US keeps the marker text fixed whatever
     * the device language is. For example, hour 15 and minute 0 format as "03:00 PM". It is shared
     * by the initial labels and by every time-set callback.
     */
    public static final SimpleDateFormat SDF = new SimpleDateFormat("hh:mm aa", Locale.US);
    public CheckBox checkBoxUseCompactDesign, checkBoxAutoSearchOnOff, checkBoxAutoDetectLanguageOnOff, checkBoxBuiltinKeyboardOnOff, checkBoxIconOnNotificationBarOnOff, checkBoxIconOnOtherApps;
    public CheckBox checkBoxForceDarkBgNightMode;

    public CheckBox checkBoxCopyScannerOnOff, checkBoxShowCopiedTextMeaningInPopup;
    public CheckBox checkBoxWordOfTheDayNotificationOnOff, checkBoxWordOfTheDayNotification1, checkBoxWordOfTheDayNotification2, checkBoxWordOfTheDayNotification3, checkBoxWordOfTheDayNotification4, checkBoxWordOfTheDayNotification5;
    public View containerWordOfTheDayButton;
    public Button buttonWordOfTheDayNotificatioTime1, buttonWordOfTheDayNotificatioTime2, buttonWordOfTheDayNotificatioTime3, buttonWordOfTheDayNotificatioTime4, buttonWordOfTheDayNotificatioTime5;
    public ImageView ivCollapse;
    public SeekBar sbFloatingIconOpacity, sbFloatingIconSize;
    public CheckBox checkBoxAutoFocusOcr, checkBoxEnableOCR, checkBoxKeepScreenOn;
    public View containerDefinationOptions;
    public CheckBox checkBoxShowDef;
    public View containerExampleOptions;
    public CheckBox checkBoxShowExample;
    public View containerPhoneticSymbolOptions;
    public CheckBox  checkBoxShowPhoneticsSymbols, checkBoxShowAntonyms, checkBoxShowAddedWordsInSuggestion, checkBoxEnableLinks, checkBoxShowUnderline, checkBoxUseDefaultFontForOtherLanguage;
    public Button buttonResetKeyboardPref;
    public Spinner spinnerTestOption, spinnerMaxNumHistory, spinnerMaxNumberOfWordsInSuggestion, spinnerFont, spinnerAdPosition, spinnerTTSEnglish, spinnerTTSOther;
    public TextView english_font_label, other_font_label;
    public NumberPicker englishFontSizePicker, otherFontSizePicker;
    public CheckBox checkBoxUseSystemMediaVolumeAsTTSVolume;
    public View containerTTSVolume;
    public SeekBar sbTTSVolume;
    /**
     * The test spinner maps position i to the value (i + 1) * 10, and maps a stored value back
     * with value / 10 - 1. Both only hold while the entries stay 10, 20, ..., 100 in this order.
     */
    public static final String[] NUMBER_OF_TEST_OPTIONS = new String[]{"10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
    /**
     * Each entry is parsed with Integer.parseInt, both to find the current selection and to save a
     * new one. Every entry must therefore be a plain decimal integer.
     */
    public static final String[] MAX_NUMBER_OF_HISTORY_ENTRIES = new String[]{"50", "100", "200", "500", "1000", "2000", "10000"};

    public Button resetDatabase;

    public Button buttonBackgroundImage, buttonBackground;
    /**
     * takePicture sets this before the camera launches. onIFCActivityResult reads it back as the
     * image location when the result Intent carries no data URI of its own.
     */
    public Uri imageUri;

    /**
     * Each view in this list is passed to the activity's setBackgroundResources in the
     * constructor. A new container added to the layout needs its ID added here to get the same
     * background treatment.
     */
    public static final int VIEW_IDS[] = new int[]{
            R.id.cont_0,
            R.id.cont_1,
            R.id.cont_2,
            R.id.cont_3,
            R.id.cont_4,
            R.id.cont_5,
            R.id.cont_6,
            R.id.cont_7,
            R.id.container_ocr_options,
            R.id.container_use_default_font_for_other,
            R.id.cont_8,
            R.id.cont_9,
            R.id.cont_12,
            R.id.cont_13,
            R.id.container_detect_language_options,
            R.id.container_defination_elements,
            R.id.container_example_elements,
            R.id.container_phonetics_symbol_elements,
            R.id.cont_15,
            R.id.cont_16,
            R.id.cont_17,
            R.id.cont_21,
            R.id.cont_22,
            R.id.cont_23,
            R.id.cont_25,
            R.id.cont_26,
            R.id.cont_27,
            R.id.cont_28,
            R.id.cont_29,
            R.id.cont_32,
            R.id.button_background,
            R.id.button_restore_default,
            R.id.button_reset_database,
            R.id.button_background_image,

    };
    /**
     * These views go to setBackgroundResourcesSmallPadding instead of the regular list. A view
     * should appear in only one of the two arrays.
     */
    public static final int VIEW_IDS_SMALL_PADDING[] = new int[]{

            R.id.button_reset_keybord_preference

    };
    /**
     * The whole body is one try block. An exception at any step skips every later step, so
     * controls further down are left with no listener, and the error only reaches Utils.show.
     * Throughout, a control's checked state or selection is set before its listener is attached,
     * so filling in the stored values does not trigger a write-back.
     */
    public SettingsViewController(AbstractTabRootManager parentTabRootManager) {
        super(parentTabRootManager, R.layout.settings);



        try{
            // The cast assumes the host is a DictionaryActivity. Any other host throws
            // ClassCastException here, which the outer catch reports, and nothing below runs.
            dictionaryActivity = (DictionaryActivity)getActivity();
            View settingsContainer =getView();

            // Styling is applied to the inflated view tree before any values are filled in. The
            // same settingsContainer reference is passed to all three styling calls.
            dictionaryActivity.setBackgroundResources(settingsContainer, VIEW_IDS);
            dictionaryActivity.setBackgroundResourcesSmallPadding(settingsContainer, VIEW_IDS_SMALL_PADDING);

            dictionaryActivity.setTextViewCompoundButtonsAndSeekBarTextAndTintColor(settingsContainer);

            // This is paired with setShowingSettings(false) in onDestroy. While this controller
            // exists, the activity reports settings as shown.
            dictionaryActivity.setShowingSettings(true);

            containerDetectLanguageOptions = findViewById(R.id.container_detect_language_options);
            // The detect-language block is shown only when the charset is not similar to English.
            // The same test guards the listener setup further down, so hidden controls get no
            // handlers.
            containerDetectLanguageOptions.setVisibility(dictionaryActivity.isCharsetSimilarToEnglish() ? View.GONE : View.VISIBLE);

            checkBoxUseCompactDesign = findViewById(R.id.check_box_compact_design);
            // The compact-design state comes from the activity rather than from a preference key.
            // Toggling it calls setDesign, and any failure there is reported rather than thrown.
            checkBoxUseCompactDesign.setChecked(dictionaryActivity.isCompact());
            checkBoxUseCompactDesign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {
                        dictionaryActivity.setDesign(checked);
                    }catch (Exception e){
                        Utils.show(e);
                    }
                }
            });

            checkBoxAutoSearchOnOff = findViewById(R.id.check_box_auto_suggestion);
            // A missing key reads as true, so auto search is on until the user turns it off.
            checkBoxAutoSearchOnOff.setChecked(getSharedPreferences().getBoolean("KEY_AUTO_SEARCH_ON_OFF", true));
            checkBoxAutoSearchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {
                        getSharedPreferences().edit().putBoolean("KEY_AUTO_SEARCH_ON_OFF", checked).commit();
                    }catch (Exception e){
                        Utils.show(e);
                    }
                }
            });

            // When the charset is similar to English, checkBoxAutoDetectLanguageOnOff and
            // checkBoxBuiltinKeyboardOnOff are never assigned and stay null.
            if(!dictionaryActivity.isCharsetSimilarToEnglish()) {
                checkBoxAutoDetectLanguageOnOff = findViewById(R.id.check_box_detect_language);
                checkBoxAutoDetectLanguageOnOff.setChecked(getSharedPreferences().getBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF", true));
                checkBoxAutoDetectLanguageOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        try {
                            getSharedPreferences().edit().putBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF", checked).commit();
                            // The built-in keyboard option appears only while detect-language is
                            // on and the activity reports a built-in keyboard. The reference to
                            // checkBoxBuiltinKeyboardOnOff resolves at click time, after the field
                            // is assigned below.
                            checkBoxBuiltinKeyboardOnOff.setVisibility(checked && dictionaryActivity.isBuiltInKeyboardAvailble() ? View.VISIBLE : View.GONE);
                        }catch (Exception e){
                            Utils.show(e);
                        }
                    }
                });

                checkBoxBuiltinKeyboardOnOff = findViewById(R.id.check_box_builtin_keyboard);
                // This applies the same visibility rule as the listener above, using the restored
                // checked state. For example, detect-language off plus keyboard available gives
                // GONE.
                checkBoxBuiltinKeyboardOnOff.setVisibility(checkBoxAutoDetectLanguageOnOff.isChecked() && dictionaryActivity.isBuiltInKeyboardAvailble() ? View.VISIBLE : View.GONE);
                // The listener is attached only when a built-in keyboard exists. Otherwise the box
                // stays hidden and writes nothing.
                if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
                    checkBoxBuiltinKeyboardOnOff.setChecked(getSharedPreferences().getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true));
                    checkBoxBuiltinKeyboardOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                            try {
                                getSharedPreferences().edit().putBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", checked).commit();
                            }catch (Exception e){
                                Utils.show(e);
                            }
                        }
                    });
                }
            }


            checkBoxIconOnNotificationBarOnOff = findViewById(R.id.check_box_show_on_notification_bar);
            // The box shows checked only when notification permission is granted and the stored
            // flag is true (default true). A revoked permission displays unchecked without
            // changing the stored value.
            checkBoxIconOnNotificationBarOnOff.setChecked(Utils.isNotificationGranted(dictionaryActivity) && getSharedPreferences().getBoolean("SHOW_ICON_ON_NOTIF_BAR", true));
            checkBoxIconOnOtherApps  = findViewById(R.id.check_box_show_icon_on_other_apps);
            checkBoxIconOnOtherApps.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS));
            // Three cases: refuse to turn off the last icon copy-to-search depends on, refuse to
            // turn on without notification permission, or otherwise store the change and refresh
            // the clipboard and notification-bar handling.
            checkBoxIconOnNotificationBarOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, final boolean checked) {
                    try {

                        // N_MR1 is API 25, so this guard applies from API 26 up. Turning the
                        // notification icon off while the other-apps icon is off and
                        // copy-to-search is on shows a message. Pressing OK re-checks this box,
                        // which calls the listener again with true.
                        if(!checked && !checkBoxIconOnOtherApps.isChecked() && checkBoxCopyScannerOnOff.isChecked() && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                            Utils.showAlertMessage(getActivity(), getString(R.string.disable_copy_to_serch_first), getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    checkBoxIconOnNotificationBarOnOff.setChecked(true);
                                }
                            });
                        } else  if(checked && !Utils.isNotificationGranted(dictionaryActivity)) {
                            // setChecked(false) calls back into this listener with checked false,
                            // and that nested pass takes whichever branch matches the false state.
                            checkBoxIconOnNotificationBarOnOff.setChecked(false);
                            dictionaryActivity.showPermissionAlert(getString(R.string.notification_permission_is_not_given));
                        } else {

                            // commit writes the value synchronously, so
                            // manageClipboardAndNotificationbar sees the new
                            // SHOW_ICON_ON_NOTIF_BAR when it runs on the next line.
                            getSharedPreferences().edit().putBoolean("SHOW_ICON_ON_NOTIF_BAR", checked).commit();
                            Utils.manageClipboardAndNotificationbar(getActivity());
                        }

                    }catch (Exception e){
                        Utils.show(e);
                    }
                }
            });
            checkBoxIconOnOtherApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {

                        // This mirrors the notification-bar guard. Turning this icon off while the
                        // notification icon is off and copy-to-search is on, on API 26 and up,
                        // shows a message. Here OK unchecks copy-to-search, which then runs that
                        // box's own listener.
                        if(!checked && !checkBoxIconOnNotificationBarOnOff.isChecked() && checkBoxCopyScannerOnOff.isChecked() && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                            Utils.showAlertMessage(getActivity(), getString(R.string.copy_to_search_will_be_disabled), getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    checkBoxCopyScannerOnOff.setChecked(false);
                                }
                            });
                        } else {
                            // The new value is committed before
                            // showOverlayPermissionPopupIfRequired runs, so the activity can read
                            // the current setting while deciding.
                            getSharedPreferences().edit().putBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", checked).commit();
                            dictionaryActivity.showOverlayPermissionPopupIfRequired();
                        }

                    }catch (Exception e){
                        Utils.show(e);
                    }
                }
            });

            checkBoxForceDarkBgNightMode  = findViewById(R.id.check_box_night_mode_force_dark_theme);
            // Defaults to true. The listener commits synchronously and only then calls
            // Utils.restartApp, so the new value is already persisted when that call starts.
            checkBoxForceDarkBgNightMode.setChecked( getSharedPreferences().getBoolean("KEY_FORCE_DARK_NIGHT_MODE", true));
            checkBoxForceDarkBgNightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {
                        getSharedPreferences().edit().putBoolean("KEY_FORCE_DARK_NIGHT_MODE", checked).commit();
                        Utils.restartApp(dictionaryActivity);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            checkBoxCopyScannerOnOff = findViewById(R.id.check_box_copy_scanner);
            checkBoxShowCopiedTextMeaningInPopup = findViewById(R.id.check_box_show_copied_as_popup);
            radioGroupCopyScanner = findViewById(R.id.radio_group_copy_scanner);
            // Copy-to-search defaults to on and the popup option defaults to off. Both are read
            // before the visibility rules below, which depend on the restored state.
            checkBoxCopyScannerOnOff.setChecked(getSharedPreferences().getBoolean("ENABLE_COPY_SCANNER", true));
            checkBoxShowCopiedTextMeaningInPopup.setChecked(getSharedPreferences().getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", false));



            // P is API 28. The word/any-text radio group is shown only on API 28 or lower, and
            // only while copy-to-search is on. From API 29 up it is always hidden.
            radioGroupCopyScanner.setVisibility(Build.VERSION.SDK_INT > Build.VERSION_CODES.P || !checkBoxCopyScannerOnOff.isChecked() ? View.GONE : View.VISIBLE);
            // The popup option is meaningful only while copy-to-search is on, so it follows that
            // box's restored state.
            checkBoxShowCopiedTextMeaningInPopup.setVisibility(checkBoxCopyScannerOnOff.isChecked() ? View.VISIBLE : View.GONE);

            boolean copy_scan_only_on_word = getSharedPreferences().getBoolean("COPY_SCAN_ONLY_ON_WORD", true);
            // The stored flag picks the button: true, which is the default, selects rb_only_word,
            // and false selects rb_any_text. The radio listener below stores the reverse mapping.
            radioGroupCopyScanner.check(copy_scan_only_on_word ? R.id.rb_only_word :  R.id.rb_any_text);


            // The branch depends on the platform. From API 29 an overlay-permission path may be
            // needed; up to API 28 enabling copy-to-search requires one of the two icon options on
            // API 26 to 28.
            checkBoxCopyScannerOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, final boolean checked) {
                    try {

                        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                            // The value is stored at once when no overlay permission screen is
                            // needed, when the notification-bar preference (read from storage, not
                            // from the box) is true, or when the user is turning the feature off.
                            if(!Utils.shouldStartOverlayPermissionActivity(dictionaryActivity) || getSharedPreferences().getBoolean("SHOW_ICON_ON_NOTIF_BAR", true) || !checked){
                                getSharedPreferences().edit().putBoolean("ENABLE_COPY_SCANNER", checked).commit();
                                Utils.manageClipboardAndNotificationbar(getActivity());
                                checkBoxShowCopiedTextMeaningInPopup.setVisibility(checkBoxCopyScannerOnOff.isChecked() ? View.VISIBLE : View.GONE);
                            } else {
                                // Otherwise the user is asked first. OK stores true and then gets
                                // the overlay request shown, and Cancel unchecks the box. That
                                // re-enters this listener with false, which takes the direct path
                                // above and stores false.
                                Utils.showAlertMessage(dictionaryActivity, getString(R.string. request_draw_on_other_app_copy_to_search), getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            getSharedPreferences().edit().putBoolean("ENABLE_COPY_SCANNER", checked).commit();
                                            // If the other-apps box is already checked, the
                                            // activity is asked for the overlay popup directly. If
                                            // not, checking that box runs its listener, which
                                            // stores its preference and itself calls
                                            // showOverlayPermissionPopupIfRequired.
                                            if (checkBoxIconOnOtherApps.isChecked()) {
                                                dictionaryActivity.showOverlayPermissionPopupIfRequired();
                                            } else {
                                                checkBoxIconOnOtherApps.setChecked(true);
                                            }
                                        } catch (Exception e) {
                                            Utils.show(e);
                                        }
                                    }
                                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        checkBoxCopyScannerOnOff.setChecked(false);
                                    }
                                });
                            }
                        } else{
                            // On API 28 and below, enabling on API 26 to 28 while both icon
                            // options are off shows the dependency message. OK unchecks the box,
                            // and the nested false pass takes the else path and stores false.
                            if(checked && !checkBoxIconOnNotificationBarOnOff.isChecked() && !checkBoxIconOnOtherApps.isChecked() && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                                Utils.showAlertMessage(getActivity(), getString(R.string.copy_scanner_dependency), getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        checkBoxCopyScannerOnOff.setChecked(false);
                                    }
                                });
                            } else {
                                getSharedPreferences().edit().putBoolean("ENABLE_COPY_SCANNER", checked).commit();
                                Utils.manageClipboardAndNotificationbar(getActivity());
                                // Only this older-API path changes the radio group's visibility,
                                // which matches the initial rule that hides the group from API 29
                                // up.
                                radioGroupCopyScanner.setVisibility(checked?View.VISIBLE :View.GONE);
                                checkBoxShowCopiedTextMeaningInPopup.setVisibility(checkBoxCopyScannerOnOff.isChecked() ? View.VISIBLE : View.GONE);

                            }

                        }


                    }catch(Exception e){
                        Utils.show(e);
                    }

                }
            });
            checkBoxShowCopiedTextMeaningInPopup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {

                        // Changing the popup option calls restartClipboardAndNotificationbar, not
                        // the manage variant used elsewhere, after committing the new value.
                        getSharedPreferences().edit().putBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", checked).commit();
                        Utils.restartClipboardAndNotificationbar(getActivity());

                    }catch(Exception e){
                        Utils.show(e);
                    }
                }
            });

            radioGroupCopyScanner.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    try{
                        // Only rb_only_word stores true. Any other checked id, including
                        // rb_any_text, stores false.
                        getSharedPreferences().edit().putBoolean("COPY_SCAN_ONLY_ON_WORD", id==R.id.rb_only_word).commit();
                    }catch(Exception e){

                    }
                }
            });


            checkBoxWordOfTheDayNotificationOnOff = findViewById(R.id.check_box_notify_word_of_the_day);
            checkBoxWordOfTheDayNotification1 = findViewById(R.id.check_box_notification_time_1);
            checkBoxWordOfTheDayNotification2 = findViewById(R.id.check_box_notification_time_2);
            checkBoxWordOfTheDayNotification3 = findViewById(R.id.check_box_notification_time_3);
            checkBoxWordOfTheDayNotification4 = findViewById(R.id.check_box_notification_time_4);
            checkBoxWordOfTheDayNotification5 = findViewById(R.id.check_box_notification_time_5);


            // Same rule as the notification-bar box: the box shows checked only when the
            // permission is granted and KEY_SHOW_WORD_OF_THE_DAY is true (default true).
            checkBoxWordOfTheDayNotificationOnOff.setChecked(Utils.isNotificationGranted(dictionaryActivity) && getSharedPreferences().getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true));
            // Slot 1 is enabled by default and slots 2 to 5 are disabled, so a fresh install has
            // one active time.
            checkBoxWordOfTheDayNotification1.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_1_ENABLED", true));
            checkBoxWordOfTheDayNotification2.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_2_ENABLED", false));
            checkBoxWordOfTheDayNotification3.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_3_ENABLED", false));
            checkBoxWordOfTheDayNotification4.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_4_ENABLED", false));
            checkBoxWordOfTheDayNotification5.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_5_ENABLED", false));

            containerWordOfTheDayButton = findViewById(R.id.container_word_of_the_day_button);

            buttonWordOfTheDayNotificatioTime1 = findViewById(R.id.button_set_notification_time_1);
            buttonWordOfTheDayNotificatioTime2 = findViewById(R.id.button_set_notification_time_2);
            buttonWordOfTheDayNotificatioTime3 = findViewById(R.id.button_set_notification_time_3);
            buttonWordOfTheDayNotificatioTime4 = findViewById(R.id.button_set_notification_time_4);
            buttonWordOfTheDayNotificatioTime5 = findViewById(R.id.button_set_notification_time_5);

            // A single Calendar is reused for all five labels. Only the hour and minute are set;
            // the date and seconds keep the current values, and SDF does not print them.
            Calendar calendar = Calendar.getInstance();

            // Slot 1 uses keys without a suffix, and slots 2 to 5 append _2 to _5. Default hours
            // are 11, 15, 9, 21 and 7 with minute 0. For example, slot 4 shows "09:00 PM". Each
            // default is repeated in that slot's click handler and must match.
            calendar.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR", 11));
            calendar.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN", 0));
            buttonWordOfTheDayNotificatioTime1.setText(SDF.format(calendar.getTime()));

            calendar.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_2", 15));
            calendar.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_2", 0));
            buttonWordOfTheDayNotificatioTime2.setText(SDF.format(calendar.getTime()));

            calendar.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_3", 9));
            calendar.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_3", 0));
            buttonWordOfTheDayNotificatioTime3.setText(SDF.format(calendar.getTime()));

            calendar.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_4", 21));
            calendar.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_4", 0));
            buttonWordOfTheDayNotificatioTime4.setText(SDF.format(calendar.getTime()));

            calendar.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_5", 7));
            calendar.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_5", 0));
            buttonWordOfTheDayNotificatioTime5.setText(SDF.format(calendar.getTime()));

            // The time buttons are shown only if the master box ended up checked, which already
            // takes the notification permission into account.
            if(checkBoxWordOfTheDayNotificationOnOff.isChecked()){
                containerWordOfTheDayButton.setVisibility(View.VISIBLE);
            } else {
                containerWordOfTheDayButton.setVisibility(View.GONE);
            }


            // The dialog opens at the stored time, using the same defaults as the label, and false
            // selects 12-hour mode. On confirmation the label is reformatted with SDF, and the
            // hour and minute are saved, each with its own commit.
            buttonWordOfTheDayNotificatioTime1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new TimePickerDialog(dictionaryActivity, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int min) {
                            // A fresh Calendar is used here because the one from setup is only a
                            // local of the constructor. Only its hour and minute matter for the
                            // formatted label.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, min);
                            buttonWordOfTheDayNotificatioTime1.setText(SDF.format(calendar.getTime()));
                            getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR", hour).commit();
                            getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN", min).commit();

                        }
                    }, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR", 11),
                            getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN", 0), false
                    ).show();
                }
            });

            // Slot 2 works like slot 1 but uses the _2 keys and a default of 15:00, shown as
            // "03:00 PM".
            buttonWordOfTheDayNotificatioTime2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new TimePickerDialog(dictionaryActivity, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int min) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, min);
                            buttonWordOfTheDayNotificatioTime2.setText(SDF.format(calendar.getTime()));
                            getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR_2", hour).commit();
                            getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN_2", min).commit();

                        }
                    }, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_2", 15),
                            getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_2", 0), false
                    ).show();
                }
            });


            // Slot 3 uses the _3 keys and a default of 09:00, shown as "09:00 AM".
            buttonWordOfTheDayNotificatioTime3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new TimePickerDialog(dictionaryActivity, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int min) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, min);
                            buttonWordOfTheDayNotificatioTime3.setText(SDF.format(calendar.getTime()));
                            getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR_3", hour).commit();
                            getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN_3", min).commit();

                        }
                    }, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_3", 9),
                            getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_3", 0), false
                    ).show();
                }
            });


            // Slot 4 uses the _4 keys and a default of 21:00, shown as "09:00 PM".
            buttonWordOfTheDayNotificatioTime4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new TimePickerDialog(dictionaryActivity, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int min) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, min);
                            buttonWordOfTheDayNotificatioTime4.setText(SDF.format(calendar.getTime()));
                            getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR_4", hour).commit();
                            getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN_4", min).commit();

                        }
                    }, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_4", 21),
                            getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_4", 0), false
                    ).show();
                }
            });

            // Slot 5 uses the _5 keys and a default of 07:00, shown as "07:00 AM".
            buttonWordOfTheDayNotificatioTime5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new TimePickerDialog(dictionaryActivity, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int min) {
                            Calendar calendar = Calendar. getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, min);
                            buttonWordOfTheDayNotificatioTime5.setText(SDF.format(calendar.getTime()));
                            getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR_5", hour).commit();
                            getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN_5", min).commit();

                        }
                    }, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_5", 7),
                            getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_5", 0), false
                    ).show();
                }
            });




            // Only turning the master switch on checks the notification permission. Every change,
            // on or off, stores the flag together with a new KEY_LAST_WORD_OF_THE_DAY_TIME.
            checkBoxWordOfTheDayNotificationOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean show) {
                    try {

                        if(show){

                            if(Utils.isNotificationGranted(dictionaryActivity)) {
                                containerWordOfTheDayButton.setVisibility(View.VISIBLE);

                                // This runs only after the permission check passed and the time
                                // buttons were revealed.
                                dictionaryActivity. manageAutostartPermission();

                            } else{
                                // Reverting re-enters this listener with false, and that pass
                                // stores false. This outer pass then sets show to false as well,
                                // so both writes agree.
                                checkBoxWordOfTheDayNotificationOnOff.setChecked(false);
                                dictionaryActivity.showPermissionAlert(getString(R.string.notification_permission_is_not_given));
                                containerWordOfTheDayButton.setVisibility(View.GONE);
                                show = false;

                            }

                        }


                        // Both values go into one editor and one commit. The timestamp is
                        // System.currentTimeMillis() at the moment of the change.
                        getSharedPreferences().edit()
                                .putBoolean("KEY_SHOW_WORD_OF_THE_DAY", show)
                                .putLong("KEY_LAST_WORD_OF_THE_DAY_TIME", System.currentTimeMillis())
                                .commit();
                    }catch (Exception e){
                        Utils.show(e);
                    }
                }
            });

            // The per-slot flags are stored as they are. They are independent of the master switch
            // and of each other.
            checkBoxWordOfTheDayNotification1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {
                        getSharedPreferences().edit().putBoolean("KEY_WORD_OF_THE_DAY_1_ENABLED", checked).commit();
                    }catch (Exception e){
                        Utils.show(e);
                    }
                }
            });
            checkBoxWordOfTheDayNotification2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {
                        getSharedPreferences().edit().putBoolean("KEY_WORD_OF_THE_DAY_2_ENABLED", checked).commit();
                    }catch (Exception e){
                        Utils.show(e);
                    }
                }
            });
            checkBoxWordOfTheDayNotification3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {
                        getSharedPreferences().edit().putBoolean("KEY_WORD_OF_THE_DAY_3_ENABLED", checked).commit();
                    }catch (Exception e){
                        Utils.show(e);
                    }
                }
            });
            checkBoxWordOfTheDayNotification4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {
                        getSharedPreferences().edit().putBoolean("KEY_WORD_OF_THE_DAY_4_ENABLED", checked).commit();
                    }catch (Exception e){
                        Utils.show(e);
                    }
                }
            });
            checkBoxWordOfTheDayNotification5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {
                        getSharedPreferences().edit().putBoolean("KEY_WORD_OF_THE_DAY_5_ENABLED", checked).commit();
                    }catch (Exception e){
                        Utils.show(e);
                    }

                }
            });

            ivCollapse = findViewById(R.id.iv_collapse);
            // The preview icon is drawn from the current preferences and the screen density. The
            // seek bars call this again after each saved change, so the preview follows the
            // slider.
            Utils.setIconProperties(ivCollapse, getSharedPreferences(), dictionaryActivity.getResources().getDisplayMetrics().density);
            // Opacity ranges from 10 to 100; the seek bar progress is offset by 10
            sbFloatingIconOpacity = findViewById(R.id.seekbar_floating_icon_opacity);
            // For example, a stored 40 gives progress 30, and progress 90 stores 100. A stored
            // value outside 10 to 100 is clamped when read, so 5 becomes 10 and progress 0.
            sbFloatingIconOpacity.setMax(90);
            int opacity = Math.min(100, Math.max(10, getSharedPreferences().getInt("KEY_FLOATING_ICON_OPACITY", 40)));
            sbFloatingIconOpacity.setProgress((opacity - 10));
            sbFloatingIconOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean isUserInitated) {
                    // Only changes made by the user are saved. Changes made in code through
                    // setProgress arrive with the flag false and are ignored.
                    if(isUserInitated) {
                        try {
                            // The value is committed first because setIconProperties reads it back
                            // from the preferences on the next line.
                            getSharedPreferences().edit().putInt("KEY_FLOATING_ICON_OPACITY", progress + 10).commit();
                            Utils.setIconProperties(ivCollapse, getSharedPreferences(), dictionaryActivity.getResources().getDisplayMetrics().density);
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {


                }
            });

            // Icon size ranges from 50 to 200; the seek bar progress is offset by 50
            sbFloatingIconSize = findViewById(R.id.seekbar_floating_icon_size);
            // For example, the default 100 gives progress 50, and progress 150 stores 200. Stored
            // values are clamped to 50 to 200 first.
            sbFloatingIconSize.setMax(150);
            int iconSize = Math.min(200, Math.max(50, getSharedPreferences().getInt("KEY_FLOATING_ICON_SIZE", 100)));
            sbFloatingIconSize.setProgress((iconSize - 50));
            sbFloatingIconSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean isUserInitated) {
                    if(isUserInitated) {
                        try {
                            getSharedPreferences().edit().putInt("KEY_FLOATING_ICON_SIZE", progress + 50).commit();
                            Utils.setIconProperties(ivCollapse, getSharedPreferences(), dictionaryActivity.getResources().getDisplayMetrics().density);
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {


                }
            });

            checkBoxAutoFocusOcr = findViewById(R.id.check_box_auto_focus_ocr);
            checkBoxEnableOCR = findViewById(R.id.check_box_enable_ocr);
            // This is checked once, during setup. When text recognition is not operational, the
            // OCR block is hidden and its two boxes get no listeners.
            boolean show = Utils.isTextRecognizerOperational(dictionaryActivity);
            if(show) {
                findViewById(R.id.container_ocr_options).setVisibility(View.VISIBLE);
                checkBoxAutoFocusOcr.setChecked(getSharedPreferences().getBoolean("KEY_AUTO_FOCUS_OCR", true));
                checkBoxAutoFocusOcr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        try {
                            getSharedPreferences().edit().putBoolean("KEY_AUTO_FOCUS_OCR", checked).commit();
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                });

                // The enabled state comes from the activity. The listener keeps both
                // KEY_ENABLE_OCR and the activity in step, and shows auto-focus only while OCR is
                // on.
                checkBoxEnableOCR.setChecked(dictionaryActivity.isOCREnabled());
                checkBoxAutoFocusOcr.setVisibility(checkBoxEnableOCR.isChecked() ? View.VISIBLE : View.GONE);

                checkBoxEnableOCR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        try {
                            getSharedPreferences().edit().putBoolean("KEY_ENABLE_OCR", checked).commit();
                            dictionaryActivity.setOCREnabled(checked);
                            checkBoxAutoFocusOcr.setVisibility(checkBoxEnableOCR.isChecked() ? View.VISIBLE : View.GONE);
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                });
            } else{
                findViewById(R.id.container_ocr_options).setVisibility(View.GONE);
            }

            checkBoxKeepScreenOn = findViewById(R.id.check_box_keep_screen_on);
            // The state comes from the activity. A change stores the preference, updates the
            // activity's flag, and then calls keepScreenOn, in that order.
            checkBoxKeepScreenOn.setChecked(dictionaryActivity.isKeepScreenOn());
            checkBoxKeepScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {
                        getSharedPreferences().edit().putBoolean("KEY_KEEP_SCREEN_ON", checked).commit();
                        dictionaryActivity.setKeepScreenOn(checked);
                        dictionaryActivity.keepScreenOn(checked);
                    }catch (Exception e){
                        Utils.show(e);
                    }
                }
            });

            containerDefinationOptions = findViewById(R.id.container_defination_elements);
            // This container is made visible unconditionally, whatever the layout declares. The
            // example and phonetic containers below are treated the same way.
            containerDefinationOptions.setVisibility(View.VISIBLE);
            checkBoxShowDef = ((CheckBox) findViewById(R.id.check_box_show_def));
            checkBoxShowDef.setChecked(getSharedPreferences().getBoolean("KEY_DEF_ON_OFF", true));
            checkBoxShowDef.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {

                        getSharedPreferences().edit().putBoolean("KEY_DEF_ON_OFF", checked).commit();
                        // Storing alone is not enough: setShowDef passes the new value to the
                        // activity at once. The example, phonetics, antonym, suggestion and link
                        // boxes follow the same store-then-notify pattern.
                        dictionaryActivity.setShowDef(checked);

                    }catch(Exception e){
                        Utils.show(e);
                    }
                }
            });

            containerExampleOptions = findViewById(R.id.container_example_elements);
            containerExampleOptions.setVisibility(View.VISIBLE);
            checkBoxShowExample = ((CheckBox) findViewById(R.id.check_box_show_example));
            checkBoxShowExample.setChecked(getSharedPreferences().getBoolean("KEY_EXAMPLE_ON_OFF", true));
            checkBoxShowExample.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {

                        getSharedPreferences().edit().putBoolean("KEY_EXAMPLE_ON_OFF", checked).commit();
                        dictionaryActivity.setShowExample(checked);
                    }catch(Exception e){
                        Utils.show(e);
                    }
                }
            });




            containerPhoneticSymbolOptions = findViewById(R.id.container_phonetics_symbol_elements);
            containerPhoneticSymbolOptions.setVisibility(View.VISIBLE);

            checkBoxShowPhoneticsSymbols = findViewById(R.id.check_box_show_phonetics_symbol);
            checkBoxShowPhoneticsSymbols.setChecked(getSharedPreferences().getBoolean("KEY_PHONETICS_SYMBOL_ON_OFF", true));
            checkBoxShowPhoneticsSymbols.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {
                        getSharedPreferences().edit().putBoolean("KEY_PHONETICS_SYMBOL_ON_OFF", checked).commit();
                        dictionaryActivity.setShowPhoneticsSymbol(checked);
                    }catch (Exception e){
                        Utils.show(e);
                    }
                }
            });

            checkBoxShowAntonyms = findViewById(R.id.check_box_show_antonyms);
            checkBoxShowAntonyms.setChecked(getSharedPreferences().getBoolean("KEY_ANTONYM_ON_OFF", true));
            checkBoxShowAntonyms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {
                        getSharedPreferences().edit().putBoolean("KEY_ANTONYM_ON_OFF", checked).commit();
                        dictionaryActivity.setShowAntonyms(checked);
                    }catch (Exception e){
                        Utils.show(e);
                    }
                }
            });

            checkBoxShowAddedWordsInSuggestion = findViewById(R.id.check_box_show_added_word_in_word_suggestion);
            // When the key is missing, the default is whatever the activity's isWordAdded returns,
            // not a fixed value.
            checkBoxShowAddedWordsInSuggestion.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_ADDED_WORDS_IN_SUGGESTION", dictionaryActivity.isWordAdded()));
            checkBoxShowAddedWordsInSuggestion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {
                        getSharedPreferences().edit().putBoolean("KEY_SHOW_ADDED_WORDS_IN_SUGGESTION", checked).commit();
                        dictionaryActivity.setShowAddedWordInWordSuggestion(checked);
                    }catch (Exception e){
                        Utils.show(e);
                    }
                }
            });

            checkBoxEnableLinks = findViewById(R.id.check_box_enable_link);
            checkBoxEnableLinks.setChecked(getSharedPreferences().getBoolean("KEY_ENABLE_LINKS", true));
            checkBoxEnableLinks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {
                        getSharedPreferences().edit().putBoolean("KEY_ENABLE_LINKS", checked).commit();
                        dictionaryActivity.setEnableLinks(checked);
                        // The underline option is shown only while links are enabled. It is
                        // hidden, not unchecked, so its stored value survives.
                        checkBoxShowUnderline.setVisibility(checked? View.VISIBLE:View.GONE);
                    }catch (Exception e){
                        Utils.show(e);
                    }
                }
            });

            checkBoxShowUnderline = findViewById(R.id.check_box_show_underline);
            checkBoxShowUnderline.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_UNDERLINE", false));
            checkBoxShowUnderline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {
                        getSharedPreferences().edit().putBoolean("KEY_SHOW_UNDERLINE", checked).commit();
                        dictionaryActivity.setShowUnderline(checked);
                    }catch (Exception e){
                        Utils.show(e);
                    }
                }
            });
            // The initial visibility is set here because checkBoxShowUnderline is only assigned
            // after the links listener, so the earlier setup could not set it.
            checkBoxShowUnderline.setVisibility(checkBoxEnableLinks.isChecked()? View.VISIBLE:View.GONE);


            String langCode = dictionaryActivity.getLanguageCode();
            // Only these language codes show the use-default-font option. Supporting another
            // language means adding an equals clause here.
            boolean showDefaultFontCheckBox = langCode.equals("ar") ||
                    langCode.equals("ps") ||
                    langCode.equals("fa") || // Persian
                    langCode.equals("he") ||
                    langCode.equals("hy") || // Armenian
                    langCode.equals("bn") || // Bengali
                    langCode.equals("ta") || // Tamil
                    langCode.equals("te") || // Telugu
                    langCode.equals("kn") || // Kannada
                    langCode.equals("ur") || // Urdu
                    langCode.equals("ka") || // Georgian
                    langCode.equals("th") || // Thai
                    langCode.equals("ne") || // Nepali
                    langCode.equals("pa") || // Punjabi
                    langCode.equals("km") || // Khmer
                    langCode.equals("lo") || // Lao
                    langCode.equals("mr") || // Marathi
                    langCode.equals("hi") || // Hindi
                    langCode.equals("gu") || // Gujarati
                    langCode.equals("my") || // Burmese
                    langCode.equals("ml"); // Malayalam
            if(showDefaultFontCheckBox){
                findViewById(R.id.container_use_default_font_for_other).setVisibility(View.VISIBLE);
                checkBoxUseDefaultFontForOtherLanguage = findViewById(R.id.check_box_use_default_font_for_other);
                // The checked state comes from the activity. The listener stores only the
                // preference and then offers a restart through showFontChangeRestartMessage.
                checkBoxUseDefaultFontForOtherLanguage.setChecked(dictionaryActivity.isUseDefaultFontForOtherLanguage());
                checkBoxUseDefaultFontForOtherLanguage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        try {
                            getSharedPreferences().edit().putBoolean("KEY_USE_DEFAULT_FONT_FOR_OTHER_LANGUAGE", checked).commit();
                            showFontChangeRestartMessage();
                        }catch(Exception e){
                            Utils.show(e);
                        }
                    }
                });


            } else {
                findViewById(R.id.container_use_default_font_for_other).setVisibility(View.GONE);
            }



            resetDatabase = findViewById(R.id.button_reset_database);
            resetDatabase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This only asks for confirmation. The reset itself happens in the dialog's
                    // yes handler.
                    showResetDatabaseMessage();
                }
            });
            findViewById(R.id.button_restore_default).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Every key starting with "KEY_" is removed, plus SHOW_ICON_ON_NOTIF_BAR.
                        // Keys such as ENABLE_COPY_SCANNER, SHOW_MEANING_AS_POPUP_ON_COPY and
                        // COPY_SCAN_ONLY_ON_WORD do not match and survive the reset.
                        Set<String> keySet = getSharedPreferences().getAll().keySet();
                        SharedPreferences.Editor editor = getSharedPreferences().edit();
                        for (String key : keySet) {
                            if (key.startsWith("KEY_") || key.equals("SHOW_ICON_ON_NOTIF_BAR")) {
                                editor.remove(key);
                            }
                        }
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background. Utils.restartApp is called right after.
                        editor.apply();
                        Utils.restartApp(dictionaryActivity);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            buttonBackgroundImage = findViewById(R.id.button_background_image);
            buttonBackgroundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setBackgroundImage();
                }
            });



            buttonResetKeyboardPref = findViewById(R.id.button_reset_keybord_preference);
            // The reset button is shown only when the activity reports a built-in keyboard.
            buttonResetKeyboardPref.setVisibility(dictionaryActivity.isBuiltInKeyboardAvailble() ? View.VISIBLE : View.GONE);
            buttonResetKeyboardPref.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{

                        // Index 2 and the popup flag are passed to the activity as they are.
                        dictionaryActivity.setSelectedKeyboardIndex(2);
                        dictionaryActivity.setShowBuiltinKeyboardPopup(true);
                        // Removing the two keys makes later reads fall back to their default of
                        // true. The boxes are then checked, and if a box actually changes state
                        // its listener commits true again, so shown and stored values agree.
                        SharedPreferences.Editor editor = getSharedPreferences().edit();
                        editor.remove("KEY_AUTO_DETECT_LANGUAGE_ON_OFF");
                        editor.remove("KEY_BUILT_IN_KEYBOARD_ON_OFF");
                        editor.apply();
                        checkBoxAutoDetectLanguageOnOff.setChecked(true);
                        checkBoxBuiltinKeyboardOnOff.setVisibility(checkBoxAutoDetectLanguageOnOff.isChecked() && dictionaryActivity.isBuiltInKeyboardAvailble() ? View.VISIBLE : View.GONE);
                        checkBoxBuiltinKeyboardOnOff.setChecked(true);
                        Utils.showToast(dictionaryActivity, getString(R.string.has_been_reset_successfully), Toast.LENGTH_SHORT);
                    }catch(Exception e){
                        Utils.show(e);
                    }
                }
            });


            buttonBackground = findViewById(R.id.button_background);
            buttonBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This hands off to the activity's theme settings. Nothing is read or stored
                    // here.
                    dictionaryActivity.showThemeSettings(true, false);
                }
            });


            spinnerTestOption = findViewById(R.id.number_of_question_in_test);
            spinnerMaxNumHistory = findViewById(R.id.spinner_max_number_of_entry_in_history);
            spinnerAdPosition = findViewById(R.id.spinner_ad_position);
            spinnerMaxNumberOfWordsInSuggestion = findViewById(R.id.spinner_max_number_of_words_in_suggestion);
            spinnerFont = findViewById(R.id.spinner_font);
            spinnerTTSEnglish = findViewById(R.id.spinner_tts_english);
            spinnerTTSOther = findViewById(R.id.spinner_tts_other);

            ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, NUMBER_OF_TEST_OPTIONS);
            int numQuestionsInTest = getSharedPreferences().getInt("KEY_NUMBER_OF_QUESTIONS_IN_TEST", 20);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerTestOption.setAdapter(adapter);
            // The index is derived from the stored count: the default 20 gives 20 / 10 - 1 = 1,
            // the "20" entry. On selection, position 4 stores (4 + 1) * 10 = 50.
            spinnerTestOption.setSelection((numQuestionsInTest / 10) - 1);
            spinnerTestOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        getSharedPreferences().edit().putInt("KEY_NUMBER_OF_QUESTIONS_IN_TEST", (position + 1) * 10).commit();
                    }catch (Exception e){
                        Utils.show(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // A linear search finds the entry equal to the activity's current maximum. With no
            // match the index stays -1 and falls back to 0, which is "50".
            int maxNumberOfEntries = dictionaryActivity.getMaximimNumberOfHistoryEntries();
            int selectedIndex = -1;
            try{
                for(int i=0; i<MAX_NUMBER_OF_HISTORY_ENTRIES.length; i++){
                    if(Integer.parseInt(MAX_NUMBER_OF_HISTORY_ENTRIES[i])==maxNumberOfEntries) {
                        selectedIndex = i;
                        break;
                    }
                }
            }catch (Exception e){
                Utils.show(e);
            }
            if(selectedIndex == -1){
                selectedIndex = 0;
            }

            ArrayAdapter<String> adapterHistory = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, MAX_NUMBER_OF_HISTORY_ENTRIES);

            adapterHistory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerMaxNumHistory.setAdapter(adapterHistory);
            spinnerMaxNumHistory.setSelection(selectedIndex);
            spinnerMaxNumHistory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // The new maximum goes straight to the activity setter. This block writes
                        // no preference key.
                        dictionaryActivity.setMaximimNumberOfHistoryEntries(Integer.parseInt(MAX_NUMBER_OF_HISTORY_ENTRIES[position]));
                    }catch (Exception e){
                        Utils.show(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            int maximumNumberOfSuggestioValue = getSharedPreferences().getInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", 5);
            // Index and value are converted through the two Utils converters. The stored default
            // is 5 words.
            spinnerMaxNumberOfWordsInSuggestion.setSelection(Utils.maximumNumberOfSuggestioValueToIndexConverter(maximumNumberOfSuggestioValue));
            spinnerMaxNumberOfWordsInSuggestion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        int v = Utils.maximumNumberOfSuggestioIndexToValueConverter(position);
                        getSharedPreferences().edit().putInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", v).commit();
                        dictionaryActivity.setNumberOfWordsInSuggestion(v);
                    }catch (Exception e){
                        Utils.show(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            // The order of this array fixes the meaning of KEY_APP_FONT: the stored value is the
            // position. The default 3 selects roboto_light. Reordering the array changes which
            // font existing users get.
            String[] fontNames = new String[]{getString(R.string.century_gothic), getString(R.string.default_font), getString(R.string.roboto_con_light), getString(R.string.roboto_light), getString(R.string.roboto_regular)};
            ArrayAdapter<String> adapterFont = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, fontNames);

            adapterFont.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerFont.setAdapter(adapterFont);
            selectedIndex = getSharedPreferences().getInt("KEY_APP_FONT", 3);
            spinnerFont.setSelection(selectedIndex);
            spinnerFont.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // A Spinner can report a selection set in code through onItemSelected.
                        // Comparing against the stored index means such a call, or picking the
                        // current font again, writes nothing and does not call restartApp.
                        int lastIndex = getSharedPreferences().getInt("KEY_APP_FONT", 3);
                        if (lastIndex != position) {
                            getSharedPreferences().edit().putInt("KEY_APP_FONT", position).commit();
                            Utils.restartApp(dictionaryActivity);
                        }
                    }catch (Exception e){
                        Utils.show(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            english_font_label = findViewById(R.id.english_font_label);
            // Both labels use the same format string. One is filled with "English" and the other
            // with the language_name resource.
            english_font_label.setText(String.format(getString(R.string.message_font_size), "English"));
            other_font_label = findViewById(R.id.other_font_label);
            other_font_label.setText(String.format(getString(R.string.message_font_size), getString( R.string.language_name)));
            // Sixteen labels match the sixteen picker values from 5 to 20, pairing 5 with "50", 10
            // with "100" and 20 with "200".
            String[] fontSizeOptions = new String[]{"50", "60", "70", "80", "90", "100", "110", "120", "130", "140", "150", "160", "170", "180", "190", "200"};
            englishFontSizePicker = findViewById(R.id.english_font_size);
            otherFontSizePicker = findViewById(R.id.other_font_size);
            englishFontSizePicker.setRange(5, 20, fontSizeOptions);
            otherFontSizePicker.setRange(5, 20, fontSizeOptions);
            // The stored factor times 10, truncated to an int, gives the picker value: 1.0 gives
            // 10, 1.5 gives 15, and 1.25 becomes 12.
            englishFontSizePicker.setCurrent((int)(10*getSharedPreferences().getFloat("KEY_FONT_FACTOR_ENGLISH", 1.0f)));
            otherFontSizePicker.setCurrent((int)(10*getSharedPreferences().getFloat("KEY_FONT_FACTOR_BENGALI", 1.0f)));
            int bgRes = ThemeUtils.getBackgroundRes(dictionaryActivity, getSharedPreferences());
            int bgColor = dictionaryActivity.getResources().getColor(bgRes);
            englishFontSizePicker.setBackgroundColor(bgColor);
            otherFontSizePicker.setBackgroundColor(bgColor);

            englishFontSizePicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
                @Override
                public void onChanged(NumberPicker picker, int oldVal, int newVal) {
                    try{
                        // The picker value is stored as a factor: 15 becomes 1.5. Only the new
                        // value newVal is used.
                        getSharedPreferences().edit().putFloat("KEY_FONT_FACTOR_ENGLISH", (newVal/10.0f)).commit();
                    }catch(Exception e){
                        Utils.show(e);
                    }
                }
            });
            otherFontSizePicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
                @Override
                public void onChanged(NumberPicker picker, int oldVal, int newVal) {
                    try{
                        // The other-language factor is stored under KEY_FONT_FACTOR_BENGALI
                        // whatever the language is. For example, 8 stores 0.8.
                        getSharedPreferences().edit().putFloat("KEY_FONT_FACTOR_BENGALI", (newVal/10.0f)).commit();
                    }catch(Exception e){
                        Utils.show(e);
                    }
                }
            });
            // The spinner is used only when there is more than one English locale. Its labels are
            // the locales' display countries in list order, so a spinner position is also the
            // index passed to setEnglishLocaleIndex.
            List<Locale> englishLocales = dictionaryActivity.getTtsUtils().getEnglishLocales();
            if(englishLocales.size() > 1){
                String[] localeNames = new String[englishLocales.size()];
                for(int i=0; i<englishLocales.size(); i++)
                    localeNames[i] = englishLocales.get(i).getDisplayCountry();
                ArrayAdapter<String> localeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, localeNames);

                localeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinnerTTSEnglish.setAdapter(localeAdapter);
                spinnerTTSEnglish.setSelection(dictionaryActivity.getTtsUtils().getEnglishSelectedLocaleIndex());
                spinnerTTSEnglish.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        try {
                            dictionaryActivity.getTtsUtils().setEnglishLocaleIndex(position);
                        }catch (Exception e){
                            Utils.show(e);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // cont_27 wraps the English voice spinner. It is hidden when there are zero or one
                // English locales.
                findViewById(R.id.cont_27).setVisibility(View.VISIBLE);
            } else{
                findViewById(R.id.cont_27).setVisibility(View.GONE);
            }


            List<Locale> otherLocales = dictionaryActivity.getTtsUtils().getOtherLocales();
            // Same rule for the other language: there must be more than one locale, positions
            // match the list order, and cont_28 is shown or hidden to match.
            if(otherLocales.size() > 1){
                String[] localeNames = new String[otherLocales.size()];
                for(int i=0; i<otherLocales.size(); i++)
                    localeNames[i] = otherLocales.get(i).getDisplayCountry();
                ArrayAdapter<String> localeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, localeNames);

                localeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinnerTTSOther.setAdapter(localeAdapter);
                spinnerTTSOther.setSelection(dictionaryActivity.getTtsUtils().getOtherSelectedLocaleIndex());
                spinnerTTSOther.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        try {
                            dictionaryActivity.getTtsUtils().setOtherLocaleIndex(position);
                        }catch (Exception e){
                            Utils.show(e);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                findViewById(R.id.cont_28).setVisibility(View.VISIBLE);
            } else{
                findViewById(R.id.cont_28).setVisibility(View.GONE);
            }
            checkBoxUseSystemMediaVolumeAsTTSVolume = findViewById(R.id.use_system_media_volume_as_tts_volume);
            containerTTSVolume = findViewById(R.id.container_tts_volume);
            // Defaults to true. While checked, the separate TTS volume slider container is hidden;
            // unchecking shows it.
            checkBoxUseSystemMediaVolumeAsTTSVolume.setChecked(getSharedPreferences().getBoolean("KEY_MEIDA_VOLUME_AS_TTS", true));
            containerTTSVolume.setVisibility(checkBoxUseSystemMediaVolumeAsTTSVolume.isChecked() ? View.GONE: View.VISIBLE);
            checkBoxUseSystemMediaVolumeAsTTSVolume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    try {
                        getSharedPreferences().edit().putBoolean("KEY_MEIDA_VOLUME_AS_TTS", checked).commit();
                        containerTTSVolume.setVisibility(checked ? View.GONE: View.VISIBLE);
                    }catch (Exception e){
                        Utils.show(e);
                    }
                }
            });
            // The ad-position row, cont_32, is hidden once Utils.isPurchased reports a purchase.
            findViewById(R.id.cont_32).setVisibility(Utils.isPurchased(getSharedPreferences()) ? View.GONE : View.VISIBLE);
            // 0: default position, 1: banner at the bottom, 2: banner not at the bottom
            int pos = 0;
            // contains tells a missing key, which is position 0, apart from a stored false, which
            // is position 2.
            if(getSharedPreferences().contains("KEY_BANNER_AD_AT_BOTTOM")){
                pos = getSharedPreferences().getBoolean("KEY_BANNER_AD_AT_BOTTOM", false) ? 1 : 2;
            }
            spinnerAdPosition.setSelection(pos);
            // The initial position is captured in adPosition. Only a different selection acts: 0
            // removes the key, 1 stores true and 2 stores false, followed by restartApp.
            final int adPosition = pos;
            spinnerAdPosition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        if(position != adPosition){
                            if(position == 0){
                                getSharedPreferences().edit().remove("KEY_BANNER_AD_AT_BOTTOM").apply();
                            } else {
                                getSharedPreferences().edit().putBoolean("KEY_BANNER_AD_AT_BOTTOM", position==1).commit();
                            }
                            Utils.restartApp(dictionaryActivity);

                        }
                    }catch(Exception e){
                        Utils.show(e);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            sbTTSVolume =  findViewById(R.id.seekbar_tts_volume);
            sbTTSVolume.setMax(100);
            // The stored volume is clamped to 0 to 100 (default 50) and used as the progress
            // directly, with no offset. For example, 120 becomes 100.
            int prog = Math.min(100, Math.max(0, getSharedPreferences().getInt("KEY_TTS_VOLUME", 50)));
            sbTTSVolume.setProgress(prog);
            sbTTSVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean isUserInitated) {
                    if(isUserInitated) {
                        try {
                            // As with the icon sliders, only user drags are saved. The value
                            // stored is the raw progress.
                            getSharedPreferences().edit().putInt("KEY_TTS_VOLUME", progress).commit();
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }


                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {


                }
            });
        }catch (Exception e){
            Utils.show(e);
        }
    }


    /**
     * This is the copy-to-search mode group, word only or any text. It is assigned in the
     * constructor and driven by the copy-to-search listener.
     */
    public RadioGroup radioGroupCopyScanner;

    /**
     * The controller returns to the activity's home view and returns true to mark the back press
     * as handled.
     */
    @Override
    public boolean onBackPressed() {

        dictionaryActivity.showHome();
        return true;
    }

    @Override
    public void onDestroy() {
        // This clears the flag set in the constructor before the superclass teardown runs.
        dictionaryActivity.setShowingSettings(false);
        super.onDestroy();
    }



    /**
     * Only the yes handler acts, by calling resetDatabase on the activity. The no handler is
     * empty.
     */
    public final void showResetDatabaseMessage(){

        Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_reset_database),
                getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dictionaryActivity.resetDatabase();

                    }
                },
                getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }

        );
    }

    /**
     * By the time this runs, the caller has already committed the new preference. Choosing no
     * therefore keeps the stored change and only skips restartApp.
     */
    public final void showFontChangeRestartMessage(){

        Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_font_effect),
                getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       Utils.restartApp(dictionaryActivity);

                    }
                },
                getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }

        );
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // The soft keyboard is hidden every time the screen resumes, and any failure is only
            // reported.
            Utils.hideKeyboard(getActivity());
        }catch(Exception e){
            Utils.show(e);
        }
    }
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        try {

            // This keeps the other-apps box in step when its preference changes. setChecked calls
            // that box's listener only if the shown state actually differs.
            if ("KEY_SHOW_ICON_ON_OTHER_APPS".equals(key)) {
                checkBoxIconOnOtherApps.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS));
            }
        }catch(Exception e){
            Utils.show(e);
        }
    }


    public final void pickFromGallery(){
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);  //Pick an item from the data
            dictionaryActivity.launchGeneralActivityResult(Intent.createChooser(intent, getString(R.string.choose_image)), new ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    try {
                        Utils.show("onIFGActivityResult");
                        // The gallery result is routed to onIFGActivityResult. Exceptions are
                        // reported rather than passed back to the activity.
                        onIFGActivityResult(resultCode, data);
                    } catch (Exception e) {

                        Utils.show(e);

                    }
                }
            });
        }catch(Exception e){
            Utils.show(e);
        }
    }






    /**
     * This shows a full-window chooser dialog with camera, gallery and cancel buttons. Each button
     * dismisses the dialog before starting its action.
     */
    public final void setBackgroundImage(){
        try{
            final Dialog dialog = new Dialog(dictionaryActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // R is API 30. The fullscreen flags are added only below it.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                dialog.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
            View v = LayoutInflater.from(dictionaryActivity).inflate(R.layout.image_input_options, null);
            dialog.setContentView(v );
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // A transparent window background leaves the look of the dialog entirely to the
            // inflated layout.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            Button startCameraBtn = dialog.findViewById(R.id.start_camera);

            startCameraBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {

                    dialog.dismiss();
                    takePicture();
                }
            });
            Button openGallery = dialog.findViewById(R.id.open_gallery);
            openGallery.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss();
                    pickFromGallery();
                }
            });
            Button cancel = dialog.findViewById(R.id.cancel_button);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }catch(Exception e){
            Utils.show(e);
        }

    }


    public final void takePicture() {
        try{
            // open the generic Open Image Capture Camera
            ContentValues values = new ContentValues();
            // Inserting a MediaStore row produces a content URI before capture. That URI is passed
            // as EXTRA_OUTPUT and kept in imageUri for the result handler.
            values.put(MediaStore.Images.Media.TITLE, "captured") ;
            values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.capture_image));
            imageUri = dictionaryActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);




            // The camera launch goes through the activity's camera launcher. The result is routed
            // to onIFCActivityResult.
            dictionaryActivity.launchCameraActivityResult(takePictureIntent, new ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    try {
                        Utils.show("onIFCActivityResult");
                        onIFCActivityResult(resultCode, data);
                    } catch (Exception e) {

                        Utils.show(e);

                    }
                }
            });

        }catch (Exception e) {
            Utils.show(e);
        }
    }


    public final void onIFCActivityResult(int resultCode, Intent data){

        // Results other than RESULT_OK are ignored. Nothing is decoded and the background stays as
        // it was.
        if(resultCode == Activity.RESULT_OK) {


            try {

                Uri uri = imageUri;
                // A data URI in the result Intent is used when present; otherwise the URI created
                // before capture is used.
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                }
                File imageFile = ImageUtils.convertImageUriToFile(uri, dictionaryActivity.getApplicationContext());

                // The image is decoded using the main container's width and height, then passed to
                // the activity as the new background.
                Bitmap docBitmap = ImageUtils.decodeFile(imageFile, dictionaryActivity.getMainContainerWidth(), dictionaryActivity.getMainContainerHeight());
                dictionaryActivity.setBackgroundImage(docBitmap);
            } catch (Exception e) {

                // Reporting is wrapped in its own try, so a failure while reporting is reported
                // once more instead of escaping.
                try {
                    Utils.show(e);

                } catch (Exception ee) {
                    Utils.show(ee);
                }

            }
        }
    }


    public final void onIFGActivityResult(int resultCode, Intent data){

        if(resultCode == Activity.RESULT_OK) {


            try {
                // This uses the URI chosen in the gallery. A result with no data throws here,
                // which the outer catch reports.
                InputStream input=dictionaryActivity.getContentResolver().openInputStream(data.getData());

                // The stream is copied to "temp.png" in the activity's databases directory. The
                // directory is created first if it does not exist yet.
                File tempFile = dictionaryActivity.getDatabasePath("temp.png");
                File dir = tempFile.getParentFile();
                if(!dir.exists()) dir.mkdirs();



                // Both streams are closed when the copy ends, also when it fails.
                try (input; OutputStream out = new FileOutputStream(tempFile)) {
                    byte[] buff = new byte[2048];
                    int read=-1;
                    // Each read returns the number of bytes filled, or -1 at end of stream.
                    // Writing exactly that count keeps the final partial block from being padded:
                    // a 5000-byte image is written as 2048, 2048 and 904 bytes.
                    while((read=input.read(buff))!=-1)
                    {

                        out.write(buff, 0, read);
                    }
                }




                Bitmap docBitmap = ImageUtils.decodeFile(tempFile,  dictionaryActivity.getMainContainerWidth(), dictionaryActivity.getMainContainerHeight());
                dictionaryActivity.setBackgroundImage(docBitmap);
                // The temporary copy is deleted once the decoded bitmap has been handed to the
                // activity.
                tempFile.delete();

            } catch (Exception e) {

                try {
                    Utils.show(e);
                    // Besides Utils.show, the exception text is shown to the user in a long toast.
                    Toast.makeText(dictionaryActivity.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                } catch (Exception ee) {
                    Utils.show(ee);
                }

            }
        }
    }
}
