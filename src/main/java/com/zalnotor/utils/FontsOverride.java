package com.zalnotor.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static faces (e.g. MONOSPACE), so that every view whose style asks
 * for that face shows the app font instead.
 */
public abstract class FontsOverride {

	public static final void setDefaultFont(Context context, String staticTypefaceFieldName, Typeface newTypeface) {
		try {
			// getDeclaredField sees only fields declared on Typeface itself, such as MONOSPACE. An
			// unknown name is logged and nothing changes.
			Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			field.setAccessible(true);
			field.set(null, newTypeface);
		} catch (Exception e) {
			LogUtils.log(context, e);
		}
	}
}
