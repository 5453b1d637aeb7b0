/*
 * Drives the OCR feature end to end under Robolectric. Tapping the home screen's OCR button asks
 * for the camera and then opens the OCR screen, and the test feeds that screen pictures through
 * the gallery, the camera and a share intent. It checks the recognized words and what tapping one
 * of them does. picture() draws words into a PNG temp file, offer() serves that file for a content
 * URI, and link() finds a recognized word again as a clickable span. answerCameraPrompt() replays
 * the permission request the home screen has just made. The test calls AppHost.settle() after each
 * click or result and before it asserts.
 */
package com.galdavia.mr;

import static com.galdavia.mr.AppHost.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;

/** OCR lookup through the real OCRDepActivity over the Vision stand-in (Debian's tesseract). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the test draws its own picture
public class OcrTest {

    @Test
    public void wordsInAPictureBecomeLinksThatOpenTheirMeaning() throws Exception {
        DictionaryActivity home = AppHost.start().get();
        View ocrButton = AppHost.home(home).findViewById(R.id.button_ocr);
        assertEquals(View.VISIBLE, ocrButton.getVisibility());

        // The button asks for the camera; the user accepts and the OCR screen opens.
        ocrButton.performClick();
        // Granting here lets the next started activity be the OCR screen; answerCameraPrompt first
        // asserts that the last request was for CAMERA.
        answerCameraPrompt(home, true);
        Intent ocrIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(OCRDepActivity.class.getName(), ocrIntent.getComponent().getClassName());

        // US English is marked as available to the shadow text-to-speech engine before the screen
        // is built and speech is started, so the speak button checked below can produce spoken
        // text.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        OCRDepActivity ocr = Robolectric.buildActivity(OCRDepActivity.class, ocrIntent).setup().get();
        ShadowActivity screen = shadowOf(ocr);
        AppHost.startSpeech(ocr);

        // Gallery: the host's picker answers with a picture of printed words.
        ocr.findViewById(R.id.btn_gallery).performClick();
        // The test keeps the chooser intent because receiveResult delivers the answer against the
        // request that was started for it.
        Intent picker = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picture is registered before the result is delivered, so the content exists when the
        // screen reads the picked URI.
        offer(picked, picture("water book house"));
        screen.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        AppHost.settle();

        TextView words = ocr.findViewById(R.id.textView);
        // The recognized text is the assertion message, so a failure shows what was read;
        // lowercasing accepts any case from recognition.
        assertTrue(words.getText().toString(), words.getText().toString().toLowerCase().contains("water"));
        // link() returns the span covering "water", ignoring case; calling its onClick plays a tap
        // on that word.
        link(words, "water").onClick(words);
        AppHost.settle();
        assertEquals(View.VISIBLE, ocr.mainPopupView.getVisibility());
        // The popup shows the headword capitalized even though the link text was matched in lower
        // case.
        assertEquals("Water", ocr.tvWord.getText().toString());
        assertTrue(ocr.tvMeaning.getText().toString().contains("पाणी"));

        ocr.buttonSpeakTop.performClick();
        assertEquals("Water", shadowOf(ocr.ttsUtils.sTts).getLastSpokenText());
        ocr.buttonCopy.performClick();
        ClipboardManager clipboard = (ClipboardManager) ocr.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied clip starts with the lowercase word, " : " and then the meaning.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("water : पाणी"));
        ocr.addToStudyPlanButton.performClick();
        AppHost.settle();
        assertTrue(ocr.databaseAccessor.isInStudyPlan("water"));
        // after a Marathi word, "water" is looked up in the English study plan again
        ocr.onWordClicked("पाणी");
        link(words, "water").onClick(words);
        AppHost.settle();
        // The label reads "remove" only if the repeated English lookup found "water" in the study
        // plan it was added to above.
        assertEquals(ocr.getString(R.string.remove_from_study_plan), ocr.addToStudyPlanButton.getText().toString());
        ocr.findViewById(R.id.button_details).performClick();
        Intent details = screen.getNextStartedActivity();
        // The details screen gets the lowercase word as EXTRA_TEXT.
        assertEquals("water", details.getStringExtra(Intent.EXTRA_TEXT));

        // Camera: the host's camera writes its picture into the MediaStore item it was given.
        ocr.findViewById(R.id.btn_camera).performClick();
        Intent capture = screen.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent names an EXTRA_OUTPUT URI; serving a picture there plays a camera app
        // that saved its photo to it, and the null result data below carries no URI.
        offer(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picture("book"));
        screen.receiveResult(capture, Activity.RESULT_OK, null);
        AppHost.settle();
        assertEquals("book", words.getText().toString().trim().toLowerCase());
        // a camera app that answers with an intent holding no URI
        ocr.findViewById(R.id.btn_camera).performClick();
        capture = screen.getNextStartedActivityForResult().intent;
        offer(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picture("house"));
        // An empty Intent as result data has no URI either, so the picture still has to come from
        // EXTRA_OUTPUT.
        screen.receiveResult(capture, Activity.RESULT_OK, new Intent());
        AppHost.settle();
        assertEquals("house", words.getText().toString().trim().toLowerCase());

        // A picture with no text.
        ocr.findViewById(R.id.btn_gallery).performClick();
        picker = screen.getNextStartedActivityForResult().intent;
        // Re-registering the same URI replaces the earlier supplier; drawing an empty string
        // leaves a plain white PNG.
        offer(picked, picture(""));
        screen.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        AppHost.settle();
        assertEquals("Nothing recognized", alert());

        // a picture shared from another app opens the screen with its words
        Uri shared = Uri.parse("content://media/external/images/media/8");
        offer(shared, picture("water"));
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared);
        // Resolving first checks that the manifest routes an image ACTION_SEND to the OCR screen;
        // the screen is then built straight from the share intent, without the permission step.
        assertEquals(OCRDepActivity.class.getName(), home.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        OCRDepActivity fromShare = Robolectric.buildActivity(OCRDepActivity.class, share).setup().get();
        AppHost.settle();
        assertEquals("water", ((TextView) fromShare.findViewById(R.id.textView)).getText().toString().trim().toLowerCase());
    }

    @Test
    public void aRefusedCameraShowsThePermissionAlert() {
        DictionaryActivity home = AppHost.start().get();
        home.startOCRActivity();
        answerCameraPrompt(home, false);
        // asked a second time, refused again
        answerCameraPrompt(home, false);
        // Drains every started activity; none may target the OCR screen. Implicit intents have no
        // component, hence the null check.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertFalse(started.toString(), OCRDepActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        }
        assertEquals(home.getString(R.string.camera_permission_is_not_given), alert());
    }

    /** Plays the system's permission prompt for the camera. */
    private static void answerCameraPrompt(DictionaryActivity home, boolean grant) {
        // The shadow keeps the latest requestPermissions call; null here means nothing asked for
        // the camera.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Granting on the application shadow makes later permission checks report the camera as
        // granted, not just this callback.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Answers with the recorded request code and one result for the single requested
        // permission.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        AppHost.settle();
    }

    /** Black words on white, about 60 px high, saved as a PNG. */
    private static File picture(String text) throws IOException {
        // On a 900 by 200 canvas, a 64 px font with its baseline at y 120 places the glyphs at
        // roughly y 56 to 120, with a white margin all round and a 40 px left margin.
        Bitmap bitmap = Bitmap.createBitmap(900, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(64);
        canvas.drawText(text, 40, 120, paint);
        File file = File.createTempFile("ocr", ".png");
        // The temp file is removed when the JVM exits.
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The content the host serves for a picture's URI. */
    private static void offer(Uri uri, File file) {
        // Each open gets a new FileInputStream, so the same URI can be read more than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                // The supplier cannot throw checked exceptions, so IOException is wrapped.
                throw new UncheckedIOException(e);
            }
        });
    }

    /**
     * Scans every ClickableSpan over the whole text and returns the first whose covered text
     * equals word ignoring case; if none matches, it fails the test and shows the full text.
     */
    private static ClickableSpan link(TextView view, String word) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equalsIgnoreCase(word)) return span;
        }
        throw new AssertionError("no link for " + word + " in " + text);
    }
}
