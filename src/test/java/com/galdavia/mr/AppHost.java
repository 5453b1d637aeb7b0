package com.galdavia.mr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zalnotor.utils.MyAsyncTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The platform starts the manifest's providers (WorkManager's and the process lifecycle's
        // initialisation); Robolectric leaves that to its host.
        try {
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ActivityController<DictionaryActivity> controller = Robolectric.buildActivity(DictionaryActivity.class).setup();
        settle();
        return controller;
    }

    /** Runs the background tasks and the main looper until both are idle. */
    public static void settle() {
        try {
            Field field = MyAsyncTask.class.getDeclaredField("EXECUTOR");
            field.setAccessible(true);
            ExecutorService executor = (ExecutorService) field.get(null);
            for (int i = 0; i < 6; i++) {
                executor.submit(() -> { }).get(60, TimeUnit.SECONDS);
                // a little of the host's time passes: frames are drawn and network-like loads end
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(DictionaryActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("app.outDir", "target"), name);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
