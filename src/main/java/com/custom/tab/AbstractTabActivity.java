package com.custom.tab;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

/**
 * Base of an activity whose tabs each hold a stack of view controllers. It sets no content view:
 * the subclass lays out its own tab containers after super.onCreate.
 */
public abstract class AbstractTabActivity extends AppCompatActivity {

    /**
     * The preferences every tab reads; subclasses may hand out the instance they keep.
     */
    public SharedPreferences getSharedPreferences() {
        // Each call asks PreferenceManager for the app's default preferences file; overriding this
        // changes what every view controller's getSharedPreferences reads.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Hands the message to every tab's root manager. Only the subclass knows which root managers
     * it has created, so it says how.
     */
    public abstract void sendBroadcastMessage(String action, String message);
}
