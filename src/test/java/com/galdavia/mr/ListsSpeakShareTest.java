/*
 * Exercises the study plan on tab 1, the history on tab 2, the speak, share and copy buttons, and
 * the tab framework that pushes lists onto a tab and pops them with back. Data comes from searches
 * or the add button on tab 0, whose WDViewController AppHost.top returns. A list is opened by an
 * order button on the menu controller at the top of the tab. Rows are read by binding them through
 * the adapter's getView rather than from laid-out views. Shared text is read from the
 * ACTION_CHOOSER intent the activity starts, and confirmation dialogs are answered through
 * AppHost.press.
 */
package com.galdavia.mr;

import static com.galdavia.mr.AppHost.alert;
import static com.galdavia.mr.AppHost.press;
import static com.galdavia.mr.AppHost.search;
import static com.galdavia.mr.AppHost.select;
import static com.galdavia.mr.AppHost.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.zalnotor.viewcontroller.FavoritesMenuViewController;
import com.zalnotor.viewcontroller.HistoryMenuViewController;
import com.zalnotor.viewcontroller.HistoryOtherViewController;
import com.zalnotor.viewcontroller.HistoryViewController;
import com.zalnotor.viewcontroller.StudyPlanOtherViewController;
import com.zalnotor.viewcontroller.StudyPlanViewController;
import com.zalnotor.viewcontroller.WDViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/** Study plan, history, speak, share and copy, with the tab framework they run in. */
@RunWith(RobolectricTestRunner.class)
public class ListsSpeakShareTest {

    @Test
    public void studyPlanAddRemoveListShareOpenAndDelete() {
        DictionaryActivity a = AppHost.start().get();
        WDViewController wd = (WDViewController) top(a, 0);
        Button add = wd.findViewById(R.id.button_add_to_studyplan);
        // Five presses: "house" twice toggles it back out, and "पाणी" goes into the other study
        // plan. Because the last word is in the plan, the button ends up labelled with the remove
        // string.
        for (String w : new String[]{"water", "book", "house", "house", "पाणी"}) {
            wd.inputField.setText(w);
            add.performClick();
            AppHost.settle();
        }
        // the second press on "house" took it out again
        assertEquals(a.getString(R.string.remove_from_study_plan), add.getText().toString());
        assertFalse(a.databaseAccessor.isInStudyPlan("house"));
        assertTrue(a.databaseAccessor.isInStudyPlanOther("पाणी"));
        assertTrue(a.databaseAccessor.isInStudyPlan("book"));

        // tab 1 from the toolbar menu, the English list A-Z
        a.onOptionsItemSelected(menuItem(a, R.id.mi_favorites));
        // The toolbar item shows child 1 of the tab flipper, and the top controller there is the
        // menu, not a list yet.
        assertEquals(1, ((ViewAnimator) a.findViewById(R.id.tab_content)).getDisplayedChild());
        assertTrue(top(a, 1) instanceof FavoritesMenuViewController);
        // The alphabetical button pushes a StudyPlanViewController onto tab 1, so top now returns
        // the list. With "house" removed it holds "book" then "water".
        top(a, 1).findViewById(R.id.button_study_plan_order_by_alphabetical).performClick();
        AppHost.settle();
        StudyPlanViewController list = (StudyPlanViewController) top(a, 1);
        assertEquals("book", text(row(list.listView, 0), R.id.english_word));
        assertEquals("water", text(row(list.listView, 1), R.id.english_word));

        // share one selected row
        ((CheckBox) row(list.listView, 1).findViewById(R.id.check_box)).setChecked(true);
        list.findViewById(R.id.button_share).performClick();
        // Only the checked row is shared, so the chooser text begins with "water:".
        assertTrue(sharedText(a).startsWith("water:"));

        // opening a row looks the word up on tab 0
        row(list.listView, 0).performClick();
        AppHost.settle();
        assertEquals(0, a.getCurrentTab());
        assertEquals("Book", wd.inputField.getText().toString());
        // Back on tab 0, the add button reads remove because "book" is in the plan. Pressing it
        // below removes it.
        assertEquals(a.getString(R.string.remove_from_study_plan), add.getText().toString());
        // removing it here reaches the list on tab 1 (a broadcast), which reloads when shown again
        add.performClick();
        AppHost.settle();
        // Tab 1 is selected from the drawer. The list is the same instance, and after the
        // broadcast it reloads to one row, "water".
        select(a, R.id.nav_favorite);
        assertSame(list, top(a, 1));
        assertEquals(1, list.listView.getAdapter().getCount());

        // select all, delete, the empty message closes the list
        list.checkBoxAll.setChecked(true);
        list.findViewById(R.id.button_delete).performClick();
        press(R.id.button_positive);
        AppHost.settle();
        assertEquals(0, a.databaseAccessor.getStudyPlanWidthWord("word ASC").size());
        assertEquals(a.getString(R.string.message_no_data_in_studyplan), alert());
        press(R.id.button_positive);
        assertTrue(top(a, 1) instanceof FavoritesMenuViewController);

        // the Marathi list by time
        top(a, 1).findViewById(R.id.button_study_plan_other_order_by_time).performClick();
        AppHost.settle();
        // The Marathi list by time shows "पाणी" with its English word "water" in the same row.
        View other = row(((StudyPlanOtherViewController) top(a, 1)).listView, 0);
        assertEquals("पाणी", text(other, R.id.trans_word));
        assertEquals("water", text(other, R.id.english_word));
    }

    @Test
    public void historyListsReloadShareDeleteOpenAndCloseWithBack() {
        DictionaryActivity a = AppHost.start().get();
        // One English and one Marathi search, which go to separate histories, so the English
        // history list has one row.
        search(a, "water");
        search(a, "पाणी");

        // tab 2 from the drawer, the English history by time
        a.onNavigationItemSelected(a.navigationView.getMenu().findItem(R.id.nav_history));
        assertEquals(2, ((ViewAnimator) a.findViewById(R.id.tab_content)).getDisplayedChild());
        top(a, 2).findViewById(R.id.button_history_order_by_time).performClick();
        AppHost.settle();
        HistoryViewController list = (HistoryViewController) top(a, 2);
        assertEquals(1, list.listView.getAdapter().getCount());

        // a new search on tab 0 (toolbar menu) shows in the list when tab 2 comes back
        a.onOptionsItemSelected(menuItem(a, R.id.mi_home));
        // "book" is searched while tab 2's list stays pushed. Returning through mi_history reloads
        // it to two rows with "book" first, newest first.
        search(a, "book");
        a.onOptionsItemSelected(menuItem(a, R.id.mi_history));
        AppHost.settle();
        assertEquals(2, list.listView.getAdapter().getCount());
        assertEquals("book", text(row(list.listView, 0), R.id.english_word));

        list.checkBoxAll.setChecked(true);
        list.findViewById(R.id.button_share).performClick();
        String shared = sharedText(a);
        assertTrue(shared, shared.contains("book:") && shared.contains("water:"));
        // Unchecking all before checking row 0 leaves only "book" selected, so the delete removes
        // it and "water" remains.
        list.checkBoxAll.setChecked(false);
        ((CheckBox) row(list.listView, 0).findViewById(R.id.check_box)).setChecked(true);
        list.findViewById(R.id.button_delete).performClick();
        press(R.id.button_positive);
        AppHost.settle();
        assertEquals(1, a.databaseAccessor.getHistoryWidthWord("add_time DESC").size());
        assertEquals("water", text(row(list.listView, 0), R.id.english_word));

        // back closes the pushed list; the Marathi list holds the Marathi search
        back(a);
        // After back pops the English list, the Marathi list sorted alphabetically shows the
        // Marathi search with its English word.
        assertTrue(top(a, 2) instanceof HistoryMenuViewController);
        top(a, 2).findViewById(R.id.button_history_other_order_by_alphabetical).performClick();
        AppHost.settle();
        HistoryOtherViewController other = (HistoryOtherViewController) top(a, 2);
        assertEquals("water", text(row(other.listView, 0), R.id.english_word));
        assertEquals("पाणी", text(row(other.listView, 0), R.id.trans_word));
        // Opening a Marathi history row looks that word up on tab 0 and switches there.
        row(other.listView, 0).performClick();
        AppHost.settle();
        assertEquals(0, a.getCurrentTab());
        assertEquals("पाणी", ((WDViewController) top(a, 0)).inputField.getText().toString());
        // Tab 2 is opened again from the drawer. The test expects two presses of back to end on
        // tab 0.
        a.onNavigationItemSelected(a.navigationView.getMenu().findItem(R.id.nav_history));
        back(a);
        back(a);
        assertEquals(0, a.getCurrentTab());
    }

    @Test
    public void speakButtonsReachTheEngineInTheirLanguageAndTheVolumePopup() {
        // Both locales are made available so the engine can switch between English and Marathi;
        // the current language is checked after each speak.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("mr", "IN"));
        DictionaryActivity a = AppHost.start().get();
        // The returned shadow is the engine the activity speaks through, and every speech
        // assertion below reads it.
        ShadowTextToSpeech tts = AppHost.startSpeech(a);

        search(a, "water");
        WDViewController wd = (WDViewController) top(a, 0);
        wd.findViewById(R.id.rl_pronunce).performClick();
        assertEquals("water", tts.getLastSpokenText());
        assertEquals("en", tts.getCurrentLanguage().getLanguage());
        wd.findViewById(R.id.button_speak_other_1).performClick();
        assertEquals(wd.outputText, tts.getLastSpokenText());
        assertTrue(wd.outputText.contains("पाणी"));
        assertEquals("mr", tts.getCurrentLanguage().getLanguage());

        // a list row's speak button, with the media volume out of range: the popup comes first
        // and speaks on OK
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // Music stream volume 1 is the low volume the comment above calls out of range. The
        // English word is put in the study plan straight through the database so the list has a
        // row without a search.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        a.databaseAccessor.addToStudyPlan("2", "book", 1L);
        a.onOptionsItemSelected(menuItem(a, R.id.mi_favorites));
        top(a, 1).findViewById(R.id.button_study_plan_order_by_time).performClick();
        AppHost.settle();
        View speakRow = row(((StudyPlanViewController) top(a, 1)).listView, 0).findViewById(R.id.view_pronunce);
        speakRow.performClick();
        // The low-volume dialog opens and nothing new is spoken yet, since the last text is still
        // the Marathi output. Only pressing OK speaks "book".
        assertEquals(a.getString(R.string.the_volume_is_so_low), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(wd.outputText, tts.getLastSpokenText());
        press(R.id.button_positive);
        assertEquals("book", tts.getLastSpokenText());
        // no popup when the setting says the app sets its own volume
        AppHost.prefs().edit().putBoolean("KEY_MEIDA_VOLUME_AS_TTS", false).commit();
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        Dialog last = ShadowDialog.getLatestDialog();
        tts.clearLastSpokenText();
        speakRow.performClick();
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals("book", tts.getLastSpokenText());
    }

    @Test
    public void shareButtonOffersSixChoicesThatShareOrCopy() {
        DictionaryActivity a = AppHost.start().get();
        search(a, "water");
        WDViewController wd = (WDViewController) top(a, 0);
        wd.findViewById(R.id.button_share_1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The share dialog lists six choices. Item 0 shares "word:" plus the output text through
        // the chooser, and item 5 copies the plain word to the clipboard.
        assertEquals(6, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(0);
        assertEquals("water:" + wd.outputText, sharedText(a));

        wd.findViewById(R.id.button_share_1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("water", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void listRowsFollowAFontSizeChange() {
        DictionaryActivity a = AppHost.start().get();
        Button add = top(a, 0).findViewById(R.id.button_add_to_studyplan);
        // Each word is searched and added, so both the English and the Marathi study plan have a
        // row.
        for (String w : new String[]{"water", "पाणी"}) {
            search(a, w);
            add.performClick();
            AppHost.settle();
        }
        a.onOptionsItemSelected(menuItem(a, R.id.mi_favorites));
        top(a, 1).findViewById(R.id.button_study_plan_order_by_time).performClick();
        AppHost.settle();
        // Each list gets a larger factor than the one before, since the factors are never reset
        // between calls. A check therefore always sees a size that changed.
        rowFollowsFontSize(a, ((StudyPlanViewController) top(a, 1)).listView, 1.2f);
        back(a);
        top(a, 1).findViewById(R.id.button_study_plan_other_order_by_time).performClick();
        AppHost.settle();
        rowFollowsFontSize(a, ((StudyPlanOtherViewController) top(a, 1)).listView, 1.4f);
        a.onOptionsItemSelected(menuItem(a, R.id.mi_history));
        top(a, 2).findViewById(R.id.button_history_order_by_time).performClick();
        AppHost.settle();
        rowFollowsFontSize(a, ((HistoryViewController) top(a, 2)).listView, 1.6f);
        back(a);
        top(a, 2).findViewById(R.id.button_history_other_order_by_alphabetical).performClick();
        AppHost.settle();
        rowFollowsFontSize(a, ((HistoryOtherViewController) top(a, 2)).listView, 1.8f);
    }

    /** Binds the first row, changes both font factors, and binds the same row view again. */
    private static void rowFollowsFontSize(DictionaryActivity a, ListView list, float factor) {
        // Binds row 0 with no convertView, changes both font factors and settles, then binds again
        // passing that row as convertView. assertSame shows the adapter reused the view, and both
        // text sizes must equal the activity's current sizes within 0.01.
        BaseAdapter adapter = (BaseAdapter) list.getAdapter();
        View row = adapter.getView(0, null, list);
        // The other language's factor is stored under KEY_FONT_FACTOR_BENGALI, and
        // getOtherFontSize is expected to follow it.
        AppHost.prefs().edit().putFloat("KEY_FONT_FACTOR_ENGLISH", factor).putFloat("KEY_FONT_FACTOR_BENGALI", factor).commit();
        AppHost.settle();
        assertSame(row, adapter.getView(0, row, list));
        assertEquals(a.getEnglishFontSize(), ((TextView) row.findViewById(R.id.english_word)).getTextSize(), 0.01f);
        assertEquals(a.getOtherFontSize(), ((TextView) row.findViewById(R.id.trans_word)).getTextSize(), 0.01f);
    }

    private static void back(DictionaryActivity a) {
        // Back goes through onKeyDown with a synthetic down event, then settles so the pop and any
        // reload finish.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.settle();
    }

    private static MenuItem menuItem(DictionaryActivity a, int id) {
        // Takes the item from the shadow's options menu so onOptionsItemSelected can be called
        // with a real MenuItem.
        return shadowOf(a).getOptionsMenu().findItem(id);
    }

    private static View row(ListView listView, int position) {
        // Binds a new row view on each call; clicks and check changes on it reach the listeners
        // that getView attached.
        return ((BaseAdapter) listView.getAdapter()).getView(position, null, listView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text of the ACTION_SEND chooser that the app started last. */
    private static String sharedText(DictionaryActivity a) {
        // Takes the next started activity and clears the rest, so a later call sees only its own
        // share. The intent must be a chooser wrapping ACTION_SEND, whose EXTRA_TEXT is returned.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        shadowOf(a).clearNextStartedActivities();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
