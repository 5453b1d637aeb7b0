/*
 * Reads text either live from the camera preview or from a single image, then shows the text as
 * tappable words and opens a dictionary popup for the word tapped. The image can come from the
 * gallery, from a camera capture, or from an image shared to the app. For live scanning, onCreate
 * builds the TextRecognizer, initialiseDetectorsAndSources wraps it in a CameraSource and attaches
 * a processor, and surfaceCreated starts the camera and tunes it through setCameraParameters.
 * Still images pass through processUri or onIFCActivityResult into inspectFromBitmap, which is
 * retried at three rotations until manageTextBlockes finds text. A tapped word goes to
 * onWordClicked, which looks it up and fills the shared word, meaning and isEnglishMode fields
 * through showSharedText; the popup's speak, copy, details and study-plan buttons read those
 * fields.
 */
package com.galdavia.mr;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.listeners.ActivityResultListener;
import com.zalnotor.ui.ClearableAutoCompleteTextView;
import com.zalnotor.utils.AdManager;
import com.zalnotor.utils.Constants;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.LogUtils;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.utils.SpanUtils;
import com.zalnotor.utils.TTSUtils;
import com.zalnotor.utils.ThemeUtils;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.WDViewController;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Implements SurfaceHolder.Callback so that the camera starts and stops with the preview surface.
 * The surface is tied to the camera in initialiseDetectorsAndSources.
 */
public class OCRDepActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    /**
     * Preference flag that is set once the one-time OCR info alert has been shown.
     */
    private static final String KEY_ORC_MESSAGE_SHOWN = "KEY_ORC_MESSAGE_SHOWN";
    public DatabaseAccessor databaseAccessor;
    /**
     * Labels for the study-plan button, loaded in onCreate. The button shows addToStudyPlan when
     * the current word is not in the plan, and removeFromStudyPlan when it is.
     */
    public String removeFromStudyPlan;
    public String addToStudyPlan;
    public Button addToStudyPlanButton;
    /**
     * One launcher, registered in onCreate, serves both the gallery pick and the camera capture.
     * Its callback forwards the result to whichever activityResultListener was stored last.
     */
    public ActivityResultLauncher generalActivityResultLauncher;
    public SurfaceView surfaceView;
    public TextRecognizer textRecognizer;
    public CameraSource cameraSource;
    public ClearableAutoCompleteTextView tvWord;
    public TextView tvMeaning;
    public View mainPopupView;
    /**
     * Time of the last processed live detection, in milliseconds. Frames that arrive within 1000
     * ms of it are dropped.
     */
    public long lastDetectionTime;
    /**
     * Word and joined meanings of the popup entry now shown. showSharedText writes them, and the
     * copy, details and study-plan buttons read them when clicked.
     */
    public String meaning, word;
    /**
     * True when the shown word matches WDViewController.P_ENG. It selects the main or the Other
     * study-plan tables, and which text-to-speech language speaks the word and which speaks the
     * meaning.
     */
    public boolean isEnglishMode;
    public TTSUtils ttsUtils;
    /**
     * Read from KEY_SHOW_UNDERLINE (default false) and passed to SpanUtils when the clickable
     * words are built. When it is false, onCreate also makes the tap highlight transparent.
     */
    public boolean showUnderline;
    /**
     * Set true only by setCameraParameters when manual zoom is set up. The scan switch listener
     * reads it to decide whether to show the zoom bar again.
     */
    public boolean isZoomSupported;
    public LinearLayout adContainer, adParentContainer;

    public View topLayout;

    public TextView tv;
    public SeekBar sbZoom;
    /**
     * While this switch is off, receiveDetections ignores every camera frame, so live results
     * cannot overwrite text taken from a still image.
     */
    public SwitchCompat swithScan;
    /**
     * The camera object held inside cameraSource, fetched by getCamera. The zoom seek bar listener
     * drives it directly.
     */
    public Camera camera;
    public AdManager adManager;
    public View buttonCopy;
    public SharedPreferences sharedPreferences;
    /**
     * MediaStore entry created by pickUsingCamera as the capture target. onIFCActivityResult falls
     * back to it when the result intent carries no URI.
     */
    public Uri imageUri;
    /**
     * Listener for the next activity result. Each call to launchGeneralActivityResult replaces it,
     * so only the most recent launch is answered.
     */
    public ActivityResultListener activityResultListener;
    public View buttonSpeak;
    public View buttonSpeakTop;
    public View buttonDisableCopyScanner;

    /**
     * Stores LAST_COPY_TIME with a synchronous commit, then puts the text on the clipboard as a
     * plain-text clip with an empty label.
     */
    public final void copyText(String text) {
        sharedPreferences.edit().putLong("LAST_COPY_TIME", System.currentTimeMillis()).commit();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", text);
        clipboard.setPrimaryClip(clip);
    }

    // CameraSource keeps its Camera private, so it is read by reflection
    public final Camera getCamera() {
        // Returns the value of the first declared CameraSource field whose type is exactly Camera.
        // The result is null when no such field exists, when the field holds null, or when
        // reflection throws; the exception is reported through Utils.show.
        try {
            Camera camera = null;
            for (Field field : CameraSource.class.getDeclaredFields()) {
                if (field.getType() == Camera.class) {
                    field.setAccessible(true);
                    camera = (Camera) field.get(cameraSource);
                    return camera;
                }
            }
            return camera;
        } catch (Exception e) {
            Utils.show(e);
            return null;
        }
    }

    /**
     * Resolves database paths through the application context instead of this activity, so
     * DatabaseAccessor opens its files at the application-level location.
     */
    @Override
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }

    /**
     * Needs textRecognizer and the views already set up by onCreate. It builds the camera source,
     * hooks the preview surface and installs the live detection processor. Any failure is
     * reported, and the scan switch is then not made visible here.
     */
    public final void initialiseDetectorsAndSources() {
        try {

            // Starting the throttle clock now means no detection is processed until more than a
            // second after setup.
            lastDetectionTime = System.currentTimeMillis();

            // The CameraSource feeds its frames to textRecognizer, so the processor set below
            // receives every detection result. The requested preview size is 1920x1080 with
            // autofocus on.
            cameraSource = new CameraSource.Builder(this, textRecognizer)
                    .setRequestedPreviewSize(1920, 1080)
                    .setAutoFocusEnabled(true)
                    .build();

            // The camera is not started here. surfaceCreated starts it once the preview surface
            // exists, and surfaceDestroyed stops it.
            surfaceView.getHolder().addCallback(this);

            // The processor is called from the camera source's processing thread, not the UI
            // thread. Any view update must therefore be posted, as is done below.
            textRecognizer.setProcessor(new Detector.Processor<TextBlock>() {
                @Override
                public void release() {

                }

                @Override
                public void receiveDetections(Detector.Detections<TextBlock> detections) {
                    try {
                        if (swithScan.isChecked()) {
                            // Throttle example: if the last run was at 10000 ms, a frame at 10800
                            // is dropped. A frame at 11001 is processed and becomes the new
                            // reference time.
                            if ((System.currentTimeMillis() - lastDetectionTime) > 1000) {
                                lastDetectionTime = System.currentTimeMillis();

                                final SparseArray<TextBlock> items = detections.getDetectedItems();
                                if (items.size() > 0) {
                                    List<TextBlock> textBlockes = new ArrayList<>();
                                    final List<Text> texts = new ArrayList<>();
                                    // Copies the SparseArray values in index order, because the
                                    // filter below walks an ordinary list.
                                    for (int j = 0; j < items.size(); j++) {
                                        textBlockes.add(items.valueAt(j));
                                    }

                                    // keep only the words inside the scan window
                                    for (int k = 0; k < textBlockes.size(); k++) {
                                        TextBlock textBlock = textBlockes.get(k);

                                        for (Text line : textBlock.getComponents()) {
                                            for (Text element : line.getComponents()) {
                                                Rect rect = element.getBoundingBox();
                                                // A word is kept only when its whole box lies within
                                                // these pixel bounds. For example, a box with left
                                                // 100 is dropped because 100 < 108, and a box with
                                                // bottom 1310 is dropped because 1310 > 1305.
                                                if (rect.left >= 108 && rect.right <= 972 && rect.top >= 921 && rect.bottom <= 1305) {
                                                    texts.add(element);
                                                }
                                            }
                                        }
                                    }

                                    // manageTextBlockes changes the TextView, so it must run on
                                    // the UI thread. If no word passed the filter, the list is
                                    // empty and the shown text stays as it was.
                                    topLayout.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            manageTextBlockes(texts);
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            // The switch is shown only after the camera source and processor were set up without
            // an exception.
            swithScan.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Utils.show(Utils.getException(e));
        }
    }

    /**
     * Runs recognition on the bitmap synchronously, on the caller's thread, and passes the blocks
     * to manageTextBlockes. It returns true only when that produced non-empty text; it returns
     * false on any exception, which lets callers go on to try another rotation.
     */
    public final boolean inspectFromBitmap(Bitmap bitmap) {
        boolean status = false;
        try {
            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            SparseArray<TextBlock> textBlocks = textRecognizer.detect(frame);
            List<TextBlock> textBlockes = new ArrayList<>();
            for (int i = 0; i < textBlocks.size(); i++) {
                TextBlock textBlock = textBlocks.valueAt(i);
                textBlockes.add(textBlock);
            }

            status = manageTextBlockes(textBlockes);

        } catch (Exception e) {
            Utils.show(e);
        }
        return status;
    }

    /**
     * Keeps the screen from dimming while this activity is open (true) or allows it again (false).
     * onCreate turns it on and onDestroy turns it off.
     */
    public void keepScreenOn(boolean status) {
        try {
            if (status) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * The listener is stored before the launch, so the launcher callback registered in onCreate
     * can forward the result to it.
     */
    public void launchGeneralActivityResult(Intent intent, ActivityResultListener activityResultListener) {
        try {
            this.activityResultListener = activityResultListener;
            generalActivityResultLauncher.launch(intent);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Joins the text of every non-null item with single spaces and shows it as clickable words.
     * Returns true only when some text was recognized, so callers try the other rotations
     * otherwise.
     */
    public final boolean manageTextBlockes(List<? extends Text> textBlockes) {
        // Live scanning passes word elements and still images pass whole blocks; both are handled
        // as Text through getValue.
        boolean status = false;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < textBlockes.size(); i++) {
                Text textBlock = textBlockes.get(i);
                if (textBlock != null && textBlock.getValue() != null) {
                    // A space goes only between kept items, never at the start. For example, the
                    // values "Hello", null and "world" give "Hello world".
                    if (stringBuilder.length() != 0) stringBuilder.append(" ");
                    stringBuilder.append(textBlock.getValue());
                }
            }

            String text = stringBuilder.toString();
            // When nothing was recognized, the TextView keeps its previous text and visibility and
            // the method returns false.
            if (text != null && text.length() > 0) {
                status = true;
                // The joined text goes through Utils.getModifiedLinkedString before the spans are
                // built. Each clickable part then calls onWordClicked with its own text.
                text = Utils.getModifiedLinkedString(text);
                tv.setText(SpanUtils.getSpannableStringBuilder(text, new SpanUtils.OnClickListener() {
                    @Override
                    public void onClick(String text) {
                        onWordClicked(text);
                    }
                }, showUnderline));
                tv.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Utils.show(e);
        }
        return status;
    }

    /**
     * Sets up theme, recognizer, views, button handlers, live scanning, any shared image, and ads,
     * in that order. The whole body sits in one try, so a failure partway leaves the later steps
     * undone and only reports the exception.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is applied before super.onCreate and setContentView, because a theme set
            // later would not style the inflated layout.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            int index = ThemeUtils.getBackgroundIndex(this, sharedPreferences);
            int theme = ThemeUtils.getThemeResource(index);
            setTheme(theme);
            ThemeUtils.setStatusBarColor(this, getWindow(), ThemeUtils.getBackgroundRes(this, sharedPreferences));
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ocr_dep_activity);

            // Zoom support is unknown until setCameraParameters runs after the surface is created.
            isZoomSupported = false;

            boolean lightTheme = ThemeUtils.isLightTheme(this, sharedPreferences);

            showUnderline = sharedPreferences.getBoolean("KEY_SHOW_UNDERLINE", false);

            String packageName = getPackageName();
            // Keeps only the part of the package name after the last dot, e.g.
            // "com.galdavia.mr" gives "mr".
            packageName = packageName.substring(packageName.lastIndexOf(".") + 1);
            ttsUtils = new TTSUtils(this, packageName, sharedPreferences);

            // The activity result launcher is created here in onCreate; the activity result API
            // requires registration before the activity is started.
            generalActivityResultLauncher = Utils.getActivityResultLauncher(this, new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    try {
                        if (activityResultListener != null) {
                            activityResultListener.onActivityResult(result.getResultCode(), result.getData());
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            addToStudyPlan = getString(R.string.add_to_study_plan);
            removeFromStudyPlan = getString(R.string.remove_from_study_plan);

            // The recognizer must exist before initialiseDetectorsAndSources, which builds the
            // CameraSource around it.
            textRecognizer = new TextRecognizer.Builder(this).build();

            // When the recognizer cannot run on this device, an alert is shown whose OK button
            // finishes the activity. Setup below still continues until the user answers.
            if (!textRecognizer.isOperational()) {
                Utils.showAlertMessage(this, "Text recognizer could not be set up on your device", getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OCRDepActivity.this.finish();
                    }
                });
            }


            databaseAccessor = new DatabaseAccessor(this);
            // The flag is committed before the alert is shown, so the OCR info appears only on the
            // first visit.
            if (!sharedPreferences.getBoolean(KEY_ORC_MESSAGE_SHOWN, false)) {
                sharedPreferences.edit().putBoolean(KEY_ORC_MESSAGE_SHOWN, true).commit();
                Utils.showAlertMessage(this, getString(R.string.ocr_info));
            }

            topLayout = findViewById(R.id.top_layout);
            surfaceView = findViewById(R.id.surfaceView);

            // Background and text colors follow the light or dark theme: white on black text, or
            // black on light gray text.
            int windowBackgroundColor = (lightTheme ? Color.WHITE : Color.BLACK);
            int foregroundColor = (lightTheme ? Color.BLACK : Color.LTGRAY);

            tv = findViewById(R.id.textView);
            tv.setBackgroundColor(windowBackgroundColor);
            tv.setLinkTextColor(foregroundColor);
            tv.setTextColor(foregroundColor);
            findViewById(R.id.container_capture).setBackgroundColor(windowBackgroundColor);
            findViewById(R.id.container_sb_zoom).setBackgroundColor(windowBackgroundColor);

            // Without an underline, the tap highlight is made transparent as well.
            // LinkMovementMethod is what makes the ClickableSpans respond to taps.
            if (!showUnderline) {
                tv.setHighlightColor(Color.TRANSPARENT);
            }
            tv.setMovementMethod(LinkMovementMethod.getInstance());

            sbZoom = findViewById(R.id.sb_zoom);
            swithScan = findViewById(R.id.switch_scan);

            // The switch is checked before its listener is attached, so scanning is on at start
            // and the listener does not fire for this initial state.
            swithScan.setTextOn("STOP");
            swithScan.setTextOff("START");
            swithScan.setChecked(true);
            ImageUtils.setTint(this, sbZoom.getThumb(), R.color.ocr_drawable_swith_thumb_color);
            ImageUtils.setTint(this, swithScan.getThumbDrawable(), R.color.ocr_drawable_swith_thumb_color);
            ImageUtils.setTint(this, swithScan.getTrackDrawable(), R.color.ocr_drawable_swith_track_color);
            findViewById(R.id.view_popup).setBackground(ImageUtils.getTintDrawable(this, R.drawable.popup_background, (lightTheme ? R.color.popup_background_light : R.color.popup_background_dark)));
            // The listener only shows or hides the preview and the zoom bar; it never stops the
            // camera. Recognition is gated separately by isChecked inside receiveDetections.
            swithScan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        surfaceView.setVisibility((isChecked ? View.VISIBLE : View.INVISIBLE));
                        sbZoom.setVisibility((isChecked && isZoomSupported ? View.VISIBLE : View.GONE));
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            findViewById(R.id.v_gallery).setBackground(ImageUtils.getStateListDrawableColor(this, R.drawable.gallery, foregroundColor, Utils.getCColor(this, R.color.ocr_drawable_pressed_color)));
            findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Scanning is switched off before the gallery opens, so camera frames
                        // cannot overwrite the text read from the chosen image.
                        swithScan.setChecked(false);
                        surfaceView.setVisibility(View.INVISIBLE);
                        sbZoom.setVisibility(View.GONE);
                        pickFromGallery();
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            findViewById(R.id.v_camera).setBackground(ImageUtils.getStateListDrawableColor(this, R.drawable.camera, foregroundColor, Utils.getCColor(this, R.color.ocr_drawable_pressed_color)));
            findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Scanning is switched off for the same reason before the capture is
                        // launched.
                        swithScan.setChecked(false);
                        surfaceView.setVisibility(View.INVISIBLE);
                        sbZoom.setVisibility(View.GONE);
                        pickUsingCamera();
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            mainPopupView = findViewById(R.id.view_popup);
            adParentContainer = findViewById(R.id.ad_parent_Layout);
            adContainer = adParentContainer.findViewById(R.id.layout_ad);
            // The ad area gets a theme-dependent gray, and its parent stays hidden until
            // onAdLoaded finds a banner.
            adContainer.setBackgroundColor(lightTheme ? 0xffe0e0e0 : 0xff444444);
            adParentContainer.setVisibility(View.GONE);

            tvWord = findViewById(R.id.tv_word);
            tvMeaning = findViewById(R.id.tv_meaning);


            int contentColor = lightTheme ? Color.BLACK : Color.WHITE;
            int pressedColor = Utils.getCColor(this, R.color.ocr_drawable_pressed_color);

            try {
                ThemeUtils.setEditTextProperties(this, tvWord, sharedPreferences);
                tvMeaning.setTextColor(contentColor);

            } catch (Exception e) {
                Utils.show(e);
            }

            findViewById(R.id.btn_text_to_speech_top).setBackground(ImageUtils.getStateListDrawableColor(this, R.drawable.home_pronounce, contentColor, pressedColor));
            buttonSpeakTop = findViewById(R.id.button_text_to_speech_top);
            buttonSpeakTop.setBackground(ImageUtils.getTintDrawable(this, R.drawable.bg_share_speak, (lightTheme ? R.color.popup_image_button_bg_light : R.color.popup_image_button_bg_dark)));

            findViewById(R.id.btn_text_to_speech).setBackground(ImageUtils.getStateListDrawableColor(this, R.drawable.home_pronounce, contentColor, pressedColor));
            buttonSpeak = findViewById(R.id.button_text_to_speech);
            buttonSpeak.setBackground(ImageUtils.getTintDrawable(this, R.drawable.bg_share_speak, (lightTheme ? R.color.popup_image_button_bg_light : R.color.popup_image_button_bg_dark)));

            findViewById(R.id.btn_copy).setBackground(ImageUtils.getStateListDrawableColor(this, R.drawable.copy, contentColor, pressedColor));
            buttonCopy = findViewById(R.id.button_copy);
            buttonCopy.setBackground(ImageUtils.getTintDrawable(this, R.drawable.bg_share_speak, (lightTheme ? R.color.popup_image_button_bg_light : R.color.popup_image_button_bg_dark)));

            addToStudyPlanButton = findViewById(R.id.button_add_to_studyplan);
            buttonDisableCopyScanner = findViewById(R.id.button_disable_copy_scanning);
            buttonDisableCopyScanner.setVisibility(View.GONE);

            // Closing the popup stops any speech and hides the popup with INVISIBLE, so it keeps
            // its place in the layout.
            findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ttsUtils.stop();
                    mainPopupView.setVisibility(View.INVISIBLE);
                }
            });

            // Opens DictionaryActivity as an ACTION_SEND with the current word as EXTRA_TEXT, then
            // hides the popup.
            findViewById(R.id.button_details).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(OCRDepActivity.this, DictionaryActivity.class);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, word);
                    startActivity(intent);
                    mainPopupView.setVisibility(View.INVISIBLE);
                }
            });

            addToStudyPlanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Toggles the current word in or out of the study plan. The English branch
                        // uses the main tables, and the other branch uses the Other tables.
                        String text = (word != null && word.length() > 0 ? word.trim() : word);
                        if (text.length() > 0) {
                            MyAsyncTask asyncTask;

                            if (isEnglishMode) {
                                final String newText = text;
                                asyncTask = new MyAsyncTask() {
                                    public String[] detailsInfo;
                                    public String buttonText = "";

                                    @Override
                                    public void doInBackground() {
                                        try {

                                            if (newText != null && newText.length() > 0) {
                                                // detailsInfo stays null when the word is not in the
                                                // dictionary. onPostExecute then disables the button
                                                // and shows a toast.
                                                detailsInfo = databaseAccessor.getDataFromWord(newText, false, false, false, false);
                                            }

                                            if (detailsInfo != null) {
                                                if (!databaseAccessor.isInStudyPlan(newText)) {
                                                    // Entries are keyed by detailsInfo[0] and stamped
                                                    // with the current time. After an add, the button
                                                    // offers removal; after a removal, it offers adding.
                                                    databaseAccessor.addToStudyPlan(detailsInfo[0], newText, System.currentTimeMillis());
                                                    buttonText = removeFromStudyPlan;
                                                } else {
                                                    databaseAccessor.removeFromStudyPlan(detailsInfo[0]);
                                                    buttonText = addToStudyPlan;
                                                }
                                            }

                                        } catch (Exception e) {
                                            LogUtils.log(OCRDepActivity.this, e);
                                        }
                                    }

                                    @Override
                                    public void onPreExecute() {
                                    }

                                    @Override
                                    public void onPostExecute() {
                                        try {
                                            if (detailsInfo != null) {
                                                // The button label changes only after the database
                                                // change has been made in doInBackground, so it
                                                // shows the plan state that now applies.
                                                addToStudyPlanButton.setText(buttonText);
                                                addToStudyPlanButton.setEnabled(true);
                                            } else {
                                                addToStudyPlanButton.setEnabled(false);
                                                Utils.showToast(OCRDepActivity.this, getString(R.string.message_no_word_found), Toast.LENGTH_SHORT);
                                            }
                                        } catch (Exception e) {
                                            Utils.show(e);
                                        }
                                    }
                                };
                            } else {
                                final String newText = text;
                                asyncTask = new MyAsyncTask() {
                                    public String[] detailsInfo;
                                    public String buttonText = "";

                                    @Override
                                    public void doInBackground() {
                                        try {

                                            // Same toggle as the English branch, but it looks up
                                            // and stores the word through the Other methods.
                                            if ((detailsInfo = databaseAccessor.getDataFromOtherWord(newText, false, false)) != null) {
                                                if (!databaseAccessor.isInStudyPlanOther(newText)) {
                                                    databaseAccessor.addToStudyPlanOther(detailsInfo[0], newText, System.currentTimeMillis());
                                                    buttonText = removeFromStudyPlan;
                                                } else {
                                                    databaseAccessor.removeFromStudyPlanOther(detailsInfo[0]);
                                                    buttonText = addToStudyPlan;
                                                }
                                            }
                                        } catch (Exception e) {
                                            LogUtils.log(OCRDepActivity.this, e);
                                        }
                                    }

                                    @Override
                                    public void onPreExecute() {
                                    }

                                    @Override
                                    public void onPostExecute() {
                                        try {
                                            if (detailsInfo != null) {
                                                addToStudyPlanButton.setText(buttonText);
                                                addToStudyPlanButton.setEnabled(true);
                                            } else {
                                                addToStudyPlanButton.setEnabled(false);
                                                Utils.showToast(OCRDepActivity.this, getString(R.string.message_no_word_found), Toast.LENGTH_SHORT);
                                            }
                                        } catch (Exception e) {
                                            Utils.show(e);
                                        }
                                    }
                                };
                            }
                            asyncTask.start();
                        } else {
                            Utils.showToast(OCRDepActivity.this, getString(R.string.message_no_text_to_add_to_study_plan), Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            buttonDisableCopyScanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // If the user confirms, ENABLE_COPY_SCANNER is committed as false and
                    // Utils.manageClipboardAndNotificationbar is called. Choosing no does nothing,
                    // and failures in the yes branch are swallowed.
                    Utils.showAlertMessage(OCRDepActivity.this, getString(R.string.confirmation_disable_copy_scanning), getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                sharedPreferences.edit().putBoolean("ENABLE_COPY_SCANNER", false).commit();
                                Utils.manageClipboardAndNotificationbar(OCRDepActivity.this);
                            } catch (Exception e) {
                            }
                        }
                    }, getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                }
            });

            buttonSpeakTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Speaks the trimmed word from the word field. An English word needs the
                        // from-language engine and any other word needs the to-language engine; a
                        // toast explains when the needed one is missing.
                        String text = tvWord.getText().toString().trim();
                        if (text.length() > 0) {
                            if (isEnglishMode) {
                                if (ttsUtils.isFromLanguageTTSAvailable()) {
                                    ttsUtils.speak(text, isEnglishMode);
                                } else {
                                    String message = getString(R.string.message_configure_text_to_speech_engine_properly);
                                    Utils.showToast(OCRDepActivity.this, message, Toast.LENGTH_LONG);
                                }
                            } else {
                                if (ttsUtils.isToLanguageTTSAvailable()) {
                                    ttsUtils.speak(text, isEnglishMode);
                                } else {
                                    String message = String.format(getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device), getString(R.string.language_name));
                                    Utils.showToast(OCRDepActivity.this, message, Toast.LENGTH_LONG);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            buttonSpeak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The meaning is in the other language from the word, so every check here
                        // is inverted. For example, with an English word, the meaning is spoken
                        // with the to-language engine and !isEnglishMode is passed.
                        String text = tvMeaning.getText().toString();

                        if (text.length() > 0) {

                            if (!isEnglishMode) {
                                if (ttsUtils.isFromLanguageTTSAvailable()) {
                                    ttsUtils.speak(text, !isEnglishMode);
                                } else {
                                    String message = getString(R.string.message_configure_text_to_speech_engine_properly);
                                    Utils.showToast(OCRDepActivity.this, message, Toast.LENGTH_LONG);
                                }

                            } else {
                                if (ttsUtils.isToLanguageTTSAvailable()) {
                                    ttsUtils.speak(text, !isEnglishMode);
                                } else {
                                    String message = String.format(getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device), getString(R.string.language_name));
                                    Utils.showToast(OCRDepActivity.this, message, Toast.LENGTH_LONG);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            // The screen stays on while this activity is open; onDestroy clears the flag.
            keepScreenOn(true);

            ttsUtils.checkTTSEngine();
            // The detectors are set up before processImage runs. processImage switches scanning
            // off when the intent carries an image, so the image's text is not replaced by camera
            // results.
            initialiseDetectorsAndSources();
            // An image shared to the app starts this activity with the image in its intent.
            processImage(getIntent());

            // isAdRemoveded is true when Utils.isPurchased returns false. Ads are requested only
            // when it is true and the device is online; otherwise the ad area is hidden.
            boolean isOnline = Utils.isDeviceOnline(this), isAdRemoveded = Utils.isPurchased(sharedPreferences) == false;

            Utils.show(String.format(Locale.ENGLISH, "isDeviceOnline:%b, isAdNotRemoved:%b", isOnline, isAdRemoveded));

            if (isOnline && isAdRemoveded) {
                (adManager = new AdManager(this, new AdManager.OnAdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        try {
                            Utils.show("LOADED_AD");
                            if (adManager.isBannerAdLoaded()) {
                                adManager.showAds(adContainer);
                                adParentContainer.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            Utils.show(e);
                        }
                    }

                    @Override
                    public void onRewardedVideoAdLoaded() {

                    }

                    @Override
                    public void onRewardedInterstialAdLoaded() {

                    }

                    @Override
                    public void onRewardedVideoAdFailed() {

                    }

                    @Override
                    public void onRewardedInterstialAdFailed() {

                    }
                }, sharedPreferences, sharedPreferences.getInt("KEY_APP_START_COUNTER", 0) + 2)).loadAds();
            } else {
                Utils.hideAd(adParentContainer);
            }

        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Each resource is released inside its own try, so a failure in one does not skip the rest.
     * super.onDestroy always runs at the end.
     */
    @Override
    public void onDestroy() {
        try {
            cameraSource.release();
        } catch (Exception e) {
            Utils.show(e);
        }

        try {
            if (textRecognizer != null) {
                textRecognizer.release();
            }
        } catch (Exception e) {
            Utils.show(e);
        }

        try {
            keepScreenOn(false);
            // The accessor is closed once and then set to null.
            if (databaseAccessor != null) {
                databaseAccessor.closeDB();
                databaseAccessor = null;
            }
            ttsUtils.shutdown();
        } catch (Exception e) {
        }


        try {
            adManager.destroy();
        } catch (Exception e) {
            Utils.show(e);
        }
        super.onDestroy();
    }

    /**
     * Handles only RESULT_OK. Each retry rotates the original bitmap, not the previous result, and
     * stops at the first angle that yields text. An upside-down photo, for example, fails at 0 and
     * 90 degrees and is read at 180.
     */
    public final void onIFCActivityResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri imageUri = null;
            try {
                // Some camera apps return no data, or an intent without a URI, when an output URI
                // is given, so the URI created in pickUsingCamera is used instead.
                imageUri = (data == null || data.getData() == null ? this.imageUri : data.getData());


                // The image is resolved to a file and decoded with 2000 by 2000 passed as its size
                // bounds, and then goes through the same rotation retries as processUri.
                File file = ImageUtils.convertImageUriToFile(imageUri, getApplicationContext());

                final Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(file.getAbsolutePath(), 2000, 2000);

                boolean status = inspectFromBitmap(bitmap);

                if (!status) {
                    Bitmap inspectionBitmap = ImageUtils.rotateBitmap(bitmap, 90);
                    status = inspectFromBitmap(inspectionBitmap);
                }

                if (!status) {
                    Bitmap inspectionBitmap = ImageUtils.rotateBitmap(bitmap, 180);
                    status = inspectFromBitmap(inspectionBitmap);
                }

                if (!status) {
                    Bitmap inspectionBitmap = ImageUtils.rotateBitmap(bitmap, 270);
                    status = inspectFromBitmap(inspectionBitmap);
                }

                if (!status) {
                    Utils.showAlertMessage(this, "Nothing recognized");
                }

            } catch (Exception ex) {
                try {
                    Utils.show(ex.getMessage());
                    Utils.show(ex);
                } catch (Exception e) {
                    Utils.show(e);
                }
            }
        }
    }

    /**
     * Handles only RESULT_OK. The picked URI goes to processUri, and a failure is logged and also
     * shown as a long toast holding the exception text.
     */
    public final void onIFGActivityResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                processUri(data.getData());
            } catch (Exception e) {
                try {
                    Utils.show("DREG:" + Utils.getException(e));
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Utils.show(ex);
                }
            }
        }
    }

    /**
     * Handles an intent delivered to this existing instance, so an image shared while the activity
     * is already open is processed as well.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processImage(intent);
    }

    /**
     * When the floating icon option is on and no overlay permission screen is needed,
     * FloatingViewAndClipboardService is started if it is not already running. onResume stops it
     * again, so the service runs only while this activity is not in front.
     */
    @Override
    public void onPause() {
        try {

            if (sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS)) {
                if (!Utils.shouldStartOverlayPermissionActivity(this)) {
                    if (!Utils.isServiceRunning(this, FloatingViewAndClipboardService.class)) {
                        startService(new Intent(this, FloatingViewAndClipboardService.class));
                    }
                }
            }

            super.onPause();

        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * The reverse of onPause: under the same two conditions, the floating service is stopped if it
     * is running when the activity returns to the front.
     */
    @Override
    public void onResume() {
        try {

            if (sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS) && !Utils.shouldStartOverlayPermissionActivity(this)) {
                if (Utils.isServiceRunning(this, FloatingViewAndClipboardService.class)) {
                    stopService(new Intent(this, FloatingViewAndClipboardService.class));
                }
            }

            super.onResume();

        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * The word needs at least one meaning: a result such as ["run"] has length 1 and gives the
     * "not found" toast. If the lookup throws, the inner catch leaves dataJSON null, which takes
     * the same path.
     */
    public final void onWordClicked(String text) {
        JSONArray dataJSON = null;
        try {
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

                // A word matching P_ENG is looked up in the main tables first and falls back to
                // the Other tables when they return no meaning. Any other word goes straight to
                // the Other tables.
                boolean isEnglishWord = WDViewController.P_ENG.matcher(text).find();
                // History limit read from KEY_MAX_NUMBER_OF_HISTORY_ENTRY, default 10000, and
                // passed to both popup queries.
                int MAX_NUMBER_OF_HISTORY_ENTRY = sharedPreferences.getInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", 10000);

                if (isEnglishWord) {
                    dataJSON = databaseAccessor.getDataFromWordForPopup(text, MAX_NUMBER_OF_HISTORY_ENTRY);

                    if (dataJSON.length() <= 1) {
                        dataJSON = databaseAccessor.getDataFromOtherWordForPopup(text, MAX_NUMBER_OF_HISTORY_ENTRY);
                    }
                } else {
                    dataJSON = databaseAccessor.getDataFromOtherWordForPopup(text, MAX_NUMBER_OF_HISTORY_ENTRY);
                }

            } catch (Exception e) {
                Utils.show(Utils.getException(e));
            }

            if (dataJSON != null && dataJSON.length() > 1) {

                mainPopupView.setVisibility(View.VISIBLE);
                showSharedText(dataJSON);

                // The study plan button label is checked after showSharedText has set
                // isEnglishMode from the word now shown.
                addToStudyPlanButton.setText(isEnglishMode ? (!databaseAccessor.isInStudyPlan(text) ? addToStudyPlan : removeFromStudyPlan) : (!databaseAccessor.isInStudyPlanOther(text) ? addToStudyPlan : removeFromStudyPlan));
            } else {
                mainPopupView.setVisibility(View.INVISIBLE);
                Utils.showToast(this, "'" + text + "' is not found!", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            Utils.showAlertMessage(this, Utils.getException(e));
            Utils.show(e);
        }
    }

    public final void pickFromGallery() {
        try {
            Intent intentIFG = new Intent();
            intentIFG.setType("image/*");
            intentIFG.setAction(Intent.ACTION_GET_CONTENT);
            launchGeneralActivityResult(Intent.createChooser(intentIFG, getString(R.string.choose_image)), new ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    try {
                        Utils.show("onIFGActivityResult");
                        onIFGActivityResult(resultCode, data);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
        } catch (Exception e) {
            Utils.show(Utils.getException(e));
            Utils.show(e);
        }
    }

    /**
     * Inserts an empty MediaStore image entry to get a URI, then passes it as EXTRA_OUTPUT so the
     * camera app writes the photo there. The URI is kept in imageUri for onIFCActivityResult.
     */
    public final void pickUsingCamera() {
        try {

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "captured");
            values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.capture_image));
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent ifcIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ifcIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            launchGeneralActivityResult(ifcIntent, new ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    try {
                        Utils.show("onIFCActivityResult");
                        onIFCActivityResult(resultCode, data);
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Acts only on ACTION_SEND intents whose type starts with image/, compared in lowercase, and
     * that carry a non-null EXTRA_STREAM URI. Any other intent leaves scanning as it is.
     */
    public final void processImage(Intent intent) {
        try {
            if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType().toLowerCase().startsWith("image/")) {

                Uri uriIFCmodeG = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                if (uriIFCmodeG != null) {
                    swithScan.setChecked(false);
                    surfaceView.setVisibility(View.INVISIBLE);
                    sbZoom.setVisibility(View.GONE);
                    processUri(uriIFCmodeG);
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Copies the content at the URI into temp.png in the cache folder, replacing any earlier copy.
     * It decodes the file into a bitmap and deletes the file before recognition starts.
     */
    public final void processUri(Uri uriIFCmodeG) {
        try {
            InputStream inputStreamIFCmodeG = getContentResolver().openInputStream(uriIFCmodeG);
            File fileIFCmodeG = new File(getCacheDir(), "temp.png");
            // Creates the cache folder if it does not exist, so the FileOutputStream below can
            // open the file.
            if (!fileIFCmodeG.getParentFile().exists()) {
                fileIFCmodeG.getParentFile().mkdirs();
            }
            // Both streams are closed when the copy ends, also when it fails partway.
            try (inputStreamIFCmodeG; FileOutputStream fileOutputStreamIFCmodeG = new FileOutputStream(fileIFCmodeG)) {
                byte[] tempDataIFCmode = new byte[2048];
                int lengthIFCmode;
                // Copies in 2048-byte chunks and writes only the count each read returns; read
                // returns -1 at the end of the stream.
                while ((lengthIFCmode = inputStreamIFCmodeG.read(tempDataIFCmode)) != -1) {
                    fileOutputStreamIFCmodeG.write(tempDataIFCmode, 0, lengthIFCmode);
                }
            }

            Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(fileIFCmodeG.getAbsolutePath(), 2000, 2000);

            fileIFCmodeG.delete();
            // Retries at 90, 180 and 270 degrees, each time rotating the original bitmap, until
            // text is found. If all four tries fail, a "Nothing recognized" alert is shown.
            boolean status = inspectFromBitmap(bitmap);

            if (!status) {
                Bitmap inspectionBitmap = ImageUtils.rotateBitmap(bitmap, 90);
                status = inspectFromBitmap(inspectionBitmap);
            }

            if (!status) {
                Bitmap inspectionBitmap = ImageUtils.rotateBitmap(bitmap, 180);
                status = inspectFromBitmap(inspectionBitmap);
            }

            if (!status) {
                Bitmap inspectionBitmap = ImageUtils.rotateBitmap(bitmap, 270);
                status = inspectFromBitmap(inspectionBitmap);
            }

            if (!status) {
                Utils.showAlertMessage(this, "Nothing recognized");
            }

        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Each parameter is set inside its own try, so an unsupported effect or flash mode does not
     * stop the rest. All changes are applied at once by the final setParameters call. Nothing
     * happens when getCamera returns null.
     */
    public final void setCameraParameters() {
        try {
            camera = getCamera();
            if (camera != null) {
                final Camera.Parameters params = camera.getParameters();

                try {
                    params.setColorEffect(Camera.Parameters.EFFECT_MONO);
                } catch (Exception e) {
                    Utils.show(e);
                }

                try {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } catch (Exception e) {
                    Utils.show(e);
                }
                try {
                    // Manual zoom is used only when KEY_AUTO_FOCUS_OCR is false and the camera
                    // supports zoom; otherwise continuous-picture focus is set and the zoom bar is
                    // hidden.
                    if (!sharedPreferences.getBoolean("KEY_AUTO_FOCUS_OCR", true) && params.isZoomSupported()) {
                        // With no saved level, the start zoom is two thirds of the maximum using
                        // integer division. For example, a maximum of 30 gives 20, and a maximum
                        // of 10 gives 6.
                        params.setZoom(sharedPreferences.getInt("KEY_ZOOM_LEVEL", (params.getMaxZoom() * 2) / 3));
                        sbZoom.setMax(params.getMaxZoom());
                        sbZoom.setKeyProgressIncrement(1);
                        sbZoom.setProgress(params.getZoom());
                        sbZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Progress 0 is ignored, so it is neither saved nor applied. Any
                                // other value is committed as KEY_ZOOM_LEVEL before the camera is
                                // changed.
                                if (progress >= 1) {
                                    try {
                                        sharedPreferences.edit().putInt("KEY_ZOOM_LEVEL", progress).commit();
                                        // Smooth zoom is used when supported. Otherwise the same
                                        // captured params object gets the new zoom and is
                                        // reapplied to the camera.
                                        if (params.isSmoothZoomSupported()) {
                                            camera.startSmoothZoom(progress);
                                        } else {
                                            params.setZoom(progress);
                                            camera.setParameters(params);
                                        }
                                    } catch (Exception e) {
                                        Utils.show(Utils.getException(e));
                                    }
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        });
                        // isZoomSupported becomes true here, so turning the scan switch back on
                        // shows the zoom bar again.
                        isZoomSupported = true;

                        sbZoom.setVisibility(View.VISIBLE);
                    } else {
                        isZoomSupported = false;
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        sbZoom.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Utils.show(e);
                }

                try {
                    camera.setParameters(params);
                } catch (Exception e) {
                    Utils.show(e);
                }
            }
        } catch (Exception e) {
            Utils.show(Utils.getException(e));
        }
    }

    /**
     * Element 0 of the array is the word and the later elements are meanings. Meanings are kept in
     * order without duplicates, joined with ", ", and capped at 20 distinct entries. For example,
     * ["go", "ir", "andar", "ir"] gives the meaning "ir, andar".
     */
    public final void showSharedText(final JSONArray jsonArray) {
        try {
            String word = jsonArray.getString(0);

            this.word = word;
            // isEnglishMode is set here, which is why onWordClicked checks the study plan only
            // after this call.
            isEnglishMode = WDViewController.P_ENG.matcher(word).find();
            meaning = "";
            if (jsonArray.length() > 1) {
                String meaning;
                List<String> list = new ArrayList<>();
                for (int i = 1; i < jsonArray.length(); i++) {
                    meaning = jsonArray.getString(i);
                    if (!list.contains(meaning)) {
                        list.add(meaning);
                        // The separator is added only when meaning already holds text, so the
                        // joined string never starts with a comma.
                        this.meaning += (!"".equals(this.meaning) ? ", " + meaning : meaning);
                        if (list.size() >= 20) break;
                    }
                }
            }
            this.tvWord.setText(Utils.initCap(this.word));
            this.tvMeaning.setText(this.meaning);

            // The listener is attached again on every call. It reads word and meaning when clicked
            // and copies them as "word : meaning".
            buttonCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        copyText(OCRDepActivity.this.word + " : " + OCRDepActivity.this.meaning);
                        Toast.makeText(OCRDepActivity.this, R.string.copied, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The camera starts only if the CAMERA permission is already granted. setCameraParameters is
     * posted to run after start returns, so getCamera can find the opened camera.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                cameraSource.start(surfaceView.getHolder());
            }

            surfaceView.post(new Runnable() {
                @Override
                public void run() {
                    setCameraParameters();
                }
            });

        } catch (Exception e) {
            Utils.show(Utils.getException(e));
        }
    }

    /**
     * Stops the camera when the preview surface goes away. The CameraSource itself is released
     * only in onDestroy.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            cameraSource.stop();
        } catch (Exception e) {
            Utils.show(Utils.getException(e));
        }
    }
}
