/*
 * Runs as a WorkManager job that may post a word-of-the-day notification, starts the floating
 * clipboard service when it is enabled and allowed, and starts a country-specific content sync
 * when online and more than a week has passed since KEY_LAST_UPDATE_TIME. The sync resolves a
 * country code, fetches an index for it, decrypts and decompresses it, and walks its media lists,
 * adding entries to a JSON array stored under KEY_SAVED_FILES. Shared preferences carry all state
 * between runs: the last notification time, the last sync time, the content base URL and the
 * saved-entry list.
 */
package com.galdavia.mr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalnotor.utils.EncryptionUtils;
import com.zalnotor.utils.FileUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackgroundWorker extends Worker {
    /**
     * Default preferences of the app, used by doWork and passed on to downloadCountryContent so
     * both read and write the same keys.
     */
    public SharedPreferences sharedPreferences;

    /**
     * WorkManager builds this worker itself, and the preferences are resolved here once so doWork
     * can use them.
     */
    public BackgroundWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        try {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Prefers the code from Utils and uses the package-name table only after that; returns null
     * when neither gives a code or when a step throws, since the exception is caught and the null
     * start value is returned.
     */
    public static String getCountryCode(Context context) {
        String countryCode = null;
        try {
            countryCode = Utils.getCountryCode(context);

            // Package-name fallback used only when Utils yields no code: the last dot segment
            // picks a country, e.g. "com.galdavia.mr" gives "mr" and so "IN". An unlisted
            // segment leaves null.
            if (countryCode == null) {
                String packageName = context.getPackageName();
                // With no dot, lastIndexOf gives -1 and the whole package name becomes the
                // segment, which then matches a case only if it is itself one of the listed codes.
                String languageCode = packageName.substring(packageName.lastIndexOf(".") + 1);

                switch (languageCode) {
                    case "ar": countryCode = "SA"; break;
                    case "tr": countryCode = "TR"; break;
                    case "bn": countryCode = "BD"; break;
                    case "en": countryCode = "US"; break;
                    case "es": countryCode = "ES"; break;
                    case "ja": countryCode = "JP"; break;
                    case "hi": countryCode = "IN"; break;
                    case "fr": countryCode = "FR"; break;
                    case "de": countryCode = "DE"; break;
                    case "it": countryCode = "IT"; break;
                    case "ko": countryCode = "KR"; break;
                    case "fa": countryCode = "IR"; break;
                    case "ur": countryCode = "PK"; break;
                    case "tl": countryCode = "PH"; break;
                    case "zh": countryCode = "CN"; break;
                    case "mr": countryCode = "IN"; break;
                    case "ta": countryCode = "IN"; break;
                    case "gu": countryCode = "IN"; break;
                    case "yo": countryCode = "NG"; break;
                    case "ha": countryCode = "NG"; break;
                    case "ceb": countryCode = "PH"; break;
                    case "kn": countryCode = "IN"; break;
                    case "bs": countryCode = "BA"; break;
                    case "el": countryCode = "GR"; break;
                    case "ru": countryCode = "RU"; break;
                    case "af": countryCode = "ZA"; break;
                    case "mn": countryCode = "MN"; break;
                    case "ne": countryCode = "NP"; break;
                    case "my": countryCode = "MM"; break;
                    case "sw": countryCode = "TZ"; break;
                    case "km": countryCode = "KH"; break;
                    case "so": countryCode = "SO"; break;
                    case "ig": countryCode = "NG"; break;
                    case "ms": countryCode = "MY"; break;
                    case "th": countryCode = "TH"; break;
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return countryCode;
    }

    /**
     * Hands the whole sync to a MyAsyncTask whose doInBackground does all the work; the pre- and
     * post-steps are empty, and the method returns nothing its caller could wait on.
     */
    public static void downloadCountryContent(Context context, SharedPreferences sharedPreferences) {
        new MyAsyncTask() {
            public String countryCode = null;

            @Override
            public void onPreExecute() {

            }

            @Override
            public void doInBackground() {
                try {
                    countryCode = getCountryCode(context);

                    // With no country there is nothing to fetch, but the time is still stamped so
                    // doWork's weekly check does not start the task again on every run for the
                    // next seven days.
                    if (countryCode == null) {
                        sharedPreferences.edit().putLong("KEY_LAST_UPDATE_TIME", System.currentTimeMillis()).commit();
                        return;
                    }

                    // For example, a code "in" becomes "IN.json", appended to the stored
                    // KEY_CONTENT_BASE_URL or to the default when that key is unset.
                    String path = String.format(Locale.ENGLISH, "%s.json", countryCode.toUpperCase(Locale.ENGLISH));

                    String url = sharedPreferences.getString("KEY_CONTENT_BASE_URL", "https://content.example/downloadable/") + path;
                    // The bytes are decrypted, then decompressed, then parsed as UTF-8 JSON; any
                    // failure jumps to the catch and skips the final timestamp, so a later online
                    // run tries again.
                    byte[] encryptedUrls = FileUtils.getBytes(url);

                    byte[] urls = EncryptionUtils.decrypt(encryptedUrls);

                    urls = Utils.decompress(urls);

                    JSONObject index = new JSONObject(new String(urls, StandardCharsets.UTF_8));

                    List<String> urlTexts = new ArrayList<>();
                    JSONArray savedUrls = new JSONArray();

                    // urlTexts mirrors savedUrls for lookups, and both start from the stored array
                    // so entries kept on earlier runs are not processed again; a missing key
                    // leaves both empty.
                    String savedUrlsStr = sharedPreferences.getString("KEY_SAVED_FILES", null);
                    if (savedUrlsStr != null) {
                        savedUrls = new JSONArray(savedUrlsStr);
                        for (int i = 0; i < savedUrls.length(); i++)
                            urlTexts.add(savedUrls.optString(i));
                    }

                    // optJSONArray gives null for a missing or non-array key, and the null checks
                    // below turn that into skipping that media type.
                    JSONArray images = index.optJSONArray("i");
                    JSONArray audios = index.optJSONArray("a");
                    JSONArray videos = index.optJSONArray("v");
                    JSONArray documents = index.optJSONArray("d");
                    index.optJSONArray("ar");

                    if (images != null)
                        for (int i = 0; i < images.length(); i++) {
                            String urlTxt = images.optString(i);

                            // Entries without an http prefix are relative: "a.png" becomes the
                            // base URL plus "a.png", so the full URL is what gets stored and
                            // compared; "https" also starts with "http", so both schemes are left
                            // unchanged.
                            if (!urlTxt.startsWith("http"))
                                urlTxt = sharedPreferences.getString("KEY_CONTENT_BASE_URL", "https://content.example/downloadable/") + urlTxt;

                            // contains is a linear scan, so a large stored list makes each lookup
                            // slower. Only an entry whose file is saved is kept, so a failed one is
                            // tried again on the next run.
                            if (!urlTexts.contains(urlTxt) && FileUtils.getSavedImageURI(context, urlTxt) != null) {
                                urlTexts.add(urlTxt);
                                savedUrls.put(urlTxt);
                                // Committing after each new entry, not once at the end, keeps the
                                // entries recorded so far if a later step throws.
                                sharedPreferences.edit().putString("KEY_SAVED_FILES", savedUrls.toString()).commit();
                            }
                        }

                    if (audios != null)
                        for (int i = 0; i < audios.length(); i++) {
                            String urlTxt = audios.optString(i);

                            if (!urlTxt.startsWith("http"))
                                urlTxt = sharedPreferences.getString("KEY_CONTENT_BASE_URL", "https://content.example/downloadable/") + urlTxt;

                            // Same steps as for images, with the audio lookup deciding whether the
                            // entry is recorded.
                            if (!urlTexts.contains(urlTxt) && FileUtils.getSavedAudioURI(context, urlTxt) != null) {
                                urlTexts.add(urlTxt);
                                savedUrls.put(urlTxt);
                                sharedPreferences.edit().putString("KEY_SAVED_FILES", savedUrls.toString()).commit();
                            }
                        }

                    if (videos != null)
                        for (int i = 0; i < videos.length(); i++) {
                            String urlTxt = videos.optString(i);

                            if (!urlTxt.startsWith("http"))
                                urlTxt = sharedPreferences.getString("KEY_CONTENT_BASE_URL", "https://content.example/downloadable/") + urlTxt;

                            if (!urlTexts.contains(urlTxt) && FileUtils.getSavedVideoURI(context, urlTxt) != null) {
                                urlTexts.add(urlTxt);
                                savedUrls.put(urlTxt);
                                sharedPreferences.edit().putString("KEY_SAVED_FILES", savedUrls.toString()).commit();
                            }
                        }

                    if (documents != null)
                        for (int i = 0; i < documents.length(); i++) {
                            String urlTxt = documents.optString(i);

                            if (!urlTxt.startsWith("http"))
                                urlTxt = sharedPreferences.getString("KEY_CONTENT_BASE_URL", "https://content.example/downloadable/") + urlTxt;

                            // Same steps again, with the document lookup deciding whether the
                            // entry is recorded.
                            if (!urlTexts.contains(urlTxt) && FileUtils.getSavedDocumentURI(context, urlTxt) != null) {
                                urlTexts.add(urlTxt);
                                savedUrls.put(urlTxt);
                                sharedPreferences.edit().putString("KEY_SAVED_FILES", savedUrls.toString()).commit();
                            }
                        }

                    // Stamped only after all four lists are walked, so an exception leaves the old
                    // time and the sync starts again on the next online run.
                    sharedPreferences.edit().putLong("KEY_LAST_UPDATE_TIME", System.currentTimeMillis()).commit();
                } catch (Exception e) {
                    Utils.show(e);
                }
            }

            @Override
            public void onPostExecute() {

            }
        }.start();
    }

    /**
     * Returns success even when a step throws, so WorkManager never retries a run; an exception
     * ends the remaining steps of that run.
     */
    @Override
    public Result doWork() {
        try {
            Context context = getApplicationContext();

            Utils.manageClipboardAndNotificationbar(context);

            // The default 0 makes a first run compare against the epoch; whether a notification is
            // due is decided by Utils.shouldShowNotification.
            long last = sharedPreferences.getLong("KEY_LAST_WORD_OF_THE_DAY_TIME", 0);
            long now = System.currentTimeMillis();

            if (Utils.shouldShowNotification(sharedPreferences, last, now)) {
                // The time is stored before the notification is shown, so a failure while showing
                // it still waits for the next due time.
                sharedPreferences.edit().putLong("KEY_LAST_WORD_OF_THE_DAY_TIME", now).commit();

                Utils.showWorldOfTheDay(context);
            }

            // All three checks must pass (icon enabled, no overlay permission screen needed,
            // service not already running), so repeat runs do not start the service again.
            if (Utils.isFloatingIconEnabled(sharedPreferences) && !Utils.shouldStartOverlayPermissionActivity(context) && !Utils.isServiceRunning(context, FloatingViewAndClipboardService.class)) {
                Intent startIntent = new Intent(context, FloatingViewAndClipboardService.class);
                context.startService(startIntent);
            }

            if (Utils.isDeviceOnline(getApplicationContext())) {
                long lastUpdate = sharedPreferences.getLong("KEY_LAST_UPDATE_TIME", 0);

                // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, one week, which fits in an int; with
                // lastUpdate 0 on a first run the difference is the whole current time, so the
                // sync starts.
                if ((System.currentTimeMillis() - lastUpdate) > (7 * 24 * 60 * 60 * 1000))
                    downloadCountryContent(context, sharedPreferences);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return Result.success();
    }
}
