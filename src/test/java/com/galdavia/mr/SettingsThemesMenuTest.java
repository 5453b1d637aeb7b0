package com.galdavia.mr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.preference.PreferenceManager;

import com.zalnotor.viewcontroller.SettingsViewController;
import com.zalnotor.viewcontroller.WDViewController;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** Jobs 2, 20, 21, 28: first run and automatic popups, settings, themes and background, other menu items. */
@RunWith(RobolectricTestRunner.class)
public class SettingsThemesMenuTest {

    /** Utils.restartApp ends with System.exit; the test JVM must survive it. */
    @BeforeClass
    public static void refuseExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    @AfterClass
    public static void allowExit() {
        System.setSecurityManager(null);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    /** The next activity started for the given class, skipping the others. */
    private static Intent started(android.app.Activity activity, String className) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** A later start of the app: the earlier activity is gone, the dialogs seen so far are forgotten. */
    private static ActivityController<DictionaryActivity> restart(ActivityController<DictionaryActivity> previous) {
        previous.pause().stop().destroy();
        AppHost.settle();
        ShadowDialog.reset();
        return AppHost.start();
    }

    @Test
    public void firstRunDialogSavesChoicesThenOnePopupPerStart() {
        ActivityController<DictionaryActivity> controller = AppHost.start();
        DictionaryActivity activity = controller.get();
        Dialog first = ShadowDialog.getLatestDialog();
        CheckBox wordOfTheDay = first.findViewById(R.id.check_box_notify_word_of_the_day);
        assertTrue(wordOfTheDay.isChecked());
        first.findViewById(R.id.rb_no).performClick();
        first.findViewById(R.id.button_positive).performClick();
        AppHost.settle();
        assertFalse(first.isShowing());
        assertTrue(prefs().getBoolean("SHOW_ICON_ON_NOTIF_BAR", false));
        assertFalse(prefs().getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", true));
        assertTrue(prefs().getBoolean("KEY_SHOW_WORD_OF_THE_DAY", false));
        // the theme chooser, once, and nothing else on this start
        Intent themes = started(activity, ThemesActivity.class.getName());
        assertTrue(themes.getBooleanExtra("IS_AUTOMATIC", false));
        assertFalse(prefs().getBoolean("KEY_IS_SHOWEN_AUTO_START_PERMISSION", false));

        // start 2 on a vendor the code doesn't name: no popup at all
        controller = restart(controller);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(started(controller.get(), ThemesActivity.class.getName()));
        assertTrue(prefs().getBoolean("KEY_IS_SHOWEN_AUTO_START_PERMISSION", false));

        // on a vendor the code names, the autostart hint shows (once)
        prefs().edit().putBoolean("KEY_IS_SHOWEN_AUTO_START_PERMISSION", false).commit();
        ShadowBuild.setManufacturer("Xiaomi");
        controller = restart(controller);
        assertEquals(controller.get().getString(R.string.allow_autostart), message(ShadowDialog.getLatestDialog()));

        // start 20: the rating prompt, and only that
        prefs().edit().putInt("KEY_APP_START_COUNTER", 19).putBoolean("KEY_IS_SHOWEN_AUTO_START_PERMISSION", false).commit();
        controller = restart(controller);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(controller.get().getString(R.string.rating_request), message(ShadowDialog.getLatestDialog()));
        assertFalse(prefs().getBoolean("KEY_IS_SHOWEN_AUTO_START_PERMISSION", false));
    }

    /** The top view controller of a tab. */
    private static Object top(DictionaryActivity activity, int tab) {
        return ((com.custom.tab.AbstractTabRootManager) activity.tabRootManagers.get(tab)).getTopViewController();
    }

    @Test
    public void settingsApplyAndReset() {
        DictionaryActivity activity = AppHost.start().get();
        ShadowDialog.getLatestDialog().dismiss();
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_settings));
        AppHost.settle();
        SettingsViewController settings = (SettingsViewController) top(activity, 4);

        float base = activity.getEnglishFontSize();
        settings.englishFontSizePicker.incrementButton.performClick();
        AppHost.settle();
        assertEquals(1.1f, prefs().getFloat("KEY_FONT_FACTOR_ENGLISH", 0), 0.001f);
        assertEquals(base * 1.1f, activity.getEnglishFontSize(), 0.01f);

        settings.spinnerMaxNumberOfWordsInSuggestion.setSelection(4);
        AppHost.settle();
        assertEquals(10, prefs().getInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", 0));
        assertEquals(10, activity.getNumberOfWordsInSuggestion());

        settings.checkBoxAutoSearchOnOff.performClick();
        AppHost.settle();
        assertFalse(((WDViewController) top(activity, 0)).isAutoSearchEnable);

        settings.checkBoxKeepScreenOn.performClick();
        assertFalse(prefs().getBoolean("KEY_KEEP_SCREEN_ON", true));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        settings.buttonWordOfTheDayNotificatioTime1.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(8, prefs().getInt("KEY_WORD_OF_THE_DAY_HOUR", 0));
        assertEquals(30, prefs().getInt("KEY_WORD_OF_THE_DAY_MIN", 0));
        assertEquals("08:30 AM", settings.buttonWordOfTheDayNotificatioTime1.getText().toString());

        // reset database: the user's history goes, the dictionary is rebuilt
        activity.databaseAccessor.addToHistory("1", "water", System.currentTimeMillis(), 100);
        settings.resetDatabase.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        AppHost.settle();
        assertTrue(activity.databaseAccessor.getHistoryWidthWord("add_time DESC").isEmpty());
        assertNotNull(activity.databaseAccessor.getDataFromWord("water", true, true, true, true));
        assertEquals(1, ((ViewAnimator) activity.findViewById(R.id.main_view_flipper)).getDisplayedChild());

        // restore default: the KEY_ settings go, others stay, and the app restarts
        prefs().edit().putBoolean("ENABLE_COPY_SCANNER", false).commit();
        settings.findViewById(R.id.button_restore_default).performClick();
        AppHost.settle();
        assertFalse(prefs().contains("KEY_FONT_FACTOR_ENGLISH"));
        assertFalse(prefs().contains("KEY_WORD_OF_THE_DAY_HOUR"));
        assertFalse(prefs().getBoolean("ENABLE_COPY_SCANNER", true));
        assertNotNull(started(activity, DictionaryActivity.class.getName()));
        assertTrue(activity.isFinishing());
    }
}
