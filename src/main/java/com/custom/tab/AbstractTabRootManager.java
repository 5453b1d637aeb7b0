package com.custom.tab;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewAnimator;

import com.zalnotor.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one tab's stack of view controllers. The bottom one is the tab's root; the top one is
 * shown in the tab's container and gets back presses.
 */
public abstract class AbstractTabRootManager {
    public final AbstractTabActivity activity;
    public final LayoutInflater layoutInflater;
    /**
     * Holds one child per controller on the stack, in stack order.
     */
    public final ViewAnimator container;
    /**
     * Index 0 is the tab's root and the last element is on top; the container's children follow
     * the same order.
     */
    public final List<AbstractViewController> viewControllers = new ArrayList<>();

    public AbstractTabRootManager(AbstractTabActivity activity, LayoutInflater layoutInflater, ViewAnimator container, int tabIndex) {
        this.activity = activity;
        this.layoutInflater = layoutInflater;
        this.container = container;
    }

    public AbstractTabActivity getActivity() {
        return activity;
    }

    public final AbstractViewController getTopViewController() {
        // Null only before the root is added or after onDestroy has emptied the stack.
        return viewControllers.isEmpty() ? null : viewControllers.get(viewControllers.size() - 1);
    }

    /**
     * Puts the controller on top and shows its view, without resuming it: a tab's root is
     * resumed by onResume when the activity shows the tab.
     */
    public void addViewController(AbstractViewController viewController) {
        try {
            viewControllers.add(viewController);
            View view = viewController.getView();
            container.addView(view);
            // The child is found by its view rather than by the stack size, so the shown child is
            // the one just added.
            container.setDisplayedChild(container.indexOfChild(view));
        } catch (Exception e) {
            LogUtils.log(activity, e);
        }
    }

    /**
     * Puts the controller on top, shows it and resumes it.
     */
    public void pushViewController(AbstractViewController viewController) {
        addViewController(viewController);
        try {
            // A failing onResume is logged; the controller stays on the stack and shown.
            viewController.onResume();
        } catch (Exception e) {
            LogUtils.log(activity, e);
        }
    }

    /**
     * Takes the controller off the stack and destroys it; when it was on top, the one below is
     * shown and resumed. The root stays, so the tab is never empty.
     */
    public void popViewController(AbstractViewController viewController) {
        try {
            int index = viewControllers.indexOf(viewController);
            // Both -1 (not on the stack) and 0 (the root) return with nothing changed, so
            // finishing twice or finishing the root does nothing.
            if (index <= 0) {
                return;
            }
            // Taken before the removal, since afterwards size - 1 points at the controller below.
            boolean wasTop = index == viewControllers.size() - 1;
            viewControllers.remove(index);
            container.removeView(viewController.getView());
            viewController.onDestroy();
            if (wasTop) {
                // Never null here: index was at least 1, so the root is still on the stack.
                AbstractViewController top = getTopViewController();
                container.setDisplayedChild(container.indexOfChild(top.getView()));
                top.onResume();
            }
        } catch (Exception e) {
            LogUtils.log(activity, e);
        }
    }

    public final boolean isRootViewController(AbstractViewController viewController) {
        return !viewControllers.isEmpty() && viewControllers.get(0) == viewController;
    }

    /**
     * Resumes the controller on top, which is the one the user sees.
     */
    public void onResume() {
        try {
            AbstractViewController top = getTopViewController();
            if (top != null) {
                top.onResume();
            }
        } catch (Exception e) {
            LogUtils.log(activity, e);
        }
    }

    /**
     * Asks the controller on top; false means nothing in the tab used the press, so the activity
     * may exit.
     */
    public boolean onBackPressed() {
        try {
            AbstractViewController top = getTopViewController();
            return top != null && top.onBackPressed();
        } catch (Exception e) {
            LogUtils.log(activity, e);
        }
        return false;
    }

    /**
     * Every controller on the stack hears it, so hidden ones stay in step too. A copy is walked
     * because a controller may finish itself meanwhile.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        for (AbstractViewController viewController : new ArrayList<>(viewControllers)) {
            try {
                viewController.onSharedPreferenceChanged(sharedPreferences, key);
            } catch (Exception e) {
                LogUtils.log(activity, e);
            }
        }
    }

    public void broadcastMessageReceived(String action, String message) {
        // A copy is walked for the same reason as in onSharedPreferenceChanged.
        for (AbstractViewController viewController : new ArrayList<>(viewControllers)) {
            try {
                viewController.broadcastMessageReceived(action, message);
            } catch (Exception e) {
                LogUtils.log(activity, e);
            }
        }
    }

    /**
     * Destroys every controller, top first, and empties the tab.
     */
    public void onDestroy() {
        List<AbstractViewController> list = new ArrayList<>(viewControllers);
        // Emptied before any onDestroy runs, so a controller that calls finish while being
        // destroyed is not found and popViewController returns at once.
        viewControllers.clear();
        // Top first is the reverse of push order.
        for (int i = list.size() - 1; i >= 0; i--) {
            try {
                list.get(i).onDestroy();
            } catch (Exception e) {
                LogUtils.log(activity, e);
            }
        }
        try {
            container.removeAllViews();
        } catch (Exception e) {
            LogUtils.log(activity, e);
        }
    }

    /**
     * Goes through the activity, so the root managers of the other tabs hear it as well.
     */
    public void sendBroadcastMessage(String action, String message) {
        try {
            // A failure in the activity or in another tab is logged here instead of reaching the
            // sender.
            activity.sendBroadcastMessage(action, message);
        } catch (Exception e) {
            LogUtils.log(activity, e);
        }
    }
}
