/*
 * Gives a plain edit text the same clear icon. init installs the default listener, which empties
 * the text, then shows the icon through showClearButton and routes touches to onCustomTouch. A
 * release over the right-hand icon runs onClearListener and sets justCleared. Touch errors are
 * printed as stack traces, while init and setImgClearButton catch nothing.
 */
package com.zalnotor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.zalnotor.utils.Utils;
import com.galdavia.mr.R;

public class ClearableEditText extends AppCompatEditText {

    // Callback
    public final OnClearListener defaultClearListener = new OnClearListener() {
        @Override
        public void onClear() {
            ClearableEditText.this.setText("");
        }
    };
    public Drawable imgClearButton;
    // callback to the hosting class which has implemented onClear event
    public OnClearListener onClearListener;
    public boolean justCleared;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {

        this.justCleared = false;
        // Set the default listener
        onClearListener = defaultClearListener;
        // Set the initial clear button image
        imgClearButton = Utils.getDDrawable(getContext(), R.drawable.clear_search_black);
        showClearButton();

        setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View v, final MotionEvent event) {
                onCustomTouch(event);
                // Returning false lets the normal edit-text touch handling run as well.
                return false;
            }
        });
    }

    public void onCustomTouch(MotionEvent event) {

        try {

            // Once the icon is removed, for example with setImgClearButton(null), no tap counts as
            // a clear.
            if (getCompoundDrawables()[2] == null) {
                return;
            }

            if (event.getAction() != MotionEvent.ACTION_UP) {
                return;
            }

            // Touch released over the clear button at the right edge
            if (event.getX() > getWidth() - getPaddingRight() - imgClearButton.getIntrinsicWidth()) {
                // With width 300, right padding 12 and a 40-pixel icon, any release at x above 248
                // reaches this call.
                onClearListener.onClear();
                justCleared = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setImgClearButton(Drawable imgClearButton) {
        this.imgClearButton = imgClearButton;
        showClearButton();
    }

    public void showClearButton() {
        // The icon takes only the right slot at its intrinsic size, and any left, top or bottom
        // drawable is removed.
        setCompoundDrawablesWithIntrinsicBounds(null, null, imgClearButton, null);
    }


    public void setOnClearListener(final OnClearListener listener) {
        this.onClearListener = listener;
    }

    public interface OnClearListener {
        void onClear();
    }
}
