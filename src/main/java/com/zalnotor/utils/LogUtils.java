package com.zalnotor.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs an exception to the system log; safe from any thread and never touches the UI.
 */
public abstract class LogUtils {

	public static final void log(Context context, Exception e) {
		// context is never read, which is why callers may pass null.
		Log.e("LogUtils", String.valueOf(e), e);
	}
}
