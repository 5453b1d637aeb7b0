/*
 * Exercises the games tab, tab 3. The tests cover a full English-to-Marathi multiple-choice run,
 * the messages shown when study-plan or history kinds have too few words, and the score list with
 * its two delete actions. Each test starts the app, opens tab 3 with openTab, clicks and settles,
 * then reads the controller now on top of the tab with top(). Alerts are read with alert() and
 * closed with press(R.id.button_positive) before the next step.
 */
package com.galdavia.mr;

import static com.galdavia.mr.AppHost.alert;
import static com.galdavia.mr.AppHost.openTab;
import static com.galdavia.mr.AppHost.press;
import static com.galdavia.mr.AppHost.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnotor.viewcontroller.GamesViewController;
import com.zalnotor.viewcontroller.McqViewController;
import com.zalnotor.viewcontroller.ScoreListViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.Locale;

/** The multiple-choice quiz on tab 3 and the score list. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @Test
    public void englishToMarathiQuizMarksAnswersAndSavesTheScore() {
        // UK English is marked as available to the shadow text-to-speech engine so the pronounce
        // button has spoken text to check.
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        DictionaryActivity activity = AppHost.start().get();
        AppHost.startSpeech(activity);

        GamesViewController games = (GamesViewController) openTab(activity, R.id.nav_mcq, 3);
        assertEquals("EN to MR - all words", games.buttonMcqEnToOtherAllWords.getText().toString());
        games.buttonMcqEnToOtherAllWords.performClick();
        AppHost.settle();
        // Once the quiz starts, its controller is on top of tab 3; while it runs, the activity is
        // locked to portrait and the tab header is hidden.
        McqViewController mcq = (McqViewController) top(activity, 3);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_header_container).getVisibility());
        // Animator child 1 is the question view; child 2, asserted after the loop, is the score
        // view.
        assertEquals(1, mcq.mainViewAnimator.getDisplayedChild());
        // The run has 20 question ids, which is the loop bound below.
        assertEquals(20, mcq.mcqIds.size());

        // speak the question and add its word to the study plan
        mcq.buttonPronunce.performClick();
        assertEquals(mcq.topTextView.getText().toString(), shadowOf(activity.getTtsUtils().getTextToSpeech()).getLastSpokenText());
        mcq.addToStudyPlanButton.performClick();
        AppHost.settle();
        assertTrue(activity.databaseAccessor.isInStudyPlan(mcq.currentWord));
        assertEquals(activity.getString(R.string.remove_from_study_plan), mcq.addToStudyPlanButton.getText().toString());

        CheckBox[] options = { mcq.mcq1, mcq.mcq2, mcq.mcq3, mcq.mcq4 };
        for (int q = 0; q < 20; q++) {
            int right = mcq.correctIndex;
            // Only question 0 is answered wrong, and (right + 1) % 4 picks the option after the
            // correct one, so right 3 gives pick 0. With 19 of 20 right the score is 95%.
            int pick = q == 0 ? (right + 1) % 4 : right;
            options[pick].performClick();
            AppHost.settle();
            // The correct option is always coloured, including when a wrong one was picked.
            assertEquals(activity.getCorrenctTextColor(), options[right].getCurrentTextColor());
            if (pick != right) {
                assertEquals(activity.getWrongTextColor(), options[pick].getCurrentTextColor());
            }
            mcq.showNextButton.performClick();
            AppHost.settle();
        }
        assertEquals(2, mcq.mainViewAnimator.getDisplayedChild());
        assertEquals("Your score: 95%", mcq.scoreSavingOptionView.getText().toString());

        // an empty name is refused
        mcq.findViewById(R.id.button_save).performClick();
        AppHost.settle();
        assertEquals(activity.getString(R.string.message_please_enter_your_name), alert());
        assertTrue(activity.databaseAccessor.getScores().isEmpty());
        // The alert is closed before the name is typed and saved.
        press(R.id.button_positive);

        mcq.usernameField.setText("Asha");
        mcq.findViewById(R.id.button_save).performClick();
        AppHost.settle();
        List<String[]> scores = activity.databaseAccessor.getScores();
        // Score rows are string arrays: index 2 is the name and index 3 the percent. Index 4 is
        // "0" for this quiz kind.
        assertEquals("Asha", scores.get(0)[2]);
        assertEquals("95", scores.get(0)[3]);
        assertEquals("0", scores.get(0)[4]);
        assertEquals(activity.getString(R.string.saved), alert());
        // Saving pops the quiz, so the games controller is back on top, the user orientation is
        // restored and the header is shown again.
        assertSame(games, top(activity, 3));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_header_container).getVisibility());
    }

    @Test
    public void studyPlanAndHistoryKindsWithTooFewWordsShowTheMessage() {
        DictionaryActivity activity = AppHost.start().get();
        GamesViewController games = (GamesViewController) openTab(activity, R.id.nav_mcq, 3);
        // A single study-plan word is too few to build a quiz of this kind.
        activity.databaseAccessor.addToStudyPlan("1", "water", 1);

        games.buttonMcqEnToOtherStudyPlanWordsEn.performClick();
        AppHost.settle();
        assertEquals(activity.getString(R.string.message_please_add_more_words_in_studyplan), alert());
        press(R.id.button_positive);
        // After the message, no quiz controller has been pushed and the header stays visible.
        assertSame(games, top(activity, 3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_header_container).getVisibility());

        // This test adds no history words, so the other-to-English history kind shows its own
        // message.
        games.buttonMcqOtherToEnHistiryWordsOther.performClick();
        AppHost.settle();
        assertEquals(activity.getString(R.string.message_no_sufficient_words_in_history), alert());
        press(R.id.button_positive);
        assertSame(games, top(activity, 3));
    }

    @Test
    public void scoreListShowsScoresAndDeletesSelectedThenAll() {
        DictionaryActivity activity = AppHost.start().get();
        // Two scores are saved 60000 ms apart; the second one uses a different kind value (9).
        activity.databaseAccessor.saveScore("Asha", 80, 0, 1700000000000L);
        activity.databaseAccessor.saveScore("Ravi", 60, 9, 1700000060000L);
        GamesViewController games = (GamesViewController) openTab(activity, R.id.nav_mcq, 3);
        games.buttonScores.performClick();
        AppHost.settle();
        ScoreListViewController list = (ScoreListViewController) top(activity, 3);
        ListView listView = list.listView;
        assertEquals(2, listView.getAdapter().getCount());

        // Row 0 is the later-saved score, so the list puts the newest first.
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Ravi", ((TextView) row.findViewById(R.id.score_type)).getText().toString());
        // The score line is the percent, " % " and the label of the games button for kind 9.
        assertEquals("60 % " + games.buttonMcqOtherToEnHistiryWordsOther.getText(), ((TextView) row.findViewById(R.id.score_view)).getText().toString());
        // The time column is formatted with the controller's own DATE_FORMAT, so the test does not
        // depend on the locale.
        assertEquals(ScoreListViewController.DATE_FORMAT.format(new java.util.Date(1700000060000L)),
                ((TextView) row.findViewById(R.id.time_view)).getText().toString());

        // delete selected: row 0 (Ravi)
        ((CheckBox) row.findViewById(R.id.check_box)).performClick();
        list.findViewById(R.id.button_delete_selected).performClick();
        assertEquals(activity.getString(R.string.message_delete_selected_scores_confirm), alert());
        press(R.id.button_positive);
        List<String[]> scores = activity.databaseAccessor.getScores();
        assertEquals(1, scores.size());
        assertEquals("Asha", scores.get(0)[2]);
        // The adapter is refreshed in place after the delete, leaving one row.
        assertEquals(1, listView.getAdapter().getCount());

        list.findViewById(R.id.button_delete_all).performClick();
        assertEquals(activity.getString(R.string.message_delete_all_scores_confirm), alert());
        press(R.id.button_positive);
        assertTrue(activity.databaseAccessor.getScores().isEmpty());
        // Once the list is empty, a no-data message follows; closing it returns tab 3 to the games
        // controller.
        assertEquals(activity.getString(R.string.message_no_data_in_score), alert());
        press(R.id.button_positive);
        assertSame(games, top(activity, 3));
    }
}
