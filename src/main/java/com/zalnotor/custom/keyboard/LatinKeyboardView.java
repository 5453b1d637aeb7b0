package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The built-in keyboard's view. It tells its owner about configuration changes, because the
 * key layouts have to be rebuilt for the new size.
 */
public class LatinKeyboardView extends KeyboardView {

    public interface OnConfigurationChangeListener {
        void onConfigurationChanged(Configuration newConfig);
    }

    /**
     * Only one listener is kept: setting another replaces it, and null means nobody is told.
     */
    public OnConfigurationChangeListener onConfigurationChangeListener;

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnConfigurationChangeListener(OnConfigurationChangeListener onConfigurationChangeListener) {
        this.onConfigurationChangeListener = onConfigurationChangeListener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The view's own handling runs before the listener, so the listener sees the view already
        // updated.
        super.onConfigurationChanged(newConfig);
        if (onConfigurationChangeListener != null) {
            onConfigurationChangeListener.onConfigurationChanged(newConfig);
        }
    }
}
