/*
 * Keeps an ongoing foreground notification that opens the dictionary and, on Android versions
 * before S, listens to the clipboard to look up copied text. Each onStartCommand reads the
 * preferences. If the notification-bar icon is disabled, the service stops itself. Otherwise it
 * builds a channel and notification once, calls startForeground, and adds the clipboard listener
 * once. The listener defers to FloatingViewAndClipboardService whenever that service is running,
 * so only one of the two reacts to a copy.
 */
package com.galdavia.mr;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.zalnotor.utils.Utils;

import java.io.File;
import java.util.Locale;

public class NotificationAndClipboardService extends Service {
    /**
     * Added once in onStartCommand and kept here so that onDestroy removes the same instance.
     */
    public ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;
    /**
     * Guards against calling startForeground again when onStartCommand runs repeatedly.
     */
    public boolean isForgrounded = false;

    public NotificationAndClipboardService() {
    }

    /**
     * Channels exist only from Android O; on older versions this does nothing. The channel is
     * created at high importance with no sound, and calling this again with the same ID on each
     * start creates no duplicate.
     */
    public final void createNotificationChannel(String channelID, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);
            channel.setSound(null, null);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }

    /**
     * Uses the platform builder that takes a channel ID, which exists only from Android O, and the
     * caller uses it only there. The notification is ongoing and not auto-cancelled, so a tap does
     * not dismiss it. Returns null if building throws.
     */
    public final Notification getNotification(String channelId, String title, String contentText, PendingIntent intent, Uri notificationSound) {
        Notification notification = null;

        try {
            notification = new Notification.Builder(this, channelId)
                    .setSmallIcon(Utils.getNotificationIcon())
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setColor(getResources().getColor(R.color.notification_background))
                    .setPriority(Notification.PRIORITY_MAX)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setContentIntent(intent)
                    .build();
        } catch (Exception e) {
            Utils.show(e);
        }

        return notification;
    }

    /**
     * Compat builder for releases before O, where the channel ID has no effect; it applies the
     * same settings and returns null on failure.
     */
    public final Notification getNotificationBelowOrio(String channelId, String title, String contentText, PendingIntent intent, Uri notificationSound) {
        Notification notification = null;

        try {
            notification = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(Utils.getNotificationIcon())
                    .setContentTitle(title)
                    .setContentText(contentText)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setColor(getResources().getColor(R.color.notification_background))
                    .setPriority(Notification.PRIORITY_MAX)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setContentIntent(intent)
                    .build();
        } catch (Exception e) {
            Utils.show(e);
        }

        return notification;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            // The listener is only added below Android S, so removal is limited to the same
            // versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
            }
        } catch (Exception e) {
            Utils.show(e);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Preferences are re-read on each start, so settings changed since the last start
            // command take effect here.
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            boolean bShowOnNotificationBar = sharedPreferences.getBoolean("SHOW_ICON_ON_NOTIF_BAR", true);
            boolean bShowMeaningAsPopUp = sharedPreferences.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", false);

            // When the notification icon is turned off, the service stops and no clipboard
            // listener is added.
            if (!bShowOnNotificationBar) {
                NotificationAndClipboardService.this.stopSelf();
            } else {
                if (bShowOnNotificationBar) {
                    if (!isForgrounded) {
                        try {
                            // The tap target depends on the popup preference as it was when the
                            // notification was first built, because later starts skip this block.
                            Intent mainIntent = new Intent(NotificationAndClipboardService.this, bShowMeaningAsPopUp ? PopupActivity.class : DictionaryActivity.class);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            // Above Android P the tap opens with the clipboard_popup action; older
                            // releases use the main action.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                mainIntent.setAction("com.dictionary.ur.action.clipboard_popup");
                            } else {
                                mainIntent.setAction("com.dictionary.ur.action.main");
                            }

                            // Request code 131 with FLAG_UPDATE_CURRENT updates an existing
                            // matching PendingIntent instead of creating another; FLAG_MUTABLE is
                            // added from M on.
                            PendingIntent pendingMainIntent = PendingIntent.getActivity(NotificationAndClipboardService.this, 131, mainIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                            // The app name, wrapped in single quotes, fills the placeholder of the
                            // tap_to_open string.
                            String title = String.format(Locale.ENGLISH, NotificationAndClipboardService.this.getString(R.string.tap_to_open), "\'" + NotificationAndClipboardService.this.getString(R.string.app_name) + "\'");
                            String message = NotificationAndClipboardService.this.getString(R.string.instruction_to_remove);
                            // The channel ID is derived from the package name, so package a.b
                            // gives c_a.b.
                            String channelId = "c_" + NotificationAndClipboardService.this.getPackageName();
                            String channelName = NotificationAndClipboardService.this.getString(R.string.app_name);
                            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            createNotificationChannel(channelId, channelName);

                            //Main notification for all(Android 7.1 below, Android oreo and above)
                            Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? getNotification(channelId, title, message, pendingMainIntent, notificationSound) : getNotificationBelowOrio(channelId, title, message, pendingMainIntent, notificationSound);
                            // Notification ID 131 matches the PendingIntent request code.
                            // isForgrounded is set only after this returns, so a failure lets the
                            // next start command try again.
                            startForeground(131, notification);

                            isForgrounded = true;
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }
                } else {
                    if (isForgrounded) {
                        stopForeground(true);

                        isForgrounded = false;
                    }
                }

                try {
                    // Added once per service instance and only before Android S; sticky restarts
                    // reach this path again, but the null check prevents a second listener.
                    if (onPrimaryClipChangedListener == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                        clipboard.addPrimaryClipChangedListener(onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                            @Override
                            public void onPrimaryClipChanged() {
                                try {
                                    // While the floating-icon service is running it handles copies
                                    // itself, so this listener does nothing and two screens are
                                    // not opened for one copy.
                                    if (!Utils.isServiceRunning(NotificationAndClipboardService.this, FloatingViewAndClipboardService.class)) {
                                        boolean bEnableCopyScanner = sharedPreferences.getBoolean("ENABLE_COPY_SCANNER", true);

                                        if (bEnableCopyScanner) {
                                            String text = Utils.getClipboardText(clipboard, NotificationAndClipboardService.this, sharedPreferences, false);

                                            if (text != null) {
                                                long time = System.currentTimeMillis();
                                                final Intent intent;

                                                // Synchronous commit, so the pending flag and
                                                // timestamps are stored before either activity is
                                                // started.
                                                sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true).
                                                        putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", time).putLong("LAST_COPY_SCANNER_START_TIME", time).commit();

                                                // The popup choice is read at each copy, so a
                                                // later preference change applies at once.
                                                if (sharedPreferences.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", false)) {
                                                    //Set pref to finish main app if exist
                                                    sharedPreferences.edit().putLong("KEY_FINISH_MAIN_APP", System.currentTimeMillis()).commit();

                                                    intent = new Intent(NotificationAndClipboardService.this, PopupActivity.class);
                                                    intent.setAction(Intent.ACTION_SEND);
                                                    intent.putExtra(Intent.EXTRA_TEXT, text);
                                                    intent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", true);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                                    NotificationAndClipboardService.this.startActivity(intent);
                                                } else {
                                                    // Without the popup preference, the copied text goes
                                                    // to DictionaryActivity as ACTION_SEND with
                                                    // EXTRA_TEXT.
                                                    intent = new Intent(NotificationAndClipboardService.this, DictionaryActivity.class);
                                                    intent.setAction(Intent.ACTION_SEND);
                                                    intent.putExtra(Intent.EXTRA_TEXT, text);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                                    NotificationAndClipboardService.this.startActivity(intent);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Errors are reported twice: once through Utils.getException
                                    // and once as the raw exception.
                                    Utils.show(Utils.getException(e));
                                    Utils.show(e);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Utils.show(e);
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }

        // Returned on every path, including after stopSelf or a caught failure.
        return Service.START_STICKY;
    }
}
