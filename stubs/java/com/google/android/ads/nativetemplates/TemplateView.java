// Stand-in for the native ad templates module's TemplateView (com.google.android.ads.nativetemplates): shows a native ad as a light-blue block with "Ad" and its headline, on the style's background.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {
    /** Light blue for a native ad, so it tells apart from the amber banner placeholder. */
    static final int BLOCK_COLOR = 0xFF81D4FA;

    final TextView blockView;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        blockView = new TextView(context);
        blockView.setBackgroundColor(BLOCK_COLOR);
        blockView.setTextColor(Color.BLACK);
        blockView.setGravity(Gravity.CENTER);
        blockView.setMinHeight(getResources().getDimensionPixelSize(R.dimen.gnt_height_sm));
        addView(blockView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A frame of the style's background shows around the block.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    public void setStyles(NativeTemplateStyle styles) {
        setBackgroundColor(styles.mainBackgroundColor);
    }

    public void setNativeAd(NativeAd nativeAd) {
        blockView.setText("Ad · " + nativeAd.getHeadline());
    }
}
