package com.zalnotor.utils;

import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

/**
 * Turns the app's HTML, where each linked word is marked with <u>...</u>, into text whose words
 * can be clicked. It touches no view, so it may run on a background task.
 */
public abstract class SpanUtils {

	public interface OnClickListener {
		void onClick(String text);
	}

	/**
	 * Each <u> word becomes a ClickableSpan that hands its shown text to the listener. The span
	 * keeps the text colour of its view and is underlined only when showUnderline is set.
	 */
	public static final SpannableStringBuilder getSpannableStringBuilder(String html, final OnClickListener listener, final boolean showUnderline) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		try {
			// FROM_HTML_MODE_LEGACY matches the single-argument fromHtml, so the text comes out
			// the same on every version.
			Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
			builder.append(spanned);
			// The spans are collected before editing. Swapping spans leaves the text unchanged, so
			// each start and end stays valid.
			UnderlineSpan[] underlineSpans = builder.getSpans(0, builder.length(), UnderlineSpan.class);
			for (UnderlineSpan underlineSpan : underlineSpans) {
				int start = builder.getSpanStart(underlineSpan);
				int end = builder.getSpanEnd(underlineSpan);
				// The word is copied now, so the click hands over the text as shown, e.g. "house"
				// from <u>house</u>.
				final String text = builder.subSequence(start, end).toString();
				builder.removeSpan(underlineSpan);
				builder.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						listener.onClick(text);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						// The colour is left alone, so the word keeps its view's colour.
						// ClickableSpan's default would apply the link colour and an underline.
						ds.setUnderlineText(showUnderline);
					}
				}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
			LogUtils.log(null, e);
		}
		return builder;
	}
}
