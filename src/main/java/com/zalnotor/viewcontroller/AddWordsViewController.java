/*
 * Builds the screen where the user types an English word to add. The constructor inflates
 * add_words, styles the text field, may show a one-time hint, and wires a clear button and an OK
 * button. OK runs next(), which either pushes an AddWordsDetailsViewController carrying the typed
 * text onto the tab stack or warns that the field is empty. Back hands control to the activity's
 * showHome(), and each resume hides the keyboard.
 */
package com.zalnotor.viewcontroller;

import android.view.View;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.AppCompatEditText;

import com.zalnotor.utils.ThemeUtils;
import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.galdavia.mr.DictionaryActivity;
import com.galdavia.mr.R;

public class AddWordsViewController extends AbstractViewController {

    /**
     * Read by next() on every OK tap, so it must be assigned in the constructor before either
     * button can do anything useful.
     */
    public AppCompatEditText englishEditText;
    public ViewAnimator mainViewAnimator;
    public DictionaryActivity dictionaryActivity;

    public AddWordsViewController(final AbstractTabRootManager tabRootManager) {

        super(tabRootManager, R.layout.add_words);

        try {
            this.dictionaryActivity = (DictionaryActivity) getActivity();

            mainViewAnimator = findViewById(R.id.main_view_flipper);

            englishEditText = findViewById(R.id.english_word_field);
            // The theme index comes from the activity, so the field's look follows the activity's
            // current background choice.
            ThemeUtils.setEditTextProperties(this.dictionaryActivity, englishEditText, this.dictionaryActivity.getBackgroundIndex());

            if (!this.dictionaryActivity.isCharsetSimilarToEnglish()) {
                // The flag is saved with commit(), which writes synchronously, before the alert is
                // shown. The hint therefore appears at most once, even if showing it throws.
                if (!getSharedPreferences().getBoolean("KEY_IS_SHOWN_ADD_WORD_MSG", false)) {
                    getSharedPreferences().edit().putBoolean("KEY_IS_SHOWN_ADD_WORD_MSG", true).commit();
                    String message = String.format(getString(R.string.writing_supported), getString(R.string.language_name));
                    Utils.showAlertMessage(dictionaryActivity, message);
                }
            }

            findViewById(R.id.button_clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        englishEditText.setText("");
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        next();
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public final void next() {
        try {
            String english = englishEditText.getText().toString();

            // Only an empty field is rejected. A text made only of spaces has a length above zero
            // and is passed on as typed.
            if (english.length() > 0) {

                pushViewController(new AddWordsDetailsViewController(getTabRootManager(), english));
            } else {

                Utils.showAlertMessage(dictionaryActivity, this.getString(R.string.messge_empty_string));
            }
        } catch (Exception e) {

            Utils.show(e);
        }
    }

    @Override
    public boolean onBackPressed() {

        dictionaryActivity.showHome();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            Utils.hideKeyboard(dictionaryActivity);
        } catch (Exception e) {
            Utils.show(e);
        }
    }
}
