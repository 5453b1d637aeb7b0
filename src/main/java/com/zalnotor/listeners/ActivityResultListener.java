package com.zalnotor.listeners;

import android.content.Intent;

/**
 * Receives the result of an activity that a screen launched through the activity's shared launcher.
 */
public interface ActivityResultListener {
	/**
	 * data may be null when the launched activity set no result Intent.
	 */
	void onActivityResult(int resultCode, Intent data);
}
