package com.galdavia.mr;

import static com.galdavia.mr.AppHost.alert;
import static com.galdavia.mr.AppHost.openTab;
import static com.galdavia.mr.AppHost.press;
import static com.galdavia.mr.AppHost.search;
import static com.galdavia.mr.AppHost.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.zalnotor.items.ListItem;
import com.zalnotor.viewcontroller.AddWordsDetailsViewController;
import com.zalnotor.viewcontroller.AddWordsViewController;
import com.zalnotor.viewcontroller.SettingsViewController;
import com.zalnotor.viewcontroller.WDViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Adding a new word and editing a dictionary word on tab 5. */
@RunWith(RobolectricTestRunner.class)
public class AddWordsTest {

    @Test
    public void newWordIsSavedAndFoundBothWaysAndInSuggestions() {
        DictionaryActivity activity = AppHost.start().get();
        AddWordsViewController add = (AddWordsViewController) openTab(activity, R.id.nav_add_or_edit_words, 5);
        // Opening the tab first shows a notice naming the other language, and it must be dismissed
        // before the screen takes input.
        assertTrue(alert().contains("Marathi"));
        press(R.id.button_positive);
        // an empty English word is refused
        add.findViewById(R.id.button_ok).performClick();
        assertEquals(activity.getString(R.string.messge_empty_string), alert());
        press(R.id.button_positive);

        // Opens the editor for a word that is not yet in the dictionary.
        AddWordsDetailsViewController details = openDetails(activity, add, "zebra");
        // saving with nothing entered is refused
        details.findViewById(R.id.button_save).performClick();
        assertEquals(activity.getString(R.string.message_empty_main_meaning), alert());
        press(R.id.button_positive);

        int noun = group(details, "noun");
        addMarathi(details, noun, "जेब्रा");
        addMarathi(details, noun, "गाढव");
        // Child 0 is the row of the first Marathi meaning; the English words are added to it.
        addEnglish(details, noun, 0, "zebra");
        addEnglish(details, noun, 0, "quagga");
        // tap the English word to delete it, and remove the second Marathi meaning
        assertEquals("Quagga", tapEnglish(details, noun, 0, 1));
        press(R.id.button_positive);
        // With the English word gone, child 1 is still the second Marathi meaning, and it is
        // removed here.
        details.mAdapter.getChildView(noun, 1, false, null, details.elv).findViewById(R.id.button_remove).performClick();
        press(R.id.button_positive);
        assertEquals(1, details.listItems.get(noun).getVals().size());
        assertEquals("[जेब्रा, जेब्रा, ZEBRA]", details.listItems.get(noun).getVals().get(0).toString());
        addMarathi(details, noun, "पट्टेघोडा"); // a meaning without English words

        save(details, "झेब्रा");
        // A successful save returns tab 5 to its add-words root.
        assertTrue(top(activity, 5) instanceof AddWordsViewController);

        WDViewController wd = (WDViewController) openTab(activity, R.id.nav_home, 0);
        wd.inputField.setText("zeb");
        // Typing updates the suggestions at once. The added word is listed while its setting is
        // on.
        assertTrue(wd.words.contains("ZEBRA"));
        search(activity, "zebra");
        assertEquals("झेब्रा", wd.outputField.getText().toString());
        assertEquals("[[जेब्रा, zebra], [पट्टेघोडा]]", meanings(wd, "noun"));
        search(activity, "जेब्रा");
        // Both the main meaning and each sense lead back to the English word, shown capitalised.
        assertEquals("Zebra", wd.bottomTextView.getText().toString());
        search(activity, "झेब्रा");
        assertEquals("Zebra", wd.bottomTextView.getText().toString());
        search(activity, "पट्टेघोडा");
        assertEquals("Zebra", wd.bottomTextView.getText().toString());
        assertEquals("[[पट्टेघोडा, ZEBRA]]", meanings(wd, "noun"));
        // The text-processing popup finds added senses too.
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class,
                new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "पट्टेघोडा")).setup().get();
        AppHost.settle();
        assertEquals("ZEBRA", popup.tvMeaning.getText().toString());

        // "show added words in suggestion" off
        SettingsViewController settings = (SettingsViewController) openTab(activity, R.id.nav_settings, 4);
        // The setting starts checked; one click turns it off.
        assertTrue(settings.checkBoxShowAddedWordsInSuggestion.isChecked());
        settings.checkBoxShowAddedWordsInSuggestion.performClick();
        openTab(activity, R.id.nav_home, 0);
        wd.inputField.setText("ze");
        // A new prefix refreshes the suggestions, now without the added word.
        assertFalse(wd.words.contains("ZEBRA"));
    }

    @Test
    public void editingADictionaryWordShowsItsMeaningsAndKeepsTheChanges() {
        DictionaryActivity activity = AppHost.start().get();
        AddWordsViewController add = (AddWordsViewController) openTab(activity, R.id.nav_add_or_edit_words, 5);
        press(R.id.button_positive);
        AddWordsDetailsViewController details = openDetails(activity, add, "house");
        assertEquals("घर", details.outputField.getText().toString());
        int noun = group(details, "noun");
        List vals = details.listItems.get(noun).getVals();
        // The dictionary word arrives with its two Marathi meanings and their English words, ready
        // to edit.
        assertEquals("[[घर, घर, house, home, dwelling], [गृह, गृह, house, home, dwelling]]", vals.toString());

        details.mAdapter.getChildView(noun, 1, false, null, details.elv).findViewById(R.id.button_remove).performClick();
        press(R.id.button_positive);
        addMarathi(details, noun, "निवास");
        addEnglish(details, noun, 1, "house");
        save(details, "सदन");

        WDViewController wd = (WDViewController) openTab(activity, R.id.nav_home, 0);
        search(activity, "house");
        assertEquals("सदन", wd.outputField.getText().toString());
        assertEquals("[[घर, house, HOME, DWELLING], [निवास, house]]", meanings(wd, "noun"));
        search(activity, "निवास");
        assertEquals("House", wd.bottomTextView.getText().toString());

        // the editor shows the saved meanings again
        openTab(activity, R.id.nav_add_or_edit_words, 5);
        // The same add-words controller is reused; reopening the tab brings it back to the top.
        details = openDetails(activity, add, "house");
        assertEquals("सदन", details.outputField.getText().toString());
        noun = group(details, "noun");
        assertEquals(2, details.listItems.get(noun).getVals().size());
        // the searched word, stored as an empty slot, can be deleted from a meaning's English words
        assertEquals("House", tapEnglish(details, noun, 0, 0));
        press(R.id.button_positive);
        assertEquals("[घर, घर, HOME, DWELLING]", details.listItems.get(noun).getVals().get(0).toString());
    }

    /** Taps the English word at index in a meaning's row, which asks to delete it; returns the word. */
    private static String tapEnglish(AddWordsDetailsViewController details, int group, int child, int index) {
        // A fresh row view from the adapter, built from the current lists.
        TextView english = details.mAdapter.getChildView(group, child, false, null, details.elv).findViewById(R.id.bottom_view);
        Spanned text = (Spanned) english.getText();
        // index picks that ClickableSpan among the ones getSpans returns.
        ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[index];
        span.onClick(english);
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    private static AddWordsDetailsViewController openDetails(DictionaryActivity activity, AddWordsViewController add, String word) {
        add.englishEditText.setText(word);
        add.findViewById(R.id.button_ok).performClick();
        AppHost.settle();
        // The details screen is pushed onto tab 5 above the add-words screen.
        AddWordsDetailsViewController details = (AddWordsDetailsViewController) top(activity, 5);
        assertEquals(word, details.inputField.getText().toString());
        return details;
    }

    private static int group(AddWordsDetailsViewController details, String ps) {
        for (int i = 0; i < details.listItems.size(); i++) {
            if (ps.equals(details.listItems.get(i).getKey())) {
                return i;
            }
        }
        // Fails the test when no group has that part of speech.
        throw new AssertionError(ps);
    }

    private static void addMarathi(AddWordsDetailsViewController details, int group, String word) {
        details.mAdapter.getGroupView(group, true, null, details.elv).findViewById(R.id.button_add).performClick();
        type(R.id.et_other_words, word);
    }

    private static void addEnglish(AddWordsDetailsViewController details, int group, int child, String word) {
        details.mAdapter.getChildView(group, child, false, null, details.elv).findViewById(R.id.button_add).performClick();
        type(R.id.et_eng_words, word);
    }

    private static void type(int fieldId, String text) {
        // Each add button opens a dialog; the newest dialog is the one just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(fieldId)).setText(text);
        dialog.findViewById(R.id.button_positive).performClick();
        // A dialog that stays open means the entry was refused.
        assertFalse(dialog.isShowing());
    }

    private static void save(AddWordsDetailsViewController details, String mainMeaning) {
        details.outputField.setText(mainMeaning);
        details.findViewById(R.id.button_save).performClick();
        AppHost.settle();
        // The save counts only when it answers with the done message.
        assertEquals(details.getString(R.string.done), alert());
        press(R.id.button_positive);
    }

    /** The rows that the word screen lists under a part of speech. */
    private static String meanings(WDViewController wd, String ps) {
        for (Object item : wd.listItems) {
            if (ps.equals(((ListItem) item).getKey())) {
                return ((ListItem) item).getVals().toString();
            }
        }
        // null when no group matches, so the caller's assertEquals reports the mismatch.
        return null;
    }
}
