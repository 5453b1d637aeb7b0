/*
 * Drives the dictionary app through Robolectric and checks each user-visible flow against stored
 * preferences, started intents and shown dialogs. AppHost starts activities, selects drawer items,
 * opens tabs, presses dialog buttons and reads the shared preferences. Preferences persist across
 * restarts within a test, so a test writes counters and flags before a restart to reach a given
 * popup. The restart helper tears down the previous controller, settles pending work and clears
 * ShadowDialog's record, so each start's dialogs can be counted on their own. A class-wide
 * security manager turns System.exit into an exception so that restart paths can run inside the
 * test JVM.
 */
package com.galdavia.mr;

import static com.galdavia.mr.AppHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ViewAnimator;

import com.zalnotor.items.Theme;
import com.zalnotor.viewcontroller.SettingsViewController;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Permission;
import java.util.Locale;

import javax.imageio.ImageIO;

/** First run and automatic popups, settings, themes and background, other menu items. */
@RunWith(RobolectricTestRunner.class)
public class SettingsThemesMenuTest {

    /** Utils.restartApp ends with System.exit; the test JVM must survive it. */
    @BeforeClass
    public static void refuseExit() {
        // Installed once before any test. checkPermission is overridden to do nothing, so every
        // other permission check passes and only exit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The exception leaves System.exit instead of halting the JVM, so the test runner
                // keeps going.
                throw new SecurityException("exit " + status);
            }
        });
    }

    @AfterClass
    public static void allowExit() {
        // Removes the manager so that later test classes in the same JVM can exit normally.
        System.setSecurityManager(null);
    }

    /** The next activity started for the given class, skipping the others. */
    private static Intent started(Activity activity, String className) {
        Intent intent;
        // Drains the shadow's queue of started intents in order. Intents for other classes are
        // consumed and lost, so a later call can no longer see them.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Intents that carry only an action and no component, such as choosers, are skipped
            // here too.
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        // Null when the queue ran out without a match, which the tests use to assert that a class
        // was not started.
        return null;
    }

    /** Picks a drawer item, returns the latest dialog (null if none). */
    private static Dialog drawer(DictionaryActivity activity, int id) {
        // Clearing first makes getLatestDialog return null when this item shows no dialog, instead
        // of returning one left from an earlier step.
        ShadowDialog.reset();
        AppHost.select(activity, id);
        return ShadowDialog.getLatestDialog();
    }

    /** A later start of the app: the earlier activity is gone, the dialogs seen so far are forgotten. */
    private static ActivityController<DictionaryActivity> restart(ActivityController<DictionaryActivity> previous) {
        // Full teardown of the old activity. settle then runs the work it queued before the next
        // start reads the preferences.
        previous.pause().stop().destroy();
        AppHost.settle();
        // Reset so that getLatestDialog and getShownDialogs on the new start see only that start's
        // own dialogs.
        ShadowDialog.reset();
        return AppHost.start();
    }

    @Test
    public void firstRunDialogSavesChoicesThenOnePopupPerStart() {
        // On a fresh install the first start shows the first-run dialog, whose word-of-the-day box
        // starts checked.
        ActivityController<DictionaryActivity> controller = AppHost.start();
        DictionaryActivity activity = controller.get();
        Dialog first = ShadowDialog.getLatestDialog();
        CheckBox wordOfTheDay = first.findViewById(R.id.check_box_notify_word_of_the_day);
        assertTrue(wordOfTheDay.isChecked());
        // After picking rb_no and confirming, the preferences hold the notification-bar icon on,
        // the other-apps icon off and word of the day on.
        first.findViewById(R.id.rb_no).performClick();
        first.findViewById(R.id.button_positive).performClick();
        AppHost.settle();
        assertFalse(first.isShowing());
        assertTrue(prefs().getBoolean("SHOW_ICON_ON_NOTIF_BAR", false));
        assertFalse(prefs().getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", true));
        assertTrue(prefs().getBoolean("KEY_SHOW_WORD_OF_THE_DAY", false));
        // the theme chooser, once, and nothing else on this start
        Intent themes = started(activity, ThemesActivity.class.getName());
        // IS_AUTOMATIC true marks the chooser as opened by start-up; the settings button in the
        // theme test sends false.
        assertTrue(themes.getBooleanExtra("IS_AUTOMATIC", false));
        // The autostart flag is still unset after the first start.
        assertFalse(prefs().getBoolean("KEY_IS_SHOWEN_AUTO_START_PERMISSION", false));

        // start 2 on a vendor the code doesn't name: no popup at all
        controller = restart(controller);
        // Null means no dialog at all on this start, because restart cleared the record.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(started(controller.get(), ThemesActivity.class.getName()));
        // The flag is set on this second start even though nothing was shown.
        assertTrue(prefs().getBoolean("KEY_IS_SHOWEN_AUTO_START_PERMISSION", false));

        // on a vendor the code names, the autostart hint shows (once)
        prefs().edit().putBoolean("KEY_IS_SHOWEN_AUTO_START_PERMISSION", false).commit();
        // With the flag cleared again, a manufacturer the code names makes this start show the
        // autostart hint.
        ShadowBuild.setManufacturer("Xiaomi");
        controller = restart(controller);
        assertEquals(controller.get().getString(R.string.allow_autostart), AppHost.alert());

        // start 20: the rating prompt, and only that
        prefs().edit().putInt("KEY_APP_START_COUNTER", 19).putBoolean("KEY_IS_SHOWEN_AUTO_START_PERMISSION", false).commit();
        // A counter of 19 makes this restart the twentieth start. With the autostart flag also
        // cleared, exactly one dialog shows, and it is the rating request rather than the hint.
        controller = restart(controller);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(controller.get().getString(R.string.rating_request), AppHost.alert());
        // The flag stays false: this start neither showed the hint nor recorded it.
        assertFalse(prefs().getBoolean("KEY_IS_SHOWEN_AUTO_START_PERMISSION", false));
    }

    @Test
    public void settingsApplyAndReset() {
        // Registers UK English as available in the shadow text-to-speech engine before the app
        // starts that engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        DictionaryActivity activity = AppHost.start().get();
        // Closes the first-run dialog so that later getLatestDialog calls see only dialogs opened
        // by the steps below.
        ShadowDialog.getLatestDialog().dismiss();
        // the engine starts with its English voices
        AppHost.startSpeech(activity);
        SettingsViewController settings = (SettingsViewController) AppHost.openTab(activity, R.id.nav_settings, 4);

        // One increment takes the English font factor from 1.0 to 1.1, and the activity's size
        // scales by it. For example, a base of 20 becomes 22, within a tolerance of 0.01.
        float base = activity.getEnglishFontSize();
        settings.englishFontSizePicker.incrementButton.performClick();
        AppHost.settle();
        assertEquals(1.1f, prefs().getFloat("KEY_FONT_FACTOR_ENGLISH", 0), 0.001f);
        assertEquals(base * 1.1f, activity.getEnglishFontSize(), 0.01f);

        // Spinner position 4 stands for 10 words; the value is stored in the preferences and
        // applied to the activity.
        settings.spinnerMaxNumberOfWordsInSuggestion.setSelection(4);
        AppHost.settle();
        assertEquals(10, prefs().getInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", 0));
        assertEquals(10, activity.getNumberOfWordsInSuggestion());

        // One click toggles auto search from on to off on the home controller.
        settings.checkBoxAutoSearchOnOff.performClick();
        AppHost.settle();
        assertFalse(AppHost.home(activity).isAutoSearchEnable);

        // Selects the spinner entry at US English's index in the engine's list of English locales.
        // The choice is stored as the locale's three-letter country code, USA.
        int us = activity.getTtsUtils().getEnglishLocales().indexOf(Locale.US);
        settings.spinnerTTSEnglish.setSelection(us);
        AppHost.settle();
        assertEquals("USA", prefs().getString("KEY_FROM_ISO3_COUNTRY", null));
        assertEquals(us, activity.getTtsUtils().getEnglishSelectedLocaleIndex());

        // Unchecking keep-screen-on takes effect at once, without settle: the preference is false
        // and the window's flags no longer carry FLAG_KEEP_SCREEN_ON.
        settings.checkBoxKeepScreenOn.performClick();
        assertFalse(prefs().getBoolean("KEY_KEEP_SCREEN_ON", true));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The first notification-time button opens a time picker. Setting 8:30 and confirming
        // stores the hour and minute separately, and the button shows the time in 12-hour form
        // with AM.
        settings.buttonWordOfTheDayNotificatioTime1.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(8, prefs().getInt("KEY_WORD_OF_THE_DAY_HOUR", 0));
        assertEquals(30, prefs().getInt("KEY_WORD_OF_THE_DAY_MIN", 0));
        assertEquals("08:30 AM", settings.buttonWordOfTheDayNotificatioTime1.getText().toString());

        // reset database: the user's history goes, the dictionary is rebuilt
        activity.databaseAccessor.addToHistory("1", "water", System.currentTimeMillis(), 100);
        // The history row added just before makes the reset observable. Confirming the dialog
        // empties the history, water is still found in the rebuilt dictionary, and the flipper
        // shows child 1, the same child a first start shows.
        settings.resetDatabase.performClick();
        AppHost.press(R.id.button_positive);
        assertTrue(activity.databaseAccessor.getHistoryWidthWord("add_time DESC").isEmpty());
        assertNotNull(activity.databaseAccessor.getDataFromWord("water", true, true, true, true));
        assertEquals(1, ((ViewAnimator) activity.findViewById(R.id.main_view_flipper)).getDisplayedChild());

        // restore default: the KEY_ settings go, others stay, and the app restarts
        prefs().edit().putBoolean("ENABLE_COPY_SCANNER", false).commit();
        // ENABLE_COPY_SCANNER, set to false just before, lacks the KEY_ prefix. It therefore
        // survives the restore while the KEY_ entries are removed. The activity then starts a new
        // DictionaryActivity and finishes itself.
        settings.findViewById(R.id.button_restore_default).performClick();
        AppHost.settle();
        assertFalse(prefs().contains("KEY_FONT_FACTOR_ENGLISH"));
        assertFalse(prefs().contains("KEY_WORD_OF_THE_DAY_HOUR"));
        assertFalse(prefs().getBoolean("ENABLE_COPY_SCANNER", true));
        assertNotNull(started(activity, DictionaryActivity.class.getName()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenThemeAppliesAfterRestartAndGalleryPictureBecomesTheBackground() throws Exception {
        ActivityController<DictionaryActivity> controller = AppHost.start();
        DictionaryActivity activity = controller.get();
        ShadowDialog.getLatestDialog().dismiss();
        ((SettingsViewController) AppHost.openTab(activity, R.id.nav_settings, 4)).buttonBackground.performClick();
        Intent intent = started(activity, ThemesActivity.class.getName());
        assertFalse(intent.getBooleanExtra("IS_AUTOMATIC", true));

        // The captured intent builds the real ThemesActivity, and the test reads its grid
        // adapter's theme list directly.
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class, intent).setup().get();
        ThemesActivity.ThemesAdapter adapter = (ThemesActivity.ThemesAdapter) themes.gridView.getAdapter();
        // Picks the first theme that is not current, so the choice is a real change: if entry 0 is
        // current, entry 1 is used.
        int position = ((Theme) adapter.themes.get(0)).isCurrentTheme() ? 1 : 0;
        int themeId = ((Theme) adapter.themes.get(position)).getThemeID();
        adapter.getView(position, null, themes.gridView).performClick();
        // Confirming stores the theme id under KEY_BACKGROUND_INDEX_20 and starts
        // DictionaryActivity again from the themes screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        assertEquals(themeId, prefs().getInt("KEY_BACKGROUND_INDEX_20", 0));
        assertNotNull(started(themes, DictionaryActivity.class.getName()));

        controller = restart(controller);
        activity = controller.get();
        // After the restart, the new activity reports the stored id as its background index.
        assertEquals(themeId, activity.getBackgroundIndex());

        // a picture from the gallery, answered by the host's picker
        ShadowDialog.getLatestDialog().dismiss();
        ((SettingsViewController) AppHost.openTab(activity, R.id.nav_settings, 4)).buttonBackgroundImage.performClick();
        // open_gallery starts a chooser for a result, which the test then answers itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.open_gallery).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // A 40 by 30 PNG encoded in memory is registered as the content behind the URI, so reading
        // that URI yields real image bytes.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // Delivering RESULT_OK with the URI leaves bg.png in the database directory, sets the
        // background type to 1 and puts a bitmap on the flipper.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
        AppHost.settle();
        assertTrue(activity.getDatabasePath("bg.png").exists());
        assertEquals(1, prefs().getInt("KEY_BACKGROUND_TYPE", 0));
        assertTrue(activity.findViewById(R.id.main_view_flipper).getBackground() instanceof BitmapDrawable);

        activity = restart(controller).get();
        // A width of 40, matching the picture, shows that the chosen image is used again on a new
        // start.
        assertEquals(40, ((BitmapDrawable) activity.findViewById(R.id.main_view_flipper).getBackground()).getBitmap().getWidth());
    }

    @Test
    public void otherMenuAndDrawerItems() {
        // A counter of 1 makes this the second start, which the exit notice at the end relies on.
        // A dialog still shows on this start and is dismissed.
        prefs().edit().putInt("KEY_APP_START_COUNTER", 1).commit();
        DictionaryActivity activity = AppHost.start().get();
        ShadowDialog.getLatestDialog().dismiss();
        // Empties the started-activity queue so that each later getNextStartedActivity returns the
        // intent of the step just taken.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }

        assertNotNull(drawer(activity, R.id.nav_about).findViewById(R.id.tv_message_bottom));
        drawer(activity, R.id.nav_copyright);
        assertTrue(AppHost.alert().startsWith("Copyright (c) SAMPLE-VENDOR"));
        drawer(activity, R.id.nav_disclaimer);
        assertEquals(activity.getString(R.string.disclaimer_text), AppHost.alert());

        // Confirming the mail dialog starts a chooser whose EXTRA_INTENT holds a send intent
        // addressed to the first address.
        drawer(activity, R.id.nav_email_me).findViewById(R.id.button_positive).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.email_address_1), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // onOptionsItemSelected returns true for the FAQ item. The intent opens WebViewActivity,
        // which loads the FAQ page from the assets.
        assertTrue(activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.mi_faq)));
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, faq).setup().get();
        assertEquals("file:///android_asset/faq/mr.htm", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Share also wraps a send intent; its text includes the app's package id.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.mi_share));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.galdavia.mr"));

        // The details-settings item opens the system's app-details page for this package.
        drawer(activity, R.id.nav_details_settings);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.galdavia.mr", details.getDataString());

        drawer(activity, R.id.nav_tts_settings);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        drawer(activity, R.id.nav_autostart_settings);
        // With a manufacturer the code does not name, the autostart item starts nothing. After the
        // manufacturer is set to a named one, it opens that manufacturer's security app.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowBuild.setManufacturer("Xiaomi");
        drawer(activity, R.id.nav_autostart_settings);
        assertEquals("com.miui.securitycenter", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // exit from the second start on: the ad notice first, once, then the app closes
        ShadowDialog.reset();
        // Back on a start after the first shows the ad notice and keeps the activity open.
        // Confirming the notice closes the app without another dialog, so exactly one was shown
        // since the reset.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.ad_confession), AppHost.alert());
        assertFalse(activity.isFinishing());
        AppHost.press(R.id.button_positive);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(activity.isFinishing());
    }
}
