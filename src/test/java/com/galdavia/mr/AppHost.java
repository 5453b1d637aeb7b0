package com.galdavia.mr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.viewcontroller.WDViewController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** Plays the host for the app's tests and its start command: starts the launcher, settles, takes a screenshot. */
public final class AppHost {

    private AppHost() {
    }

    /** Starts DictionaryActivity as a user does, with the first permission prompt accepted, and waits for start-up. */
    public static ActivityController<DictionaryActivity> start() {
        ActivityController<DictionaryActivity> controller = launch();
        settle();
        return controller;
    }

    /** Starts DictionaryActivity as start() does, leaving its start-up tasks to run. */
    public static ActivityController<DictionaryActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity starts, so start-up finds the permission already given.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The platform starts the manifest's providers (WorkManager's and the process lifecycle's
        // initialisation); Robolectric leaves that to its host.
        try {
            // A provider whose class can't be loaded or set up fails the start with an
            // AssertionError, rather than letting a later step fail.
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // setup() runs create, start, resume and visible in that order.
        return Robolectric.buildActivity(DictionaryActivity.class).setup();
    }

    /** Runs the background tasks and the main looper until both are idle. */
    public static void settle() {
        try {
            // Reads MyAsyncTask's private static EXECUTOR by name, so renaming that field breaks
            // every test that settles.
            Field field = MyAsyncTask.class.getDeclaredField("EXECUTOR");
            field.setAccessible(true);
            ExecutorService executor = (ExecutorService) field.get(null);
            // Waiting on an empty task returns once the executor reaches it. Six rounds, with
            // looper time between them, also run tasks posted by main-thread callbacks. A chain
            // deeper than six rounds is not waited for.
            for (int i = 0; i < 6; i++) {
                // A task still busy after 60 s ends in a TimeoutException, which the catch below
                // turns into a test failure.
                executor.submit(() -> { }).get(60, TimeUnit.SECONDS);
                // a little of the host's time passes: frames are drawn and network-like loads end
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The app's default preferences. */
    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The top view controller of a tab. */
    public static AbstractViewController top(DictionaryActivity a, int tab) {
        // Tab index into tabRootManagers; home() uses tab 0.
        return ((AbstractTabRootManager) a.tabRootManagers.get(tab)).getTopViewController();
    }

    /** The word screen on the home tab. */
    public static WDViewController home(DictionaryActivity a) {
        return (WDViewController) top(a, 0);
    }

    /** Picks a drawer item, then settles. */
    public static void select(DictionaryActivity a, int navId) {
        a.onNavigationItemSelected(a.navigationView.getMenu().findItem(navId));
        settle();
    }

    /** Picks a drawer item and returns the top controller of the tab it opens. */
    public static AbstractViewController openTab(DictionaryActivity a, int navId, int tab) {
        select(a, navId);
        return top(a, tab);
    }

    /** Looks a word up from the home tab's field with the keyboard's search key. */
    public static void search(DictionaryActivity a, String word) {
        home(a).inputField.setText(word);
        // Setting the text alone starts no lookup; the search action triggers it.
        home(a).inputField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** The message of the latest dialog, which is showing. */
    public static String alert() {
        // Throws if no dialog was ever shown; asserts that the latest one is still open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    /** Clicks a button of the latest dialog, then settles. */
    public static void press(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        settle();
    }

    /** Plays the host's TTS engine for the activity: its data check passes and the engine made then starts. */
    public static ShadowTextToSpeech startSpeech(Activity a) {
        // Start-up's data check must be the next activity started for a result; anything queued
        // before it fails the assertion.
        Intent check = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadowOf(a).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Calls the listener directly, as the engine would once it is ready.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        settle();
        return tts;
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(DictionaryActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 720 × 1280 px surface, whatever the configured screen.
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The app.outDir property names the folder, with "target" as the default relative to the
        // working directory; the folder must already exist.
        File out = new File(System.getProperty("app.outDir", "target"), name);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
