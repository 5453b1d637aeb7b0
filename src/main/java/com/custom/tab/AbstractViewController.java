package com.custom.tab;

import android.content.SharedPreferences;
import android.view.View;

/**
 * One screen of a tab. The layout is inflated in the constructor, so subclasses can look up
 * their views right after super.
 */
public abstract class AbstractViewController {
    public final AbstractTabRootManager tabRootManager;
    public final View view;

    public AbstractViewController(AbstractTabRootManager tabRootManager, int layoutResId) {
        this.tabRootManager = tabRootManager;
        // attachToRoot false gives the view the container's layout params without adding it; the
        // root manager adds it when it shows the controller.
        this.view = tabRootManager.layoutInflater.inflate(layoutResId, tabRootManager.container, false);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller.
        return (T) view.findViewById(id);
    }

    public View getView() {
        return view;
    }

    public AbstractTabActivity getActivity() {
        return tabRootManager.getActivity();
    }

    public String getString(int resId) {
        return tabRootManager.getActivity().getString(resId);
    }

    public SharedPreferences getSharedPreferences() {
        return tabRootManager.getActivity().getSharedPreferences();
    }

    public AbstractTabRootManager getTabRootManager() {
        return tabRootManager;
    }

    /**
     * Shows the controller on top of this tab's stack and resumes it.
     */
    public void pushViewController(AbstractViewController viewController) {
        tabRootManager.pushViewController(viewController);
    }

    /**
     * Leaves the stack and is destroyed; the controller below is shown and resumed. A tab's root
     * never finishes.
     */
    public void finish() {
        // popViewController ignores the root and controllers already off the stack, so a second
        // call does nothing.
        tabRootManager.popViewController(this);
    }

    /**
     * Called whenever this controller becomes the one shown.
     */
    public void onResume() {
    }

    public void onDestroy() {
    }

    /**
     * A pushed controller closes on back; the root leaves the press to the activity.
     */
    public boolean onBackPressed() {
        // Compared by identity with the bottom of the stack.
        if (tabRootManager.isRootViewController(this)) {
            return false;
        }
        finish();
        return true;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    public void broadcastMessageReceived(String key, String message) {
    }
}
