/*
 * Application class that decides where database files are stored and tracks whether the app
 * process is in the foreground. getDatabasePath sends files whose name matches
 * DatabaseHelper.DATABSE_FILE_PATTERN to the external app files directory when the
 * KEY_IS_ON_SDCARD preference is set, and otherwise to the default location. The preference is
 * loaded lazily by initSharedPreference and cached in isOnSdCard. managePreviousDatabaseFile moves
 * files from an older directory into the external files directory. The class registers itself as a
 * process lifecycle observer and updates the static resumed and lastPauseTime fields on pause and
 * resume.
 */
package com.galdavia.mr;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.zalnotor.db.DatabaseHelper;
import com.zalnotor.utils.FileUtils;
import com.zalnotor.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.regex.Matcher;

public class DictionaryApp extends MultiDexApplication implements DefaultLifecycleObserver {
    public SharedPreferences sharedPreferences;
    public boolean isOnSdCard;
    public static long lastPauseTime;
    public static boolean resumed;

    /**
     * Returns null if anything below throws, so callers must cope with a null path.
     */
    @Override
    public File getDatabasePath(String name) {
        File file = null;

        try {

            String zipFileName = name;
            // substring keeps the slash, so "a/b.db" becomes "/b.db", and a name whose only slash
            // is at index 0 is left whole; matcher.find searches anywhere in the name, so the
            // leading slash does not block a match.
            int startIndex = zipFileName.lastIndexOf("/");
            if(startIndex > 0) {
                zipFileName = zipFileName.substring(startIndex);
            }

            Matcher matcher = DatabaseHelper.DATABSE_FILE_PATTERN.matcher(zipFileName);
            if (matcher.find()) {
                initSharedPreference();
                if (isOnSdCard) {
                    File filesDir = getExternalFilesDir(null);
                    file = new File(filesDir, name);
                    // An existing external file is always kept. A new one goes external only with
                    // at least 35 MB free as measured by FileUtils; for example, with 20 MB free
                    // and no file yet, the default internal path is used.
                    if(!file.exists() && FileUtils.getExternalAvailableSpaceInMB(this) <
                            35) {
                        file = super.getDatabasePath(name);
                    } else {
                        // Creates the directory so the database can be created inside it.
                        if (!filesDir.exists()) {
                            filesDir.mkdirs();
                        }
                    }
                } else {
                    file = super.getDatabasePath(name);
                }
            } else {
                file = super.getDatabasePath(name);
            }
        } catch (Exception e){
            Utils.show(e);
        }

        return file;
    }

    /**
     * Loads the preferences only once; KEY_IS_ON_SDCARD defaults to true, so matching databases go
     * external unless the user turned it off.
     */
    public final void initSharedPreference() {

        try {
            if (sharedPreferences == null) {
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                isOnSdCard = sharedPreferences.getBoolean("KEY_IS_ON_SDCARD", true);
            }
        } catch (Exception e){
            Utils.show(e);
        }
    }

    public boolean isOnSdCard() {
        initSharedPreference();
        return isOnSdCard;
    }

    public void setOnSdCard(boolean isOnSdCard) {
        initSharedPreference();
        this.isOnSdCard = isOnSdCard;
        // commit stores the value synchronously, so a getDatabasePath call right after sees the
        // new setting through the cached field.
        sharedPreferences.edit().putBoolean("KEY_IS_ON_SDCARD", isOnSdCard).commit();
    }

    /**
     * Looks for an older directory named after the last segment of the package name, for example
     * "mr" for "com.galdavia.mr". On Q and later its base is the internal files directory; on
     * earlier versions it is the external storage root.
     */
    public void managePreviousDatabaseFile() {
        try {
            String packageName = getPackageName();
            File oldFilesBaseDir = null;
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
                oldFilesBaseDir = contextWrapper.getFilesDir();
            } else {
                oldFilesBaseDir = Environment.getExternalStorageDirectory();
            }

            int sepIndex = packageName.lastIndexOf('.');
            String dbName = packageName;
            if(sepIndex >= 0) {
                dbName = dbName.substring(sepIndex + 1);
            }

            File oldFilesDir = new File(oldFilesBaseDir, dbName + File.separator);
            if (oldFilesDir.exists() && oldFilesDir.isDirectory()) {

                File filesDir = getExternalFilesDir(null);

                File files[] = oldFilesDir.listFiles();
                // One buffer is reused for every file copy.
                byte[] buffer = new byte[1024];
                int length;

                if (files != null) {
                    for (int i = 0; i < files.length; ++i) {
                        // Each file has its own try, so one failure does not stop the rest. If the
                        // copy throws, the delete below is skipped and the source is kept.
                        try {
                            if (files[i].isFile()) {
                                File newFile = new File(filesDir, files[i].getName());
                                try (FileInputStream inputStream = new FileInputStream(files[i]);
                                     FileOutputStream outputStream = new FileOutputStream(newFile)) {
                                    while ((length = inputStream.read(buffer)) != -1) {
                                        outputStream.write(buffer, 0, length);
                                    }
                                }
                            }
                            // Also runs for subdirectory entries, which are not copied;
                            // File.delete fails on a non-empty directory and leaves it in place.
                            files[i].delete();
                        }catch (Exception e){
                            Utils.show(e);
                        }
                    }
                }

                // File.delete removes a directory only when it is empty, so the directory stays if
                // any entry remained.
                oldFilesDir.delete();
            }
        } catch (Exception e){
            Utils.show(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Starts in the paused state, with the launch time as the last pause.
            resumed = false;
            lastPauseTime = System.currentTimeMillis();
            // ProcessLifecycleOwner reports the lifecycle of the whole app process, not of a
            // single activity.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        // Records when the whole app last left the foreground.
        resumed = false;
        lastPauseTime = System.currentTimeMillis();
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // Set when any activity of the app brings the process to the foreground.
        resumed = true;
        DefaultLifecycleObserver.super.onResume(owner);
    }
}
