/*
 * Builds the quiz menu: ten buttons start a multiple-choice test and an eleventh opens the score
 * list. Labels come from three format resources filled with EN and a two-letter code read from the
 * package name. Each quiz button calls startMcq with a direction flag, a word-list kind and a test
 * id. startMcq packs those three values into a Bundle and pushes a McqViewController built from
 * it, so the bundle keys link this menu to the quiz screen. Back returns through the activity's
 * showHome(), and resuming hides the keyboard.
 */
package com.zalnotor.viewcontroller;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.galdavia.mr.DictionaryActivity;
import com.galdavia.mr.R;

public class GamesViewController extends AbstractViewController {

    public DictionaryActivity dictionaryActivity;

    public Button buttonMcqEnToOtherAllWords;
    public Button buttonMcqOtherToEnAllWords;
    public Button buttonMcqEnToOtherStudyPlanWordsEn;
    public Button buttonMcqOtherToEnStudyPlanWordsEn;
    public Button buttonMcqEnToOtherHistoryWordsEn;
    public Button buttonMcqOtherToEnHistiryWordsEn;

    public Button buttonMcqEnToOtherStudyPlanWordsOther;
    public Button buttonMcqOtherToEnStudyPlanWordsOther;
    public Button buttonMcqEnToOtherHistoryWordsOther;
    public Button buttonMcqOtherToEnHistiryWordsOther;

    public Button buttonScores;

    /**
     * Set once in the constructor and used only for the button labels; it is never passed to
     * startMcq.
     */
    public String languageCode;

    public GamesViewController(final AbstractTabRootManager tabRootManager) {

        super(tabRootManager, R.layout.mcq_menu);

        try {
            this.dictionaryActivity = (DictionaryActivity) getActivity();

            buttonMcqEnToOtherAllWords = findViewById(R.id.button_mcq_en_to_other);
            buttonMcqOtherToEnAllWords = findViewById(R.id.button_mcq_other_to_en);
            buttonMcqEnToOtherStudyPlanWordsEn = findViewById(R.id.button_mcq_en_to_other_only_en_studyplan);
            buttonMcqOtherToEnStudyPlanWordsEn = findViewById(R.id.button_mcq_other_to_en_only_en_studyplan);
            buttonMcqEnToOtherHistoryWordsEn = findViewById(R.id.button_mcq_en_to_other_only_en_history);
            buttonMcqOtherToEnHistiryWordsEn = findViewById(R.id.button_mcq_other_to_en_only_en_history);

            buttonMcqEnToOtherStudyPlanWordsOther = findViewById(R.id.button_mcq_en_to_other_only_other_studyplan);
            buttonMcqOtherToEnStudyPlanWordsOther = findViewById(R.id.button_mcq_other_to_en_only_other_studyplan);
            buttonMcqEnToOtherHistoryWordsOther = findViewById(R.id.button_mcq_en_to_other_only_other_history);
            buttonMcqOtherToEnHistiryWordsOther = findViewById(R.id.button_mcq_other_to_en_only_other_history);

            buttonScores = findViewById(R.id.button_score);

            // the language code is taken from the last two characters of the package name
            String name = getActivity().getPackageName();
            // For example, a package name ending in .xy gives XY. A name shorter than two
            // characters makes substring throw, which lands in the catch below and leaves every
            // later label and listener unset.
            languageCode = name.substring(name.length() - 2).toUpperCase();
            // The all-words resource takes two arguments, and the first follows the button's
            // direction: EN for English-to-other, and languageCode for the reverse on the next
            // line.
            buttonMcqEnToOtherAllWords.setText(String.format(getString(R.string.mcq_all_words), "EN", languageCode));
            buttonMcqOtherToEnAllWords.setText(String.format(getString(R.string.mcq_all_words), languageCode, "EN"));
            // The study-plan and history resources take three arguments, ordered differently from
            // the all-words one. For an English-to-other button the code comes first and EN last,
            // and this is reversed for other-to-English. The middle argument is EN for these four
            // buttons, whose ids name English-only lists, and languageCode for the four in the
            // next block.
            buttonMcqEnToOtherStudyPlanWordsEn.setText(String.format(getString(R.string.mcq_studyplan), languageCode, "EN", "EN"));
            buttonMcqOtherToEnStudyPlanWordsEn.setText(String.format(getString(R.string.mcq_studyplan), "EN", "EN", languageCode));
            buttonMcqEnToOtherHistoryWordsEn.setText(String.format(getString(R.string.mcq_history), languageCode, "EN", "EN"));
            buttonMcqOtherToEnHistiryWordsEn.setText(String.format(getString(R.string.mcq_history), "EN", "EN", languageCode));

            buttonMcqEnToOtherStudyPlanWordsOther.setText(String.format(getString(R.string.mcq_studyplan), languageCode, languageCode, "EN"));
            buttonMcqOtherToEnStudyPlanWordsOther.setText(String.format(getString(R.string.mcq_studyplan), "EN", languageCode, languageCode));
            buttonMcqEnToOtherHistoryWordsOther.setText(String.format(getString(R.string.mcq_history), languageCode, languageCode, "EN"));
            buttonMcqOtherToEnHistiryWordsOther.setText(String.format(getString(R.string.mcq_history), "EN", languageCode, languageCode));

            buttonMcqEnToOtherAllWords.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // In startMcq(true, 1, 0), true marks English-to-other, 1 is the word-list
                    // kind and 0 is the test id. Each pair of buttons over the same list shares
                    // the kind (1 to 5) and differs only in direction, while the test id runs from
                    // 0 to 9 with one value per button.
                    startMcq(true, 1, 0);
                }
            });

            buttonMcqOtherToEnAllWords.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startMcq(false, 1, 1);
                }
            });

            buttonMcqEnToOtherStudyPlanWordsEn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startMcq(true, 2, 2);
                }
            });

            buttonMcqOtherToEnStudyPlanWordsEn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startMcq(false, 2, 3);
                }
            });

            buttonMcqEnToOtherHistoryWordsEn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startMcq(true, 3, 4);
                }
            });

            buttonMcqOtherToEnHistiryWordsEn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startMcq(false, 3, 5);
                }
            });

            buttonMcqEnToOtherStudyPlanWordsOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startMcq(true, 4, 6);
                }
            });

            buttonMcqOtherToEnStudyPlanWordsOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startMcq(false, 4, 7);
                }
            });

            buttonMcqEnToOtherHistoryWordsOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startMcq(true, 5, 8);
                }
            });

            buttonMcqOtherToEnHistiryWordsOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    startMcq(false, 5, 9);
                }
            });

            buttonScores.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // No bundle is built for the score list; its controller takes only the tab
                    // root manager.
                    pushViewController(new ScoreListViewController(getTabRootManager()));
                }
            });

        } catch (Exception e) {
            Utils.show(e);
        }
    }

    @Override
    public boolean onBackPressed() {

        // Like the other menu screens, back goes to the activity's showHome() and reports true.
        dictionaryActivity.showHome();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            Utils.hideKeyboard(getActivity());
        } catch (Exception e) {

            Utils.show(e);
        }
    }

    /**
     * Each argument goes into the Bundle under a fixed string key. Exceptions raised while
     * building the bundle or pushing the quiz controller go to Utils.show instead of escaping the
     * click listener.
     */
    public final void startMcq(boolean isEnToOther, int wordsType, int testTypeId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("KEY_IS_EN_TO_OTHER", isEnToOther);
            bundle.putInt("KEY_WORDS_TYPE", wordsType);
            bundle.putInt("KEY_TEST_TYPE_ID", testTypeId);
            pushViewController(new McqViewController(getTabRootManager(), bundle));
        } catch (Exception e) {
            Utils.show(e);
        }
    }

}
