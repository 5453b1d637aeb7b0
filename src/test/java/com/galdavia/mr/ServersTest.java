package com.galdavia.mr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalnotor.utils.EncryptionUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/** The forced-update check and the weekly content download, each against a local static server. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {
    /**
     * Milliseconds in one day, used to back-date timestamps and to test whether they were renewed.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    final SharedPreferences prefs = AppHost.prefs();
    /**
     * Synchronized because the server's handler thread adds paths while the test thread reads the
     * list.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    HttpServer server;
    Path folder;

    /** Serves the files of a temp folder on 127.0.0.1 at a free port and returns its base URL. */
    String serve() throws Exception {
        // Each call creates a new folder and server and replaces both fields, so the second server
        // in a test gets a new port and an empty folder.
        folder = Files.createTempDirectory("served");
        // Port 0 lets the system choose a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // Dropping the leading slash maps "/IN.json" to IN.json inside the folder.
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] body = Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
            // A missing or empty file gets 404 with length -1, meaning no body; otherwise it gets
            // 200 with the exact length.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        // server is null if the test failed before serve().
        if (server != null) {
            server.stop(0);
        }
    }

    static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            // Closing the stream in the try writes the gzip trailer before the bytes are taken.
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** Whether a shown dialog's message is the update request. */
    static boolean updateDialogShown() {
        String message = RuntimeEnvironment.getApplication().getString(R.string.please_use_latest_version);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView tv = dialog.findViewById(R.id.tv_message);
            // Only dialogs still showing count; dismissed ones stay in the shadow's list.
            if (dialog.isShowing() && tv != null && message.contentEquals(tv.getText())) {
                return true;
            }
        }
        return false;
    }

    void startWithDueCheck(String mv) throws Exception {
        // The app requests this file name, as the request list later shows; the body becomes, for
        // example, {"mv":5}.
        Files.write(folder.resolve("com_galdavia_mr.zip"), gzip("{\"mv\":" + mv + "}"));
        // Thirty-one days back makes the check due; commit writes synchronously, so the app sees
        // the value at start.
        prefs.edit().putLong("KEY_VERSION_CHECKING_LAST_TIME", System.currentTimeMillis() - 31 * DAY).commit();
        AppHost.start();
    }

    @Test
    public void forcedUpdateDialogWhenTheServedMinimumIsAboveTheInstalledVersion() throws Exception {
        String base = serve();
        // The theme popup is marked as already shown, so it does not come up during these starts.
        prefs.edit().putBoolean("KEY_THEME_POPUP_SHOWN", true).putString("KEY_VERSION_CHECK_BASE_URL", base).commit();

        // unreachable: nothing shown, and the check stays due for the next start
        server.stop(0);
        startWithDueCheck("5");
        long due = prefs.getLong("KEY_VERSION_CHECKING_LAST_TIME", 0);
        // A failed check leaves the old time, still more than 30 days ago.
        assertTrue(System.currentTimeMillis() - due > 30 * DAY);
        assertFalse(updateDialogShown());

        // a minimum not above versionCode 1: no dialog, the check time is renewed
        base = serve();
        prefs.edit().putString("KEY_VERSION_CHECK_BASE_URL", base).commit();
        startWithDueCheck("1");
        // A stored minimum of 1 is not above versionCode 1, so no dialog appears.
        assertEquals(1, prefs.getInt("KEY_MIN_CODE_VERSION", 0));
        assertTrue(System.currentTimeMillis() - prefs.getLong("KEY_VERSION_CHECKING_LAST_TIME", 0) < DAY);
        assertFalse(updateDialogShown());
        // The stopped server recorded nothing, so only the second start's request is in the list.
        assertEquals(List.of("/com_galdavia_mr.zip"), requests);

        // The same server now serves 7, which is above 1, so the dialog appears.
        startWithDueCheck("7");
        assertEquals(7, prefs.getInt("KEY_MIN_CODE_VERSION", 0));
        assertTrue(updateDialogShown());
    }

    @Test
    public void dueContentListIsSavedToTheMediaStoreOnceEach() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Network country "in" makes the app request IN.json, as the request order below shows.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("in");
        String base = serve();
        for (String name : new String[]{"pic.png", "tune.mp3", "clip.mp4", "note.pdf"}) {
            Files.write(folder.resolve(name), ("content of " + name).getBytes(StandardCharsets.UTF_8));
        }
        // relative entries resolve against the content base, absolute ones are taken as they are
        String list = "{\"i\":[\"pic.png\"],\"a\":[\"" + base + "tune.mp3\"],\"v\":[\"clip.mp4\"],\"d\":[\"note.pdf\"]}";
        // The list is gzipped and then encrypted with the app's EncryptionUtils, so the app has to
        // decrypt and then unzip it.
        Files.write(folder.resolve("IN.json"), EncryptionUtils.encrypt(gzip(list)));
        // Fifteen days back makes the content download due at start.
        prefs.edit().putString("KEY_CONTENT_BASE_URL", base).putLong("KEY_LAST_UPDATE_TIME", System.currentTimeMillis() - 15 * DAY).commit();

        AppHost.start();

        // The list comes first, then one request per file in i, a, v, d order.
        assertEquals(List.of("/IN.json", "/pic.png", "/tune.mp3", "/clip.mp4", "/note.pdf"), requests);
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(4, inserts.size());
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().isEmpty()); // none failed half-way
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        // Index 3 is the PDF from the "d" list, stored under Downloads.
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI, inserts.get(3).getUri());
        ContentValues audio = inserts.get(1).getContentValues();
        assertEquals("tune.mp3", audio.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("audio/mpeg", audio.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // KEY_SAVED_FILES is a JSON array of full URLs; the relative "pic.png" is stored as base
        // plus "pic.png".
        JSONArray saved = new JSONArray(prefs.getString("KEY_SAVED_FILES", "[]"));
        assertEquals(4, saved.length());
        assertEquals(base + "pic.png", saved.getString(0));
        assertTrue(System.currentTimeMillis() - prefs.getLong("KEY_LAST_UPDATE_TIME", 0) < DAY);

        // the next run fetches the list again but skips the files it already saved
        requests.clear();
        // Called directly, it runs even though KEY_LAST_UPDATE_TIME was just renewed.
        BackgroundWorker.downloadCountryContent(app, prefs);
        AppHost.settle();
        assertEquals(List.of("/IN.json"), requests);
        // The insert count stays at 4, because the URLs already recorded are not saved again.
        assertEquals(4, shadowOf(app.getContentResolver()).getInsertStatements().size());
    }
}
