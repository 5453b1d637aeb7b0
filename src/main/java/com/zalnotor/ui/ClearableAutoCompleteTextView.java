/*
 * Adds a tappable clear icon to an auto-complete field. init puts the icon in the right
 * compound-drawable slot and sends every touch to onCustomTouch. A touch released over the icon
 * runs the current OnClearListener, which empties the text by default, and sets justCleared.
 * Exceptions go to Utils.show rather than propagating.
 */
package com.zalnotor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.zalnotor.utils.Utils;
import com.galdavia.mr.R;

public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    /**
     * Held apart from the compound drawables because onCustomTouch uses its intrinsic width to
     * size the hit zone.
     */
    public Drawable imgClearButton;
    public boolean justCleared;

    public ClearableAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public ClearableAutoCompleteTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {

        try {

            justCleared = false;

            imgClearButton = Utils.getDDrawable(getContext(), R.drawable.clear_search_white);
            setCompoundDrawablesWithIntrinsicBounds(null, null, imgClearButton, null);


            setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(final View v, final MotionEvent event) {
                    onCustomTouch(event);
                    // Returning false leaves the event unconsumed, so the field's own focus and
                    // cursor handling still runs.
                    return false;
                }
            });

        } catch (Exception e) {

            Utils.show(e);
        }
    }

    public void onCustomTouch(MotionEvent event) {

        try {

            // Index 2 is the right-hand drawable, so touches are ignored while no icon is shown.
            if (getCompoundDrawables()[2] == null) {
                return;
            }

            if (event.getAction() != MotionEvent.ACTION_UP) {
                return;
            }

            // Touch released over the clear button at the right edge
            if (event.getX() > getWidth() - getPaddingRight() - imgClearButton.getIntrinsicWidth()) {
                // The zone starts one icon width inside the right padding. With width 400, padding
                // 16 and a 48-pixel icon, a release at x above 336 clears.
                onClearListener.onClear();
                // This is skipped if the listener throws, and only init sets it back to false.
                justCleared = true;
            }

        } catch (Exception e) {
            Utils.show(e);
        }
    }


    public void setImgClearButton(Drawable imgClearButton) {
        try {
            this.imgClearButton = imgClearButton;
            setCompoundDrawablesWithIntrinsicBounds(null, null, imgClearButton, null);
        } catch (Exception e) {
            Utils.show(e);
        }
    }


    public interface OnClearListener {
        void onClear();
    }

    public final OnClearListener defaultClearListener = new OnClearListener() {
        @Override
        public void onClear() {
            try {
                ClearableAutoCompleteTextView.this.setText("");
            } catch (Exception e) {
                Utils.show(e);
            }
        }
    };

    // callback to the hosting class which has implemented onClear event
    public ClearableAutoCompleteTextView.OnClearListener onClearListener = this.defaultClearListener;

    /**
     * With null here, the next tap on the icon throws inside onCustomTouch and is passed to
     * Utils.show.
     */
    public void setOnClearListener(final ClearableAutoCompleteTextView.OnClearListener listener) {
        this.onClearListener = listener;
    }
}
