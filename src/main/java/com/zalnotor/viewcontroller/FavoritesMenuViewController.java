/*
 * Shows a menu of four study-plan lists and opens the chosen one. Two buttons open
 * StudyPlanViewController for English words and two open StudyPlanOtherViewController for words of
 * the app's other language, each either newest first or alphabetical. Every button passes an
 * ordering string to the controller it pushes. The labels fill one format resource per order with
 * either English or the language_name resource. Back returns through the activity's showHome(),
 * and resuming hides the keyboard.
 */
package com.zalnotor.viewcontroller;

import android.view.View;
import android.widget.Button;

import com.zalnotor.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.galdavia.mr.DictionaryActivity;
import com.galdavia.mr.R;

import java.util.Locale;

public class FavoritesMenuViewController extends AbstractViewController {

    public DictionaryActivity dictionaryActivity;

    public FavoritesMenuViewController(final AbstractTabRootManager tabRootManager) {

        super(tabRootManager, R.layout.favorites);

        try {
            this.dictionaryActivity = (DictionaryActivity) getActivity();

            final Button button1 = findViewById(R.id.button_study_plan_order_by_time);
            // The same resource serves both word sets. Only the inserted name changes: English
            // here, and language_name for the third and fourth buttons.
            button1.setText(String.format(Locale.ENGLISH, getString(R.string.study_plan_newest), "English"));
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The argument is an ordering clause. add_time DESC puts the most recently
                    // added words first, while word ASC, used by the other buttons, sorts by the
                    // word text.
                    pushViewController(new StudyPlanViewController(getTabRootManager(), "add_time DESC"));
                }
            });

            final Button button2 = findViewById(R.id.button_study_plan_order_by_alphabetical);
            button2.setText(String.format(Locale.ENGLISH, getString(R.string.study_plan_alphabeticallly), "English"));
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    pushViewController(new StudyPlanViewController(getTabRootManager(), "word ASC"));
                }
            });

            final Button button3 = findViewById(R.id.button_study_plan_other_order_by_time);
            button3.setText(String.format(Locale.ENGLISH, getString(R.string.study_plan_newest), getString(R.string.language_name)));
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    pushViewController(new StudyPlanOtherViewController(getTabRootManager(), "add_time DESC"));
                }
            });

            final Button button4 = findViewById(R.id.button_study_plan_other_order_by_alphabetical);
            button4.setText(String.format(Locale.ENGLISH, getString(R.string.study_plan_alphabeticallly), getString(R.string.language_name)));
            button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    pushViewController(new StudyPlanOtherViewController(getTabRootManager(), "word ASC"));
                }
            });

        } catch (Exception e) {

            // Any failure while finding or wiring a button stops setup at that point, so the
            // buttons after it get no listener.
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
            Utils.hideKeyboard(getActivity());
        } catch (Exception e) {

            Utils.show(e);
        }
    }
}
