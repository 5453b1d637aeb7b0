/*
 * Watches the clipboard on Android versions below S and, when text is copied, opens either
 * PopupActivity or DictionaryActivity with that text as an ACTION_SEND extra. onStartCommand
 * registers a listener and keeps it in a field, so a later start or onDestroy can remove the same
 * instance. The listener does nothing while either FloatingViewAndClipboardService or
 * NotificationAndClipboardService is running, or when the ENABLE_COPY_SCANNER preference is off.
 * It shares state with the activities through SharedPreferences flags written just before each
 * launch.
 */
package com.galdavia.mr;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import androidx.preference.PreferenceManager;

import com.zalnotor.utils.Utils;

import java.io.File;

@SuppressLint("NewApi")
public class ClipboardService extends Service {
    public ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;
    /**
     * Delegates to the application object, so any database-path rule defined in the Application
     * subclass also applies to databases opened from this service.
     */
    @Override
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            // Matches the version check in onStartCommand, which is the only place a listener is
            // registered.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE))
                        .removePrimaryClipChangedListener(onPrimaryClipChangedListener);
            }
        }catch (Exception e){
            Utils.show(e);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Captured by the listener below, which reads and writes these preferences on each
            // clipboard change.
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Avoid stacking listeners when the service is started more than once
                if (this.onPrimaryClipChangedListener != null) {
                    clipboard.removePrimaryClipChangedListener(this.onPrimaryClipChangedListener);
                }
                this.onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    @Override
                    public void onPrimaryClipChanged() {
                        try {
                            // Those two services also react to the clipboard; skipping here avoids
                            // opening a second activity for the same copy. The scanner defaults to
                            // enabled when the preference is absent.
                            if(!Utils.isServiceRunning(ClipboardService.this, FloatingViewAndClipboardService.class) && !Utils.isServiceRunning(ClipboardService.this, NotificationAndClipboardService.class)
                                    && sharedPreferences.getBoolean("ENABLE_COPY_SCANNER", true)) {
                                String text = Utils.getClipboardText(clipboard, ClipboardService.this, sharedPreferences, false);
                                if(text != null) {
                                    long now = System.currentTimeMillis();

                                    // commit writes synchronously, so the pending flag and the
                                    // shared timestamp are stored before the activity is started
                                    // and can read them.
                                    sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true).putLong
                                            ("KEY_POPUP_ACTIVITY_REQUEST_TIME", now).putLong("LAST_COPY_SCANNER_START_TIME", now).commit();
                                    Intent intent;
                                    if (sharedPreferences.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", false)) {
                                        // This timestamp is written only on the popup route,
                                        // before PopupActivity is launched.
                                        sharedPreferences.edit().putLong("KEY_FINISH_MAIN_APP", System.currentTimeMillis()).commit();
                                        intent = new Intent(ClipboardService.this, PopupActivity.class);
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_TEXT, text);
                                        intent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", true);
                                        // A Service is not an Activity context, so starting an
                                        // activity from it requires FLAG_ACTIVITY_NEW_TASK.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        ClipboardService.this.startActivity(intent);
                                    } else {
                                        intent = new Intent(ClipboardService.this, DictionaryActivity.class);
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_TEXT, text);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        ClipboardService.this.startActivity(intent);
                                    }
                                }
                            }
                        }catch (Exception e){
                            // Shows the value from Utils.getException and then the raw exception
                            // itself.
                            Utils.show(Utils.getException(e));
                            Utils.show(e);
                        }

                    }
                };

                clipboard.addPrimaryClipChangedListener(this.onPrimaryClipChangedListener);
            }
        }catch (Exception e){
            Utils.show(e);
        }

        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // argument is not read, so a restart with a null intent still registers the listener.
        return Service.START_STICKY;
    }
}
