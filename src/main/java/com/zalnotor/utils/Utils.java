/*
 * Static Android helpers for clipboard word capture, daily word notifications, custom themed
 * dialogs, service control and device or permission checks. Clipboard text moves from
 * getClipboardText through getClipData into getModifiedText, which either cleans the text or
 * rejects it. SharedPreferences hold the last captured word and the settings that drive timing.
 * Notification timing is decided by shouldShowNotification against up to five daily slots before
 * showWorldOfTheDay posts anything, and manageClipboardAndNotificationbar uses isServiceRunning
 * and a preference to choose between two services. Most methods catch every exception, hand it to
 * show, which discards it, and return a default such as null, false or 0.
 */
package com.zalnotor.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.zalnotor.db.DatabaseAccessor;
import com.google.android.gms.vision.text.TextRecognizer;
import com.galdavia.mr.BackgroundWorker;
import com.galdavia.mr.ClipboardService;
import com.galdavia.mr.DictionaryActivity;
import com.galdavia.mr.NotificationAndClipboardService;
import com.galdavia.mr.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Abstract so it cannot be instantiated; every member is static.
 */
public abstract class Utils {

    /**
     * Accepts a message and does nothing with it, so every diagnostic routed here is dropped,
     * including the caught exceptions below.
     */
    public static final void show(String s) {
        // Logging is disabled.
    }

    /**
     * Still formats the full stack trace before discarding it, so the cost of getException is paid
     * on every call.
     */
    public static final void show(Exception ex) {
        show(getException(ex));
    }

    /**
     * Prints the stack trace into an in-memory buffer and returns it as text; returns null if
     * printing or conversion throws.
     */
    public static final String getException(Exception ex) {
        String stackTrace = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintWriter pw = new PrintWriter(baos);
            ex.printStackTrace(pw);
            // Closing the writer flushes its buffered characters into baos; reading baos before
            // this could return an incomplete trace.
            pw.close();
            baos.close();
            stackTrace = baos.toString();
        } catch (Exception e) {
        }
        return stackTrace;
    }

    public static void openAppDetaisSettings(Context context) {
        try {
            // Opens the system details screen for this app through a package: URI; a missing
            // handler is caught and dropped.
            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + context.getPackageName());
            i.setData(uri);
            context.startActivity(i);
        } catch (Exception e) {
            show(e);
        }
    }

    /**
     * Builds, without showing, a dialog styled with R.style.c_dialog around the given view. The
     * back key and outside taps cannot dismiss it, so the view's own buttons must call dismiss.
     * Returns null on failure.
     */
    public static final Dialog getTransparentDialog(Context mContext, View view) {
        Dialog dialog = null;
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.c_dialog);
            builder.setCancelable(false);
            builder.setView(view);
            dialog = builder.create();
        } catch (Exception ex) {
            Utils.show(ex);
        }
        return dialog;
    }

    public static final View getView(Context mContext, int resource) {
        View v = null;
        try {
            // A null parent means the root's layout attributes are not resolved against a
            // container; the dialog builders below attach the view themselves.
            v = LayoutInflater.from(mContext).inflate(resource, null);
        } catch (Exception e) {
            Utils.show(e);
        }
        return v;
    }

    /**
     * Maps a settings index 0..12 to a suggestion limit, e.g. index 7 gives 20. Any other index
     * falls back to 5, the value for index 2, so the two converters stay inverse even on bad
     * input.
     */
    public static int maximumNumberOfSuggestioIndexToValueConverter(int index) {
        switch (index) {
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
                return 5;
            case 3:
                return 8;
            case 4:
                return 10;
            case 5:
                return 12;
            case 6:
                return 15;
            case 7:
                return 20;
            case 8:
                return 25;
            case 9:
                return 50;
            case 10:
                return 100;
            case 11:
                return 500;
            case 12:
                return 1000;

        }
        return 5;
    }

    /**
     * Inverse of the index-to-value table, e.g. 20 gives 7. Values not in the table give index 2,
     * whose value is the same 5 returned by the other converter's default.
     */
    public static int maximumNumberOfSuggestioValueToIndexConverter(int value) {
        switch (value) {
            case 1:
                return 0;
            case 3:
                return 1;
            case 5:
                return 2;
            case 8:
                return 3;
            case 10:
                return 4;
            case 12:
                return 5;
            case 15:
                return 6;
            case 20:
                return 7;
            case 25:
                return 8;
            case 50:
                return 9;
            case 100:
                return 10;
            case 500:
                return 11;
            case 1000:
                return 12;
        }
        return 2;
    }

    /**
     * True only on API 23+ when the app may not yet draw over other apps; below API 23 there is no
     * runtime overlay check, so the result stays false.
     */
    public static boolean shouldStartOverlayPermissionActivity(Context context) {
        boolean shouldStartOverlayPermissionActivity = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    shouldStartOverlayPermissionActivity = true;
                }
            }
        } catch (Exception ex) {
            Utils.show(ex);
        }
        return shouldStartOverlayPermissionActivity;
    }

    /**
     * Uses Context.getDrawable from API 21 and the older Resources call before that.
     */
    public static Drawable getDDrawable(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(resId);
        } else {
            return context.getResources().getDrawable(resId);
        }
    }

    /**
     * Context.getColorStateList exists from API 23; earlier releases go through Resources.
     */
    public static ColorStateList getColorStateList(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        } else {
            return context.getResources().getColorStateList(resId);
        }
    }

    /**
     * Applies one tint color to every state of the button; below API 21 the compat helper is used
     * because the framework setter is missing.
     */
    public static void setTintColor(CompoundButton compoundButton, int color) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CompoundButtonCompat.setButtonTintList(compoundButton, ColorStateList.valueOf(color));
            } else {
                compoundButton.setButtonTintList(ColorStateList.valueOf(color));
            }
        } catch (Exception ex) {
            show(ex);
        }
    }

    /**
     * Builds a single line of build and package fields, preceded by three line breaks. If the
     * package lookup throws, the fields appended so far are still returned.
     */
    public static final String getDeviceInfo(Context mContext) {
        String extraInfoString = "";
        try {
            extraInfoString += ("\n\n\n M : " + Build.BOARD);
            extraInfoString += (" D: " + Build.DEVICE);
            extraInfoString += (" B: " + Build.BRAND);
            extraInfoString += (" O: " + Build.VERSION.RELEASE);
            extraInfoString += (" B: " + Build.DISPLAY);
            extraInfoString += (" PN:" + mContext.getPackageName());
            PackageInfo pInfo = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            extraInfoString += (" VN:" + pInfo.versionName);
            extraInfoString += (" VC:" + pInfo.versionCode);
        } catch (Exception ex) {
            show(ex);
        }
        return extraInfoString;
    }

    /**
     * FROM_HTML_MODE_LEGACY on API 24+ gives the same parsing as the one-argument call used on
     * older releases.
     */
    public static Spanned fromHtml(String htmlString) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(htmlString);
        }
    }

    /**
     * Returns the cleaned clipboard word, or null when nothing qualifies. A user-triggered read
     * (fromClipBoardClickedAction true) accepts whatever getClipData returns and records it as
     * LAST_COPIED_WORD. Otherwise the read is skipped within 1000 ms of LAST_COPY_TIME. The text
     * must also be a single word, or any number of words when COPY_SCAN_ONLY_ON_WORD is false.
     * Accepted text is saved with commit, so it is written before the method returns.
     */
    public static final String getClipboardText(ClipboardManager clipboard, Context context, SharedPreferences prefs, boolean fromClipBoardClickedAction) {
        String modifedCopytext = null;
        String text;
        try {
            if (fromClipBoardClickedAction) {
                if (clipboard.hasPrimaryClip()) {
                    text = Utils.getClipData(clipboard.getPrimaryClip(), context, 0);
                    modifedCopytext = text;
                    prefs.edit().putString("LAST_COPIED_WORD", modifedCopytext).commit();
                }
            } else {
                // A missing LAST_COPY_TIME reads as 0, which makes diff the whole current epoch
                // time, so both time checks below pass.
                long lastTime = prefs.getLong("LAST_COPY_TIME", 0);
                long diff = System.currentTimeMillis() - lastTime;
                if (diff > 1000) {
                    if (clipboard.hasPrimaryClip()) {
                        ClipData primaryClip = clipboard.getPrimaryClip();
                        text = Utils.getClipData(primaryClip, context, 0);
                        if (text != null) {
                            final int wordCount = getWordCount(text);
                            // wordCount >= 1 rules out blank text, which getWordCount reports as
                            // 0; for example, a two-word clip passes only when
                            // COPY_SCAN_ONLY_ON_WORD is false.
                            if (wordCount == 1 || (wordCount >= 1 && !prefs.getBoolean("COPY_SCAN_ONLY_ON_WORD", true))) {
                                final String lastCopied = prefs.getString("LAST_COPIED_WORD", null);
                                // A repeat of the last word is accepted again once more than 200 s
                                // have passed since LAST_COPY_TIME, or when the clip's second item
                                // holds the same text.
                                if (!text.equals(lastCopied) || text.equals(Utils.getClipData(primaryClip, context, 1)) || diff > 200 * 1000L) {
                                    modifedCopytext = text;
                                    prefs.edit().putString("LAST_COPIED_WORD", modifedCopytext).commit();
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            Utils.show(ex);
        }
        return modifedCopytext;
    }

    /**
     * Reads the system clipboard as a user-triggered action, so the timing and duplicate filters
     * of the four-argument version are bypassed.
     */
    public static final String getClipboardText(Context context, SharedPreferences mPreferences) {
        String copytext = null;
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            copytext = Utils.getClipboardText(clipboard, context, mPreferences, true);
        } catch (Exception ex) {
            Utils.show(ex);
        }
        return copytext;
    }

    /**
     * Returns the ISO country code of the current mobile network as reported by TelephonyManager,
     * or null if the lookup throws.
     */
    public static final String getCountryCode(Context context) {
        String countryCode = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = telephonyManager.getNetworkCountryIso();
        } catch (Exception ex) {
            Utils.show(ex);
        }
        return countryCode;
    }

    /**
     * Builds a quiz description from one of three format strings. They are filled with local1, the
     * uppercased last two characters of the package name, and local2, the fixed code EN. For a
     * package ending in ab, type 0 formats EN then AB, while type 1 formats AB then EN. Types
     * outside 0..9 give an empty string.
     */
    public static final String convertScoreTypeIdToDesc(Context context, int score_type) {
        String description = "";
        String packageName = context.getPackageName();
        // Takes only the final two characters, e.g. a name ending in .ab yields AB; Locale.ENGLISH
        // keeps the uppercasing independent of the device locale.
        String local1 = packageName.substring(packageName.length() - 2).toUpperCase(Locale.ENGLISH);
        String local2 = "EN";
        switch (score_type) {
            case 0:
                description = String.format(context.getString(R.string.mcq_all_words), local2, local1);
                break;
            case 1:
                description = String.format(context.getString(R.string.mcq_all_words), local1, local2);
                break;
            case 2:
                description = String.format(context.getString(R.string.mcq_studyplan), local1, local2, local2);
                break;
            case 3:
                description = String.format(context.getString(R.string.mcq_studyplan), local2, local2, local1);
                break;
            case 4:
                description = String.format(context.getString(R.string.mcq_history), local1, local2, local2);
                break;
            case 5:
                description = String.format(context.getString(R.string.mcq_history), local2, local2, local1);
                break;
            case 6:
                description = String.format(context.getString(R.string.mcq_studyplan), local1, local1, local2);
                break;
            case 7:
                description = String.format(context.getString(R.string.mcq_studyplan), local2, local1, local1);
                break;
            case 8:
                description = String.format(context.getString(R.string.mcq_history), local1, local1, local2);
                break;
            case 9:
                description = String.format(context.getString(R.string.mcq_history), local2, local1, local1);
                break;
        }

        return description;
    }

    /**
     * Decides whether one daily slot is due. It returns true when the latest occurrence of the
     * slot time at or before currentTime is later than lastShown. The enabled flag, hour and
     * minute come from the given keys, with the passed values as defaults. For example, at 10:00
     * with an 11:00 slot, today's 11:00:01 lies ahead, so yesterday's 11:00:01 is compared with
     * lastShown.
     */
    public static boolean shouldShowNotification(final SharedPreferences mPreferences, final String KEY_ENABLED, final String KEY_HOUR, final String KEY_MINUTE, final boolean defaultEnabled, final int hour, final int min, final long lastShown, final long currentTime) {
        boolean shouldShowNotification = false;
        try {
            final Calendar calendar = Calendar.getInstance();
            if (mPreferences.getBoolean(KEY_ENABLED, defaultEnabled)) {
                calendar.setTimeInMillis(currentTime);
                calendar.set(Calendar.HOUR_OF_DAY, mPreferences.getInt(KEY_HOUR, hour));
                calendar.set(Calendar.MINUTE, mPreferences.getInt(KEY_MINUTE, min));
                // Only hour, minute and second are reset, so the millisecond field of currentTime
                // carries over into calendarTime.
                calendar.set(Calendar.SECOND, 1);

                {
                    long calendarTime = calendar.getTimeInMillis();
                    // Stepping back a full day turns calendarTime into the last occurrence already
                    // passed; at 12:00 the same 11:00 slot stays on today.
                    if (calendarTime > currentTime) {
                        calendarTime -= TimeUnit.HOURS.toMillis(24);
                    }

                    if (calendarTime > lastShown) {
                        shouldShowNotification = true;
                    }
                }
            }
        } catch (Exception ex) {
            show(ex);
        }

        return shouldShowNotification;
    }


    /**
     * Checks up to five slots in order and stops at the first one that is due. Only slot 1 is on
     * by default, at 11:00. Slots 2 to 5 default to 15:00, 9:00, 21:00 and 7:00 but stay off
     * unless their enabled keys are set. Returns false when KEY_SHOW_WORD_OF_THE_DAY is false.
     */
    public static boolean shouldShowNotification(final SharedPreferences mPreferences, final long lastShown, final long currentTime) {
        boolean shouldShowNotification = false;
        try {
            boolean showNotificationmWorldOfTheDay = mPreferences.getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true);
            if (showNotificationmWorldOfTheDay) {
                {
                    shouldShowNotification = shouldShowNotification(mPreferences, "KEY_WORD_OF_THE_DAY_1_ENABLED", "KEY_WORD_OF_THE_DAY_HOUR", "KEY_WORD_OF_THE_DAY_MIN", true, 11, 0, lastShown, currentTime);
                }

                if (!shouldShowNotification) {
                    shouldShowNotification = shouldShowNotification(mPreferences, "KEY_WORD_OF_THE_DAY_2_ENABLED", "KEY_WORD_OF_THE_DAY_HOUR_2", "KEY_WORD_OF_THE_DAY_MIN_2", false, 15, 0, lastShown, currentTime);
                }

                if (!shouldShowNotification) {
                    shouldShowNotification = shouldShowNotification(mPreferences, "KEY_WORD_OF_THE_DAY_3_ENABLED", "KEY_WORD_OF_THE_DAY_HOUR_3", "KEY_WORD_OF_THE_DAY_MIN_3", false, 9, 0, lastShown, currentTime);
                }

                if (!shouldShowNotification) {
                    shouldShowNotification = shouldShowNotification(mPreferences, "KEY_WORD_OF_THE_DAY_4_ENABLED", "KEY_WORD_OF_THE_DAY_HOUR_4", "KEY_WORD_OF_THE_DAY_MIN_4", false, 21, 0, lastShown, currentTime);
                }

                if (!shouldShowNotification) {
                    shouldShowNotification = shouldShowNotification(mPreferences, "KEY_WORD_OF_THE_DAY_5_ENABLED", "KEY_WORD_OF_THE_DAY_HOUR_5", "KEY_WORD_OF_THE_DAY_MIN_5", false, 7, 0, lastShown, currentTime);
                }
            }
        } catch (Exception ex) {
            Utils.show(ex);
        }
        return shouldShowNotification;
    }

    /**
     * Posts a notification for the word from DatabaseAccessor.getWordOfTheDay; tapping it opens
     * DictionaryActivity with an ACTION_SEND intent carrying the word as EXTRA_TEXT. Nothing is
     * posted when the preference is off or the word is null.
     */
    public static void showWorldOfTheDay(Context context) {
        try {
            final SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            final boolean showWorldOfTheDay = mPreferences.getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true);
            if (showWorldOfTheDay) {
                DatabaseAccessor mDatabaseAccessor = new DatabaseAccessor(context.getApplicationContext());
                String worldOfTheDay = mDatabaseAccessor.getWordOfTheDay();
                // The database is closed right after its single read, before the notification work
                // that could throw.
                mDatabaseAccessor.closeDB();

                if (worldOfTheDay != null) {
                    Intent actionIntent = new Intent(context, DictionaryActivity.class);
                    actionIntent.setAction(Intent.ACTION_SEND);
                    actionIntent.putExtra(Intent.EXTRA_TEXT, worldOfTheDay);
                    // The same 132 serves as the extra, the PendingIntent request code and the
                    // notification id. Each call therefore replaces the previous notification, and
                    // FLAG_UPDATE_CURRENT refreshes the stored word.
                    actionIntent.putExtra("KEY_WORD_OF_THE_DAY_NOTIFICATION_ID", 132);
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From API 31 every PendingIntent must state its mutability; FLAG_MUTABLE
                        // is added from API 23 onward.
                        flags |= PendingIntent.FLAG_MUTABLE;
                    }
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 132, actionIntent, flags);
                    String bigText = String.format(context.getString(R.string.word_of_the_day), "'" + worldOfTheDay + "'");
                    String text = context.getString(R.string.instruction_to_stop);
                    String channelId = "w_" + context.getPackageName();
                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                            .setSmallIcon(getNotificationIcon())
                            .setContentTitle(bigText)
                            .setContentText(text)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setOngoing(false)
                            .setColor(context.getResources().getColor(R.color.notification_background))
                            .setContentIntent(resultPendingIntent);

                    NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notification channels exist only from API 26; creating a channel with an id
                    // that already exists does not reset the importance the user chose for it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The user-visible name of the channel.
                        CharSequence name = context.getString(R.string.app_name);

                        {
                            int worldOfTheDayChannelImportance = NotificationManagerCompat.IMPORTANCE_DEFAULT;

                            NotificationChannel mChannel = new NotificationChannel(channelId, name, worldOfTheDayChannelImportance);

                            mNotifyMgr.createNotificationChannel(mChannel);
                        }
                    }
                    mNotifyMgr.notify(132, mBuilder.build());
                }
            }
        } catch (Exception ex) {
            show(ex);
        }
    }

    /**
     * Stops both services if they are running, then lets manageClipboardAndNotificationbar start
     * whichever one the current preference and API level call for.
     */
    public static void restartClipboardAndNotificationbar(Context context) {
        try {

            if (Utils.isServiceRunning(context, NotificationAndClipboardService.class)) {
                context.stopService(new Intent(context, NotificationAndClipboardService.class));
            }

            if (Utils.isServiceRunning(context, ClipboardService.class)) {
                context.stopService(new Intent(context, ClipboardService.class));
            }

            manageClipboardAndNotificationbar(context);

        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * Moves the ad-free end time forward by period milliseconds from whichever is later, now or
     * the stored end, then saves and returns it. For example, now 1000, stored 5000 and period 100
     * give 5100; with stored 0 the result is 1100. Returns 0 if the write throws.
     */
    public static final long removeAdsFor(SharedPreferences mPreferences, long period) {

        long adFreeTime = 0;
        try {
            long now = System.currentTimeMillis();
            long _lastAdFreeTime = mPreferences.getLong("KEY_AD_FREE_TIME", 0);
            adFreeTime = Math.max(now, _lastAdFreeTime) + period;
            mPreferences.edit().putLong("KEY_AD_FREE_TIME", adFreeTime).commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return adFreeTime;
    }


    /**
     * Lowercases the text, then uppercases the first character and every character right after a
     * space or period, e.g. hello wORLD.foo becomes Hello World.Foo. Null or blank input is
     * returned unchanged.
     */
    public static String initCap(String c) {
        // If the initial String is null or white spaces, simply return it.
        if (c == null || c.trim().length() == 0) return c;

        char[] arr = c.toLowerCase(Locale.ENGLISH).toCharArray();
        boolean capitalizeNext = true;
        for (int i = 0; i < arr.length; i++) {

            if (capitalizeNext) {
                arr[i] = Character.toUpperCase(arr[i]);
            }

            char currentChar = arr[i];

            // Only a space or a period triggers the next capital, so tabs, hyphens and apostrophes
            // leave the following letter lowercase.
            capitalizeNext = currentChar == ' ' || currentChar == '.';
        }
        return new String(arr);
    }

    /**
     * Shows a toast built from toast_layout with its text view set to msg, centered vertically;
     * duration goes straight to Toast.setDuration.
     */
    public static void showToast(Activity activity, String msg, int duration) {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_layout, null);
            TextView text = layout.findViewById(R.id.text);
            text.setText(msg);
            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(duration);
            toast.setView(layout);
            toast.show();
        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * From API 26 the silhouette drawable is used; older releases get the launcher mipmap.
     */
    public static int getNotificationIcon() {
        boolean whiteIcon = android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1;
        return whiteIcon ? R.drawable.icon_silhouette : R.mipmap.ic_launcher;
    }

    /**
     * Returns the autostart settings screen for five device manufacturers, matched by name
     * ignoring case, or null for any other manufacturer.
     */
    public static ComponentName getComponentName() {
        ComponentName componentName = null;
        try {
            String manufacturer = android.os.Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                componentName = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                componentName = new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                componentName = new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            }
        } catch (Exception ex) {
            Utils.show(ex);
        }

        return componentName;
    }

    /**
     * Opens the screen from getComponentName when one is known and does nothing otherwise; a
     * missing activity on the device is caught.
     */
    public static void autoStartSettings(final Context context) {
        try {
            ComponentName componentName = Utils.getComponentName();
            if (componentName != null) {
                Intent intent = new Intent();
                intent.setComponent(componentName);
                context.startActivity(intent);
            }
        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * First call only records the time. Later calls run BackgroundWorker.downloadCountryContent
     * directly when more than 14 days have passed and the device is online. The unique 15-minute
     * periodic job is then (re)enqueued either way.
     */
    public static void startWorkManager(Context context, SharedPreferences prefs) {
        try {

            long lastUpdateTime = prefs.getLong("KEY_LAST_UPDATE_TIME", 0);
            if (lastUpdateTime == 0) {
                prefs.edit().putLong("KEY_LAST_UPDATE_TIME", System.currentTimeMillis()).commit();
            } else {
                // 14 days
                if (System.currentTimeMillis() - lastUpdateTime > 1209600000L && isDeviceOnline(context)) {
                    BackgroundWorker.downloadCountryContent(context, prefs);
                }
            }
        } catch (Exception ex) {
            show(ex);
        }

        // This block runs even if the update step above threw, so the periodic job is still
        // enqueued.
        try {
            Constraints constraints = new Constraints.Builder()
                    .setRequiresCharging(false)
                    .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                    .build();
            // WorkManager's minimum periodic interval is 15 minutes, so this asks for the shortest
            // allowed period; the first run waits one minute.
            PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(BackgroundWorker.class, 15, TimeUnit.MINUTES)
                    .setInitialDelay(1, TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .build();

            WorkManager mWorkManager = WorkManager.getInstance(context);
            // The package name is the unique work name. UPDATE keeps an already enqueued job and
            // applies this request's settings to it instead of starting a second one.
            mWorkManager.enqueueUniquePeriodicWork(context.getPackageName(), ExistingPeriodicWorkPolicy.UPDATE, periodicWorkRequest);
            show("succssfully enque method called!");
            // Observing LiveData needs a LifecycleOwner, so status is watched only when the
            // context is an activity, and the observer ends with that activity's lifecycle.
            if (context instanceof ComponentActivity) {
                mWorkManager.getWorkInfoByIdLiveData(periodicWorkRequest.getId()).observe((ComponentActivity) context, new Observer<WorkInfo>() {

                    @Override
                    public void onChanged(@Nullable WorkInfo workInfo) {
                        String stringStatus = "Status changed to : ";

                        if (workInfo != null) {
                            stringStatus += workInfo.getState();
                            show(stringStatus);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            show(ex);
        }
    }

    /**
     * True when the text is a valid URL or contains @, $ or an ASCII digit. Any exception,
     * including the one raised for null text, leaves the result false.
     */
    public static boolean containsUrlNumberOrSpecialChar(String text) {
        boolean doesContainSpecialCharacter = false;
        try {
            if (URLUtil.isValidUrl(text) || text.contains("@") || text.contains("$") || Pattern.compile("[0-9]").matcher(text).find()) {
                doesContainSpecialCharacter = true;
            }
        } catch (Exception ex) {
            Utils.show(ex);
        }
        return doesContainSpecialCharacter;
    }

    /**
     * Returns the text to look up: the part between a leading quote and the next quote when both
     * exist. Otherwise it returns the whole text with control and unassigned characters removed,
     * commas, periods and exclamation marks turned into spaces, and the ends trimmed, e.g. Hello,
     * world! gives Hello followed by two spaces and world. Returns null for null input, or when
     * removeUrlNumber is set and the text holds a URL, @, $ or digit.
     */
    public static final String getModifiedText(String inputString, boolean removeUrlNumber) {
        String modifiedText = null;
        try {
            // When the text starts with a quote, take only the quoted part.
            if (inputString.startsWith("\"")) {
                int ind2 = inputString.indexOf("\"", 1);
                // ind2 is -1 when there is no closing quote, and the text then falls through to
                // the general cleanup with its leading quote kept. Two adjacent quotes give an
                // empty string. The quoted branch skips the URL and digit check, so a quoted 42
                // comes back as 42.
                if (ind2 > 0) {
                    modifiedText = inputString.substring(1, ind2);
                }
            }

            if (modifiedText == null) {
                if (!(containsUrlNumberOrSpecialChar(inputString) && removeUrlNumber)) {
                    modifiedText = inputString.replaceAll("\\p{C}", "");//invisible control characters and unused code points
                    modifiedText = modifiedText.replace(',', ' ')
                            .replace('.', ' ')
                            .replace('!', ' ');

                    modifiedText = modifiedText.trim();
                }
            }
        } catch (Exception ex) {
            Utils.show(ex);
        }
        return modifiedText;
    }

    /**
     * Parses a decimal int. Null, empty or malformed text such as 12a gives 0, as does a value
     * beyond the int range.
     */
    public static int getIntValue(String strValue) {
        int value = 0;
        try {
            if (strValue != null) {
                value = Integer.parseInt(strValue);
            }
        } catch (Exception ex) {
            Utils.show(ex);
        }

        return value;
    }

    /**
     * Treats the screen as compact when its longer side is under 820 dp or under 2250 px. For
     * example, 2400 px at density 2.75 is about 873 dp, so neither holds and the result is false.
     * At density 3.0 the same 2400 px is 800 dp, so the result is true. Defaults to true on error.
     */
    public static boolean isCompactDefault(Context context) {
        boolean isCompact = true;
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int maxDimension = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
            isCompact = maxDimension / displayMetrics.density < 820 || maxDimension < 2250;
        } catch (Exception ex) {
            Utils.show(ex);
        }
        return isCompact;
    }

    /**
     * A stored KEY_COMPACT_DESIGN choice wins; the screen-based default applies only when the key
     * is absent.
     */
    public static boolean isCompact(Context context, SharedPreferences mPreferences) {
        boolean isCompact = true;
        try {
            isCompact = mPreferences.getBoolean("KEY_COMPACT_DESIGN", Utils.isCompactDefault(context));
        } catch (Exception ex) {
            Utils.show(ex);
        }
        return isCompact;
    }

    /**
     * Gzips the bytes in memory; the gzip stream must be closed before toByteArray so that its
     * final block and trailer are written.
     */
    public static byte[] compress(final byte[] value) throws IOException {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        final OutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
        gzipOutputStream.write(value);
        gzipOutputStream.close();
        final byte[] resultantByteArray = outputStream.toByteArray();
        outputStream.close();
        return resultantByteArray;
    }

    /**
     * Inflates gzip data fully into memory in 32-byte reads; input without a valid gzip header
     * throws IOException to the caller.
     */
    public static byte[] decompress(final byte[] binaryData) throws IOException {
        final int BUFFER_SIZE = 32;
        ByteArrayInputStream is = new ByteArrayInputStream(binaryData);
        GZIPInputStream gis = new GZIPInputStream(is, BUFFER_SIZE);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int bytesRead;
        while ((bytesRead = gis.read(data)) != -1) {
            os.write(data, 0, bytesRead);
        }
        gis.close();
        is.close();

        final byte[] resultantByteArray = os.toByteArray();
        os.close();
        return resultantByteArray;
    }

    /**
     * Returns the view and all of its descendants in breadth-first order: the root, then its
     * direct children by index, then their children. Views that are not a ViewGroup are leaves.
     * Views already visited stay in the result if a later step throws.
     */
    public static List getAllChildrenBFS(View v) {
        List visited = new ArrayList();
        List unvisited = new ArrayList();
        try {
            unvisited.add(v);
            while (!unvisited.isEmpty()) {
                // Taking from the front of the list makes it a first-in first-out queue, which
                // yields level order.
                View child = (View) unvisited.remove(0);
                visited.add(child);
                if (child instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) child;
                    final int childCount = viewGroup.getChildCount();
                    for (int i = 0; i < childCount; i++) unvisited.add(viewGroup.getChildAt(i));
                }
            }
        } catch (Exception ex) {
            Utils.show(ex);
        }
        return visited;
    }

    /**
     * Returns cleaned text of the clip's item at index, when the clip holds more than index items.
     */
    public static final String getClipData(ClipData primaryClip, Context context, int index) {
        String returnText = null;
        try {
            if (primaryClip.getItemCount() > index) {

                ClipData.Item item = primaryClip.getItemAt(index);
                CharSequence charSequence = item.coerceToText(context);
                if (charSequence != null) {
                    returnText = charSequence.toString();
                    // Cleaning passes removeUrlNumber true, so a clip holding a URL, @, $ or a
                    // digit comes back null.
                    returnText = getModifiedText(returnText, true);
                }
            }

        } catch (Exception ex) {
            Utils.show(ex);
        }
        return returnText;
    }

    /**
     * Shows a message dialog with only a positive button; the negative and neutral buttons are
     * hidden because their text and listener are null.
     */
    public static void showAlertMessage(Context context, String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonClickListener) {
        showAlertMessage(context, message, positiveButtonText, positiveButtonClickListener, null, null);
    }

    public static void showAlertMessage(Context context, String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonClickListener) {
        showAlertMessage(context, message, positiveButtonText, positiveButtonClickListener, negativeButtonText, negativeButtonClickListener, null, null);
    }

    public static void showAlertMessage(Context context, String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonClickListener, String neutralButtonText, DialogInterface.OnClickListener neutralButtonClickListener) {
        try {
            // Builds the popup from layout_popup and tints its background and message color for
            // the light or dark theme reported by ThemeUtils.
            View mView = getView(context, R.layout.layout_popup);
            boolean isLightTheme = ThemeUtils.isLightTheme(context);
            mView.findViewById(R.id.layout_main).setBackground(ImageUtils.getTintDrawable(context, R.drawable.bg_rounded_corners_light, isLightTheme ? R.color.alert_background_light : R.color.alert_background_dark));

            TextView title = mView.findViewById(R.id.tv_message);
            title.setTextColor(Utils.getCColor(context, isLightTheme ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg));
            // The message is parsed as HTML, so markup in it is rendered rather than shown
            // literally.
            title.setText(fromHtml(message));
            // Title is passed as null, so every dialog from this overload hides its title view.
            Utils.showAlertMessage(context, null, mView, isLightTheme, positiveButtonText, positiveButtonClickListener, negativeButtonText, negativeButtonClickListener, neutralButtonText, neutralButtonClickListener);
        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * Despite the parameter name, title is shown as the message body, with a single OK button that
     * only closes the dialog.
     */
    public static void showAlertMessage(Context context, String title) {
        Utils.showAlertMessage(context, title, context.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled, built around mView, which must contain tv_title and
     * the three button ids. Each visible button dismisses the dialog before calling its listener,
     * passing the button's view id as which. The positive button is always shown, defaulting to
     * the ok string and a listener that does nothing. Negative and neutral buttons appear only
     * when both their text and listener are non-null.
     */
    public static void showAlertMessage(Context context, String title, View mView, boolean isLightTheme, String positiveButtonText, DialogInterface.OnClickListener positiveButtonClickListener, String negativeButtonText,
                                        DialogInterface.OnClickListener negativeButtonClickListener, String neutralButtonText, DialogInterface.OnClickListener neutralButtonClickListener) {
        try {
            final Dialog dialog = getTransparentDialog(context, mView);

            TextView tvtitle = mView.findViewById(R.id.tv_title);

            // A null title hides the title view with GONE, so it takes no space in the layout.
            if (title != null) {
                tvtitle.setTextColor(Utils.getCColor(context, isLightTheme ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg));
                tvtitle.setText(title);
            } else {
                tvtitle.setVisibility(View.GONE);
            }
            final Button positiveButton = mView.findViewById(R.id.button_positive);
            final Button negativeButton = mView.findViewById(R.id.button_negative);
            final Button neutralButton = mView.findViewById(R.id.button_neutral);
            final String positiveTextFinal = positiveButtonText == null ? context.getString(R.string.ok) : positiveButtonText;
            final DialogInterface.OnClickListener positiveButtonClickListenerFinal = positiveButtonClickListener != null ? positiveButtonClickListener : new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };
            positiveButton.setText(positiveTextFinal);

            final View.OnClickListener positiveOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    positiveButtonClickListenerFinal.onClick(dialog, positiveButton.getId());
                }
            };
            positiveButton.setOnClickListener(positiveOnClickListener);

            if (negativeButtonText != null && negativeButtonClickListener != null) {
                negativeButton.setText(negativeButtonText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        negativeButtonClickListener.onClick(dialog, negativeButton.getId());
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);

            }

            if (neutralButtonText != null && neutralButtonClickListener != null) {
                neutralButton.setText(neutralButtonText);
                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        neutralButtonClickListener.onClick(dialog, neutralButton.getId());
                    }
                });
            } else {
                neutralButton.setVisibility(View.GONE);

            }

            dialog.show();
        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * Scans the running services reported by ActivityManager for one whose class name equals the
     * given class's canonical name; from API 26 that list covers only the app's own services.
     * Returns false on error.
     */
    public static boolean isServiceRunning(Context context, Class className) {
        boolean serviceRunning = false;
        try {
            for (ActivityManager.RunningServiceInfo info : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
                if (info.service.getClassName().equals(className.getCanonicalName())) {
                    serviceRunning = true;
                    break;
                }
            }
        } catch (Exception ex) {
            Utils.show(ex);
        }
        return serviceRunning;
    }

    /**
     * Counts whitespace-separated tokens after trimming, e.g. two words with extra spaces give 2,
     * and null or blank text gives 0. Trimming matters because split would produce an empty
     * leading token for text that starts with whitespace.
     */
    public static final int getWordCount(String text) {
        int wordCount = 0;
        try {
            if (text != null) {
                text = text.trim();
                if (!text.isEmpty()) {
                    wordCount = text.split("\\s+").length; //separate string around spaces
                }
            }

        } catch (Exception ex) {
            Utils.show(ex);
        }
        return wordCount;
    }

    /**
     * Wraps each word of text in underline tags and copies the text between words unchanged. For
     * example, Hi, you becomes Hi and you each wrapped, with the comma and space kept between
     * them. On failure the input is returned unchanged.
     */
    public static final String getModifiedLinkedString(String text) {
        String modifiedText = text;
        try {
            // Punctuation is blanked only for word detection; the output keeps the original text.
            String plainText = text.replace(".", " ");
            // Each replacement swaps one character for one, so plainText keeps the length and
            // indices of text, which lets boundaries found in plainText slice text.
            plainText = plainText.replace(",", " ");
            plainText = plainText.replace("?", " ");
            plainText = plainText.replace("!", " ");
            BreakIterator wordIterator = BreakIterator.getWordInstance();
            wordIterator.setText(plainText);

            String s, html = "";
            int previousEnd = 0;
            int end;
            for (int start = wordIterator.first(); BreakIterator.DONE != start; start = end) {
                end = wordIterator.next();
                if (end == BreakIterator.DONE)
                    break;
                char c = plainText.charAt(start);

                // Segments that start with a non-letter or non-digit, such as spaces or blanked
                // punctuation, are not underlined and are copied later as gap text.
                if (!Character.isLetterOrDigit(c))
                    continue;
                s = text.substring(start, end);
                html += text.substring(previousEnd, start);
                html += "<u>" + s + "</u>";
                previousEnd = end;
            }

            // Appends whatever follows the last word, such as a trailing period.
            html += text.substring(previousEnd);
            modifiedText = html;
        } catch (Exception ex) {
            Utils.show(ex);
        }
        return modifiedText;
    }

    /**
     * Shows a dialog with a 0..100 seekbar starting at previousVolume; the title says the volume
     * is low below 33 and high otherwise. Confirming saves the chosen percent under prefKey, while
     * cancelling restores previousVolume. Both then set the music stream volume and speak word so
     * the user hears the level.
     */
    public static void showTTSVolumePopup(final Context context, final SharedPreferences mPreferences, final AudioManager am, final TextToSpeech tts, final String prefKey, final String word, final int previousVolume, final int amStreamMusicMaxVol) {
        try {
            View mView = getView(context, R.layout.layout_popup_volume);

            boolean isLightTheme = ThemeUtils.isLightTheme(context);
            mView.findViewById(R.id.layout_main).setBackground(ImageUtils.getTintDrawable(context, R.drawable.bg_rounded_corners_light, isLightTheme ? R.color.alert_background_light : R.color.alert_background_dark));

            final Dialog dialog = Utils.getTransparentDialog(context, mView);


            final TextView tvtitle = mView.findViewById(R.id.tv_title);
            tvtitle.setTextColor(Utils.getCColor(context, isLightTheme ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg));

            final TextView tvmessage = mView.findViewById(R.id.tv_message);
            tvmessage.setTextColor(Utils.getCColor(context, isLightTheme ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg));

            final SeekBar seekBar = mView.findViewById(R.id.seekbar);
            final Button positiveBtn = mView.findViewById(R.id.button_positive);
            final Button negativeBtn = mView.findViewById(R.id.button_negative);

            tvtitle.setText(context.getString(previousVolume < 33 ? R.string.the_volume_is_so_low : R.string.the_volume_is_so_high));
            tvmessage.setText(context.getString(R.string.adjust_volume));

            seekBar.setMax(100);
            seekBar.setProgress(previousVolume);

            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        int newVolume = seekBar.getProgress();
                        mPreferences.edit().putInt(prefKey, newVolume).commit();

                        // Converts a percent to a stream index, e.g. 50 with a maximum of 15 gives
                        // round(7.5) = 8; float division avoids integer truncation.
                        int newVolumeI = Math.round((amStreamMusicMaxVol * newVolume) / 100f);
                        // Flags 0 change the level without showing the system volume panel or
                        // playing a sound.
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, newVolumeI, 0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Bundle params = new Bundle();
                            // Sends speech to the music stream, the same stream whose volume was
                            // just set.
                            params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
                            tts.speak(word, TextToSpeech.QUEUE_FLUSH, params, null);
                        } else {
                            tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
                        }
                    } catch (Exception ex) {
                        Utils.show(ex);
                    }
                }
            });

            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        // Cancelling writes previousVolume back under prefKey instead of leaving
                        // the key untouched.
                        mPreferences.edit().putInt(prefKey, previousVolume).commit();

                        int newVolumeI = Math.round((amStreamMusicMaxVol * previousVolume) / 100f);
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, newVolumeI, 0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Bundle params = new Bundle();
                            params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
                            tts.speak(word, TextToSpeech.QUEUE_FLUSH, params, null);
                        } else {
                            tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
                        }
                    } catch (Exception ex) {
                        Utils.show(ex);
                    }
                }
            });
            dialog.show();
        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * toggleSoftInput flips the keyboard state, so if the keyboard is already shown this call can
     * hide it.
     */
    public static void showKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }

        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * Removes the ad container's children and hides it with GONE; a null layout is ignored.
     */
    public static final void hideAd(LinearLayout adLayout) {
        if (adLayout != null) {
            try {
                adLayout.removeAllViews();
                if (adLayout.getVisibility() != View.GONE) {
                    adLayout.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                Utils.show(ex);
            }
        }
    }

    /**
     * Hides the keyboard only when a view has focus and is attached to a window, since hiding
     * needs that window's token.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null)
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * Resolves a color resource through ContextCompat using the context's theme.
     */
    public static int getCColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    /**
     * Returns every match of a possibly empty digit run, including empty matches where no digit
     * stands. For example, a12 gives an empty string, then 12, then another empty string. Null
     * input gives an empty array.
     */
    public static final String[] findNumbers(String line) {
        String nums[] = null;
        if (line != null) {
            Pattern pattern = Pattern.compile("(\\d*)");
            Matcher matcher = pattern.matcher(line);
            List<String> digitsTxtArray = new ArrayList<>();
            while (matcher.find()) {
                String digit = matcher.group(1);
                digitsTxtArray.add(digit);
            }

            nums = new String[digitsTxtArray.size()];
            digitsTxtArray.toArray(nums);
        }

        if (nums == null) {
            nums = new String[0];
        }
        return nums;
    }

    /**
     * Purchase state is a boolean stored under Constants.INAPP_PRODUCT_ID_ENCODED and is false
     * when absent.
     */
    public static final boolean isPurchased(final SharedPreferences mPreferences) {
        return mPreferences.getBoolean(Constants.INAPP_PRODUCT_ID_ENCODED, false);
    }

    /**
     * On API 23+ the device counts as online when the active network uses Wi-Fi, cellular,
     * Bluetooth or Ethernet transport; older releases use NetworkInfo.isConnected. If the check
     * throws, the device is reported as online.
     */
    public static boolean isDeviceOnline(final Context mContext) {
        boolean isOnline = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                if (network == null) {
                    isOnline = false;
                } else {
                    NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);

                    isOnline = capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
                }
            } else {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                isOnline = networkInfo != null && networkInfo.isConnected();
            }
        } catch (Exception ex) {
            Utils.show(ex);
        }
        return isOnline;
    }

    /**
     * Matches running services to SHOW_ICON_ON_NOTIF_BAR, which defaults to false. When it is on,
     * NotificationAndClipboardService is started, as a foreground service from API 26, and
     * ClipboardService is stopped below API 26. When it is off, the notification service is
     * stopped and ClipboardService is started below API 26. From API 26 this method neither starts
     * nor stops ClipboardService.
     */
    public static void manageClipboardAndNotificationbar(Context context) {
        try {
            final boolean shouldShowNotification = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SHOW_ICON_ON_NOTIF_BAR", false);
            final boolean isServiceRunning = isServiceRunning(context, NotificationAndClipboardService.class);
            final boolean isClipboardServiceRunning = isServiceRunning(context, ClipboardService.class);
            if (shouldShowNotification) {
                if (!isServiceRunning) {
                    // Each start and stop has its own try, so a failure on one service does not
                    // skip the step for the other.
                    try {
                        Intent notificationService = new Intent(context, NotificationAndClipboardService.class);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            // From API 26 a background start must use startForegroundService, and
                            // the service then has to call startForeground soon after it starts.
                            context.startForegroundService(notificationService);
                        } else {
                            context.startService(notificationService);
                        }
                    } catch (Exception ex) {
                        Utils.show(ex);
                    }
                }
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                    if (isClipboardServiceRunning) {
                        try {
                            Intent clipboardService = new Intent(context, ClipboardService.class);
                            context.stopService(clipboardService);
                        } catch (Exception ex) {
                            Utils.show(ex);
                        }
                    }
                }
            } else {
                if (isServiceRunning) {
                    try {
                        Intent notificationService = new Intent(context, NotificationAndClipboardService.class);
                        context.stopService(notificationService);
                    } catch (Exception ex) {
                        Utils.show(ex);
                    }
                }
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                    if (!isClipboardServiceRunning) {
                        try {
                            Intent clipboardService = new Intent(context, ClipboardService.class);
                            context.startService(clipboardService);
                        } catch (Exception ex) {
                            Utils.show(ex);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * Negation of isPermissionGranted, so an error while checking counts as not granted.
     */
    public static boolean isPermissionNotGranted(Context context, String permission) {
        return !isPermissionGranted(context, permission);
    }

    /**
     * False when the permission is denied and also when the check throws.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        boolean selfPermission = false;
        try {
            selfPermission = ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception ex) {
            Utils.show(ex);
        }

        return selfPermission;
    }

    /**
     * Builds a vision text recognizer only to ask whether it is ready to use, and releases it in
     * finally even when the check throws.
     */
    public static boolean isTextRecognizerOperational(Activity mActivity) {
        TextRecognizer mOCRRecognizer = new TextRecognizer.Builder(mActivity).build();
        try {
            return mOCRRecognizer.isOperational();
        } finally {
            mOCRRecognizer.release();
        }
    }

    /**
     * Before API 33 notifications need no runtime permission, so the result is true; from API 33
     * POST_NOTIFICATIONS must be granted.
     */
    public static boolean isNotificationGranted(Context context) {
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            isGranted = isPermissionGranted(context, Manifest.permission.POST_NOTIFICATIONS);
        }
        return isGranted;
    }

    /**
     * registerForActivityResult must run before the activity reaches STARTED; a later call throws,
     * which is caught and yields null.
     */
    public static final ActivityResultLauncher getActivityResultLauncher(final ComponentActivity mActivity, final ActivityResultCallback callback) {
        ActivityResultLauncher activityResultLauncher = null;
        try {
            activityResultLauncher = mActivity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback);
        } catch (Exception ex) {
            Utils.show(getException(ex));
        }
        return activityResultLauncher;
    }

    /**
     * For pa and gu, support means the device's default language is that language. Any other code
     * counts as supported when any available locale has that language, compared ignoring case.
     */
    public static boolean isLanguageSupportedByDevice(String language) {
        boolean isLanguageAvailable = false;
        try {
            if ("pa".equalsIgnoreCase(language) || "gu".equalsIgnoreCase(language)) {
                final boolean isDeviceLanguage = Locale.getDefault().getLanguage().equalsIgnoreCase(language);
                isLanguageAvailable = isDeviceLanguage;
            } else {
                Locale[] locale = Locale.getAvailableLocales();

                for (int i = 0; i < locale.length; i++) {
                    final String localeStr = locale[i].getLanguage();
                    if (localeStr.equalsIgnoreCase(language)) {
                        isLanguageAvailable = true;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Utils.show(ex);
        }
        return isLanguageAvailable;
    }

    /**
     * Reads KEY_SHOW_ICON_ON_OTHER_APPS with its default from Constants; false if the read throws.
     */
    public static boolean isFloatingIconEnabled(SharedPreferences mPreferences) {
        boolean isFloatingIconEnable = false;
        try {
            isFloatingIconEnable = mPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);
        } catch (Exception ex) {
            Utils.show(ex);
        }
        return isFloatingIconEnable;
    }

    /**
     * Applies the floating icon's opacity and size from preferences. Opacity is clamped to 10..100
     * percent (default 40), and size to 50..200 percent of 30 dp (default 100). For example, size
     * 150 at density 2 gives 1.5 × 30 × 2 = 90 px for both width and height.
     */
    public static void setIconProperties(View iconMainLayout, SharedPreferences mPreferences, final float density) {
        try {

            int _opacity = mPreferences.getInt("KEY_FLOATING_ICON_OPACITY", 40);
            _opacity = Math.min(100, Math.max(10, _opacity));
            float opacity_f = (float) _opacity / 100f;

            iconMainLayout.setAlpha(opacity_f);

            int _iconSize = mPreferences.getInt("KEY_FLOATING_ICON_SIZE", 100);
            _iconSize = Math.min(200, Math.max(50, _iconSize));
            float icon_size = ((float) _iconSize / 100f) * 30f * density;

            int iconLayoutSize = Math.round(icon_size);

            // The existing layout params are changed in place, so requestLayout is needed
            // afterwards for the new size to be measured.
            iconMainLayout.getLayoutParams().width = iconLayoutSize;
            iconMainLayout.getLayoutParams().height = iconLayoutSize;

            iconMainLayout.requestLayout();
        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * Finishes the task's activities, requests the launch activity, then ends the process with
     * System.exit. The start request is issued before exit so the system receives it before the
     * process ends.
     */
    public static final void restartApp(Activity mActivity) {
        try {
            String packageName = mActivity.getPackageName();
            Intent i = mActivity.getPackageManager().getLaunchIntentForPackage(packageName);

            mActivity.finishAffinity();
            mActivity.startActivity(i);
            System.exit(0);
        } catch (Exception ex) {
            Utils.show(ex);
        }
    }

    /**
     * Uses the system display density, so no Context is needed, e.g. 16 dp at density 2.625 gives
     * round(42.0) = 42 px. Returns dp unchanged if reading the density throws.
     */
    public static int convertDpToPx(int dp) {
        int px = dp;
        try {

            px = Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
        } catch (Exception ex) {
            Utils.show(ex);
        }
        return px;
    }
}
