package com.zalnotor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ViewAnimator;

import com.galdavia.mr.R;
import com.zalnotor.utils.LogUtils;

/**
 * Two-position direction toggle: child 0 (closed) is English to the other language, child 1
 * (opened) the other way round. A tap on it, or on its R.id.handle child, flips it. The position
 * is kept here, so it holds even when the layout gives fewer than two children to show. The
 * handle covers the label that is not in force: at the right when closed, at the left when opened.
 */
public class SlidingDrawer extends ViewAnimator {

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    /**
     * Always 0 or 1, and the only record of the position. ViewAnimator's own index moves only when
     * that child exists.
     */
    public int displayedChild = 0;
    public OnDrawerOpenListener onDrawerOpenListener;
    public OnDrawerCloseListener onDrawerCloseListener;
    /** The R.id.handle child, or null when the layout gives none. */
    View handle;

    public final OnClickListener toggleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips 0 to 1 and 1 to 0. Taps on the drawer and on its handle share this listener.
            setDisplayedChild(displayedChild == 0 ? 1 : 0);
        }
    };

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(toggleClickListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View view = findViewById(R.id.handle);
        // findViewById also returns this view when its own id is handle; only a descendant counts
        // as the handle.
        if (view != null && view != this) {
            handle = view;
            handle.setOnClickListener(toggleClickListener);
        }
    }

    public boolean isOpened() {
        return displayedChild == 1;
    }

    @Override
    public int getDisplayedChild() {
        return displayedChild;
    }

    /**
     * 0 closes, anything else opens. The matching listener runs at once, and only when the
     * position really changes, so callers may set the position they already have.
     */
    @Override
    public void setDisplayedChild(int whichChild) {
        try {
            // Any nonzero index opens, so -1 or 5 act like 1.
            int which = whichChild == 0 ? 0 : 1;
            // Setting the current position returns here, with no handle move and no listener call.
            if (which == displayedChild) {
                return;
            }
            // Stored before the listeners run, so isOpened() inside them reports the new position.
            displayedChild = which;
            // The cast expects the handle's parent to give FrameLayout layout params, as this view
            // does for its direct children.
            if (handle != null) {
                ((LayoutParams) handle.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL
                        | (which == 1 ? Gravity.LEFT : Gravity.RIGHT);
                // The gravity is changed on the existing params in place, so a layout pass has to
                // be requested for it to show.
                handle.requestLayout();
            }
            // With one child or none, the position and the listeners still change; only the shown
            // child stays the same.
            if (getChildCount() > which) {
                super.setDisplayedChild(which);
            }
            if (which == 1) {
                if (onDrawerOpenListener != null) {
                    onDrawerOpenListener.onDrawerOpened();
                }
            } else if (onDrawerCloseListener != null) {
                onDrawerCloseListener.onDrawerClosed();
            }
        } catch (Exception e) {
            LogUtils.log(getContext(), e);
        }
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
        this.onDrawerOpenListener = onDrawerOpenListener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
        this.onDrawerCloseListener = onDrawerCloseListener;
    }
}
