/*
 * Tests the home tab's lookups through WDViewController: English and Marathi words, phrases,
 * unknown words, settings that hide sections, suggestions while typing, links inside meanings, and
 * previous/next. Each test types with type(), which also settles. It then searches through the
 * editor action, the Enter key or the translate button, and checks the fields and the expandable
 * list of meanings. Group keys are read from listItems and rows are bound with
 * mAdapter.getChildView. toast() reads the latest toast's text, and tapLink calls the
 * ClickableSpan covering a given word.
 */
package com.galdavia.mr;

import static com.galdavia.mr.AppHost.home;
import static com.galdavia.mr.AppHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnotor.items.ListItem;
import com.zalnotor.viewcontroller.WDViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home tab: English and Marathi look-ups, phrases, not found, suggestions, links, previous/next. */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {

    /** An English word entered shows its meanings by part of speech with phonetics, antonyms, example and definition, and goes into history. */
    @Test
    public void englishWordShowsItsMeaningsAndGoesIntoHistory() {
        DictionaryActivity activity = AppHost.start().get();
        WDViewController wd = home(activity);
        type(wd, "love");
        // IME_ACTION_SEARCH starts the search as the soft keyboard's search key would; settle lets
        // the lookup finish.
        wd.inputField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();

        assertEquals("प्रेम", wd.outputField.getText().toString());
        assertEquals("/lʌv/", wd.phoneticsField.getText().toString());
        assertEquals(View.VISIBLE, wd.phoneticsField.getVisibility());
        assertShown(wd, wd.outputField);
        // The groups run ANTONYMS, DEFINITION, EXAMPLE, then the parts of speech. Rows are
        // addressed by that group position, so 0 is antonyms, 2 the example, 3 the noun and 4 the
        // verb.
        assertEquals(Arrays.asList("ANTONYMS", "DEFINITION", "EXAMPLE", "noun", "verb"), groups(wd));
        assertEquals("Hate", row(wd, 0, R.id.bottom_view).getText().toString());
        assertEquals("A mother's love is great.", row(wd, 2, R.id.bottom_view).getText().toString());
        assertEquals("प्रेम", row(wd, 3, R.id.top_view).getText().toString());
        assertEquals("Love, Affection", row(wd, 3, R.id.bottom_view).getText().toString());
        assertEquals("प्रेम करणे", row(wd, 4, R.id.top_view).getText().toString());
        // English history keeps the word as typed, in lower case, in column 1.
        assertEquals("love", activity.databaseAccessor.getHistoryWidthWord("add_time DESC").get(0)[1]);
    }

    /** Phonetics, antonyms, example and definition each stay out when their setting is off. */
    @Test
    public void sectionsTurnedOffInSettingsStayOut() {
        // The four flags are written before the app starts so the home tab reads them when built.
        // The result is phonetics GONE and only the noun and verb groups.
        prefs().edit()
                .putBoolean("KEY_PHONETICS_SYMBOL_ON_OFF", false).putBoolean("KEY_ANTONYM_ON_OFF", false)
                .putBoolean("KEY_EXAMPLE_ON_OFF", false).putBoolean("KEY_DEF_ON_OFF", false).commit();
        WDViewController wd = home(AppHost.start().get());
        type(wd, "love");
        wd.inputField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();

        assertEquals(View.GONE, wd.phoneticsField.getVisibility());
        assertEquals(Arrays.asList("noun", "verb"), groups(wd));
    }

    /** A phrase is translated word by word; tapping a Marathi word in it looks that word up the other way. */
    @Test
    public void phraseIsTranslatedWordByWord() {
        WDViewController wd = home(AppHost.start().get());
        type(wd, "good book");
        wd.inputField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();

        // The top text lists each word with its meanings in parentheses, joined by " ,". The
        // Marathi words in it are links.
        assertEquals("good(चांगला, छान) ,book(पुस्तक, ग्रंथ)", wd.topTextView.getText().toString());
        assertShown(wd, wd.topTextView);
        tapLink(wd.topTextView, "पुस्तक");
        assertEquals("पुस्तक", wd.inputField.getText().toString());
        assertEquals("Book, Volume", wd.bottomTextView.getText().toString());
    }

    /** A word not in the dictionary hides the result, says so when searched with the button, and stays out of history. */
    @Test
    public void wordNotFound() {
        DictionaryActivity activity = AppHost.start().get();
        WDViewController wd = home(activity);
        type(wd, "xyzzy");
        // The translate button, unlike the editor action, shows the no-word toast when nothing is
        // found. The container goes INVISIBLE, the list empties, and nothing enters history.
        wd.findViewById(R.id.rl_translate).performClick();
        AppHost.settle();

        assertEquals(activity.getString(R.string.message_no_word_found), toast());
        assertEquals(View.INVISIBLE, wd.container.getVisibility());
        assertTrue(wd.listItems.isEmpty());
        assertTrue(activity.databaseAccessor.getHistoryWidthWord("add_time DESC").isEmpty());
    }

    /** With the drawer switched to Marathi, a Marathi word shows its English words and goes into the other history. */
    @Test
    public void marathiWordThroughTheDrawer() {
        // With auto-detect off, the drawer alone decides the search language, so the handle must
        // be switched to Marathi.
        prefs().edit()
                .putBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF", false).commit();
        DictionaryActivity activity = AppHost.start().get();
        WDViewController wd = home(activity);
        assertEquals(View.VISIBLE, wd.slidingDrawerContainer.getVisibility());
        wd.findViewById(R.id.handle).performClick();
        AppHost.settle();
        // first switch: the keyboard chooser; the phone's keyboard is taken
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The first switch opens the keyboard chooser; choosing the phone's keyboard and
        // confirming completes the switch.
        chooser.findViewById(R.id.rb_phone_kb).performClick();
        chooser.findViewById(R.id.button_positive).performClick();
        AppHost.settle();
        assertTrue(wd.switchViewAnimator.isOpened());
        assertTrue("handle at the left, M>E readable", handleIsLeft(wd));

        type(wd, "घर");
        // A raw Enter key on the field starts a search too, like the editor action.
        wd.inputField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppHost.settle();

        assertEquals("घर", wd.topTextView.getText().toString());
        assertEquals("House, Home, Dwelling", wd.bottomTextView.getText().toString());
        assertShown(wd, wd.bottomTextView);
        assertEquals(View.VISIBLE, wd.shareButton2.getVisibility());
        // The Marathi word goes to the other history in column 2, and the English history stays
        // empty.
        assertEquals("घर", activity.databaseAccessor.getHistoryOtherWidthWord("add_time DESC").get(0)[2]);
        assertTrue(activity.databaseAccessor.getHistoryWidthWord("add_time DESC").isEmpty());
        click(wd.findViewById(R.id.handle));
        assertFalse(wd.switchViewAnimator.isOpened());
        assertFalse("handle at the right, E>M readable", handleIsLeft(wd));
    }

    /** With auto-detect on (the default), a Marathi word is looked up as Marathi although the drawer shows English. */
    @Test
    public void marathiWordByAutoDetect() {
        WDViewController wd = home(AppHost.start().get());
        assertFalse(wd.switchViewAnimator.isOpened());
        type(wd, "घर");
        wd.inputField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();

        assertEquals("House, Home, Dwelling", wd.bottomTextView.getText().toString());
    }

    /** Suggestions follow the count setting and the added-words setting; picking one looks it up. */
    @Test
    public void suggestionsWhileTyping() {
        // Suggestions are capped at 3. "wag" is added to the database but hidden until the setting
        // below turns added words on.
        prefs().edit()
                .putInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", 3).commit();
        DictionaryActivity activity = AppHost.start().get();
        WDViewController wd = home(activity);
        activity.databaseAccessor.addWord("wag");

        type(wd, "wa");
        assertEquals(Arrays.asList("walk", "wash", "water"), suggestions(wd));
        // Settings: show added words
        activity.onTabTapped(4);
        AppHost.settle();
        CheckBox showAdded = AppHost.top(activity, 4)
                .findViewById(R.id.check_box_show_added_word_in_word_suggestion);
        showAdded.performClick();
        activity.onTabTapped(0);
        AppHost.settle();
        type(wd, "wa");
        // Once added words are shown, "wag" sorts in first and the cap still cuts the list to
        // three.
        assertEquals(Arrays.asList("wag", "walk", "wash"), suggestions(wd));

        type(wd, "घ");
        assertTrue(suggestions(wd).contains("घर"));

        type(wd, "wat");
        // the host's window has no focus, so the drop-down is opened as the focused window would; then its row is tapped
        wd.inputField.showDropDown();
        // The drop-down is read from AutoCompleteTextView's private mPopup field. Clicking
        // position 0 picks "water", fills the field and looks it up.
        ListPopupWindow popup = ReflectionHelpers.getField(wd.inputField, "mPopup");
        popup.getListView().performItemClick(null, 0, 0);
        AppHost.settle();
        assertEquals("water", wd.inputField.getText().toString());
        assertEquals("पाणी", wd.outputField.getText().toString());
    }

    /** A linked word in a meaning is looked up; previous and next step through the words and stop at either end. */
    @Test
    public void linkedWordThenPreviousAndNext() {
        DictionaryActivity activity = AppHost.start().get();
        WDViewController wd = home(activity);
        type(wd, "big");
        wd.inputField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();
        // The antonyms group comes first, so row 0 of group 0 holds the "Small" link.
        assertEquals("ANTONYMS", groups(wd).get(0));
        tapLink(row(wd, 0, R.id.bottom_view), "Small");
        assertEquals("Small", wd.inputField.getText().toString());
        assertEquals("लहान", wd.outputField.getText().toString());

        View prev = wd.findViewById(R.id.rl_prev), next = wd.findViewById(R.id.rl_next);
        click(prev);
        assertEquals("Big", wd.inputField.getText().toString());
        assertEquals("मोठा", wd.outputField.getText().toString());
        // A second previous at the first word shows the not_found toast and leaves "Big" in place.
        click(prev);
        assertEquals(activity.getString(R.string.not_found), toast());
        assertEquals("Big", wd.inputField.getText().toString());
        click(next);
        assertEquals("Small", wd.inputField.getText().toString());
        // The toast record is reset so the next not_found check cannot pass on the earlier toast.
        ShadowToast.reset();
        click(next);
        assertEquals(activity.getString(R.string.not_found), toast());
        assertEquals("लहान", wd.outputField.getText().toString());
    }

    /** An emptied field clears the result; searching it finds nothing silently, the button asks for a word. */
    @Test
    public void emptySearchField() {
        DictionaryActivity activity = AppHost.start().get();
        WDViewController wd = home(activity);
        type(wd, "big");
        wd.inputField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();
        // Emptying the field clears the result without a search: the container goes INVISIBLE and
        // the groups and output empty.
        type(wd, "");
        assertEquals(View.INVISIBLE, wd.container.getVisibility());
        assertEquals(0, wd.mAdapter.getGroupCount());
        assertEquals("", wd.outputField.getText().toString());

        // Searching an empty field by the editor action gives no toast and adds nothing, so
        // history still holds only "big". The translate button instead shows
        // message_no_text_to_translate.
        wd.inputField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();
        assertEquals(View.INVISIBLE, wd.container.getVisibility());
        assertEquals(null, ShadowToast.getLatestToast());
        assertEquals(1, activity.databaseAccessor.getHistoryWidthWord("add_time DESC").size());
        click(wd.findViewById(R.id.rl_translate));
        assertEquals(activity.getString(R.string.message_no_text_to_translate), toast());
    }

    private static void type(WDViewController wd, String text) {
        wd.inputField.setText(text);
        AppHost.settle();
    }

    /** The view is on the result page that the meanings flipper shows. */
    private static void assertShown(WDViewController wd, View view) {
        assertEquals(View.VISIBLE, wd.container.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
        View v = view;
        // Walks up the parents until it meets the page innerContainer shows. If the view is on
        // another page, the walk runs off the root to null and the assertion fails.
        while (v != null && v != wd.innerContainer.getCurrentView()) {
            v = (View) v.getParent();
        }
        assertNotNull("not on the shown page", v);
    }

    private static boolean handleIsLeft(WDViewController wd) {
        View handle = wd.findViewById(R.id.handle);
        // Compares the handle's horizontal centre with half the animator's width. For example,
        // with width 400, left 20 and handle width 40, the centre is 40, which is below 200, so
        // the handle is at the left.
        return handle.getLeft() + handle.getWidth() / 2 < wd.switchViewAnimator.getWidth() / 2;
    }

    private static void click(View v) {
        v.performClick();
        AppHost.settle();
    }

    private static List<String> groups(WDViewController wd) {
        List<String> keys = new ArrayList<String>();
        for (Object o : wd.listItems) {
            // listItems holds plain Objects, so each is cast to ListItem to read its group key.
            keys.add(((ListItem) o).getKey());
        }
        return keys;
    }

    /** A text of the first row of a group, as WDELAdapter binds it. */
    private static TextView row(WDViewController wd, int group, int id) {
        // Binds child 0 of the group with no convertView, marked as last child, under the
        // expandable list elv.
        return wd.mAdapter.getChildView(group, 0, true, null, wd.elv).findViewById(id);
    }

    private static List<String> suggestions(WDViewController wd) {
        ListAdapter adapter = wd.inputField.getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are turned into strings with toString, giving the words in the adapter's
            // order.
            out.add(adapter.getItem(i).toString());
        }
        return out;
    }

    private static void tapLink(TextView view, String word) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // Only a span whose covered text equals the word exactly is clicked, and settle lets
            // the lookup it starts finish. If no span matches, the error names the word and the
            // whole text.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) {
                span.onClick(view);
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no link " + word + " in " + text);
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        // The text is read through R.id.text inside the toast's view, so the toast is expected to
        // use a layout with that id.
        return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }
}
