package com.zalnotor.viewcontroller;

import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.galdavia.mr.DictionaryActivity;

/**
 * Builds the root controller of each tab, in the order of DictionaryActivity.TITLE_IDS: home,
 * favorites, history, games, settings, add or edit words.
 */
public class TabRootManager extends AbstractTabRootManager {

    public TabRootManager(DictionaryActivity activity, LayoutInflater layoutInflater, ViewAnimator container, int tabIndex) {
        super(activity, layoutInflater, container, tabIndex);
        AbstractViewController root;
        // tabIndex follows DictionaryActivity.TITLE_IDS. Any index outside 0..4, negative ones
        // included, gets the add-or-edit-words screen.
        switch (tabIndex) {
            case 0:
                root = new WDViewController(this);
                break;
            case 1:
                root = new FavoritesMenuViewController(this);
                break;
            case 2:
                root = new HistoryMenuViewController(this);
                break;
            case 3:
                root = new GamesViewController(this);
                break;
            case 4:
                root = new SettingsViewController(this);
                break;
            default:
                root = new AddWordsViewController(this);
                break;
        }
        // Not resumed here: the activity resumes the tab right after creating it.
        addViewController(root);
    }
}
