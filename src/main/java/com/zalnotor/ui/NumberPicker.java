package com.zalnotor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnotor.utils.LogUtils;

/**
 * A "-  value  +" picker over the whole numbers start..end, each shown by its label. The buttons
 * stop at the ends of the range.
 */
public class NumberPicker extends LinearLayout {

    public interface OnChangedListener {
        void onChanged(NumberPicker picker, int oldVal, int newVal);
    }

    /**
     * The range is start..end, inclusive; setRange, setCurrent and changeCurrent each clamp
     * current into it.
     */
    public int start;
    public int end;
    public int current;
    public String[] displayedValues;
    public OnChangedListener onChangedListener;
    public final Button decrementButton;
    public final TextView valueView;
    public final Button incrementButton;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        decrementButton = new Button(context);
        decrementButton.setText("-");
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        incrementButton = new Button(context);
        incrementButton.setText("+");
        addView(decrementButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1: the value takes all the width left between the two buttons.
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(incrementButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        decrementButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCurrent(current - 1);
            }
        });
        incrementButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCurrent(current + 1);
            }
        });
    }

    /**
     * displayed[i] labels the value start + i.
     */
    public void setRange(int start, int end, String[] displayed) {
        this.start = start;
        this.end = end;
        this.displayedValues = displayed;
        // Keeps the old value if it still fits. With range 1..5 and current 9 the value becomes 5.
        // When end < start, current becomes start.
        current = Math.max(start, Math.min(current, end));
        updateView();
    }

    /**
     * Sets the value without telling the listener, as for a stored setting being shown.
     */
    public void setCurrent(int current) {
        this.current = Math.max(start, Math.min(current, end));
        updateView();
    }

    public void setOnChangeListener(OnChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    /**
     * A user's step: the listener hears it only when the value moves.
     */
    public final void changeCurrent(int newVal) {
        try {
            // Clamping comes first, so "-" at start or "+" at end gives newVal == current and
            // returns without calling the listener.
            newVal = Math.max(start, Math.min(newVal, end));
            if (newVal == current) {
                return;
            }
            int oldVal = current;
            // current and the label change before the listener runs, so a listener that reads
            // picker.current sees the new value.
            current = newVal;
            updateView();
            if (onChangedListener != null) {
                onChangedListener.onChanged(this, oldVal, newVal);
            }
        } catch (Exception e) {
            // A throwing listener is only logged. current and the label have already moved by
            // then.
            LogUtils.log(getContext(), e);
        }
    }

    public final void updateView() {
        // Index into the labels: start 1 and current 3 show displayedValues[2]. With no labels, or
        // an index outside them, the number itself is shown.
        int index = current - start;
        valueView.setText(displayedValues != null && index >= 0 && index < displayedValues.length
                ? displayedValues[index] : String.valueOf(current));
    }
}
