/*
 * Robolectric tests of SpanUtils.getSpannableStringBuilder, which strips the <u> tags from its
 * markup and makes each underlined run a ClickableSpan that hands its own text to the listener
 * when clicked. Its boolean argument decides whether those spans draw an underline.
 */
package com.zalnotor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Plain Application: the test needs no app start-up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpanUtilsTest {

	@Test
	public void eachUnderlinedWordIsALinkPassingItsText() {
		final List<String> clicked = new ArrayList<>();
		SpannableStringBuilder text = SpanUtils.getSpannableStringBuilder("<u>Go</u>(<u>move</u>, <u>pass on</u>)<u>x</u><u>y</u>",
				new SpanUtils.OnClickListener() {
					@Override
					public void onClick(String s) {
						clicked.add(s);
					}
				}, true);
		assertEquals("Go(move, pass on)xy", text.toString());
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		// The adjacent x and y must stay two spans, so five tagged runs give five spans.
		assertEquals(5, spans.length);
		List<String> linked = new ArrayList<>();
		for (ClickableSpan span : spans) {
			linked.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
			// Null is passed because the test expects the span to work without its View.
			span.onClick(null);
		}
		// Both lists are filled in the same loop, so equality proves that each click passed
		// exactly the text its span covers.
		assertEquals(linked, clicked);
		assertEquals(new HashSet<>(Arrays.asList("Go", "move", "pass on", "x", "y")), new HashSet<>(clicked));
	}

	@Test
	public void underlineFollowsTheFlag() {
		assertTrue(underlined(true));
		assertFalse(underlined(false));
	}

	private static boolean underlined(boolean showUnderline) {
		SpannableStringBuilder text = SpanUtils.getSpannableStringBuilder("a <u>b</u>", new SpanUtils.OnClickListener() {
			@Override
			public void onClick(String s) {
			}
		}, showUnderline);
		TextPaint paint = new TextPaint();
		// The paint starts opposite to the flag, so the result can only match if updateDrawState
		// sets it.
		paint.setUnderlineText(!showUnderline);
		text.getSpans(0, text.length(), ClickableSpan.class)[0].updateDrawState(paint);
		return paint.isUnderlineText();
	}
}
