/*
 * Drives the dictionary app under Robolectric through the ways a word can arrive without being
 * typed into the search field: a speech recognizer result, the built-in on-screen keyboard,
 * ACTION_SEND and ACTION_PROCESS_TEXT intents, the clipboard watched by two services, and the
 * scheduled word-of-the-day worker. Each test starts the app through AppHost and feeds the input
 * with Robolectric shadows. It then calls AppHost.settle so queued work finishes, and checks the
 * search field, the history kept by databaseAccessor, or what a popup, notification or started
 * activity carries. The static helpers at the end build a worker by hand, put text on the
 * clipboard, take started service intents, and run the notification service as the system would.
 */
package com.galdavia.mr;

import static com.galdavia.mr.AppHost.home;
import static com.galdavia.mr.AppHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.zalnotor.custom.keyboard.LatinKeyboardView;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.WDViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** Voice input, built-in keyboard, text from other apps, copy-to-search, word of the day. */
@RunWith(RobolectricTestRunner.class)
public class InputAndOtherAppsTest {

    /**
     * Collects column 1 of every English history row, which the tests compare with searched words.
     * The "add_time DESC" order puts the newest row first, so get(0) is the most recent lookup.
     */
    private static List<String> history(DictionaryActivity activity) {
        List<String> words = new ArrayList<>();
        for (String[] row : activity.databaseAccessor.getHistoryWidthWord("add_time DESC")) {
            words.add(row[1]);
        }
        return words;
    }

    @Test
    public void voiceInputLooksUpWhatTheRecognizerHeard() {
        // A component answering ACTION_RECOGNIZE_SPEECH is registered in the shadow package
        // manager before the app starts, so the app has a recognizer to resolve. With it
        // registered, the test expects the mic button to be visible.
        ComponentName recognizer = new ComponentName("com.example.voice", "com.example.voice.Recognize");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(recognizer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(recognizer, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        DictionaryActivity activity = AppHost.start().get();
        View mic = activity.findViewById(R.id.button_speech_to_text);
        assertEquals(View.VISIBLE, mic.getVisibility());

        mic.performClick();
        // The click must have started an activity for result. Its own intent is handed back to
        // receiveResult so the answer is routed to that same request.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        ArrayList<String> heard = new ArrayList<>();
        heard.add("water");
        // The recognizer's answer goes in EXTRA_RESULTS as a list. The lowercase "water" it holds
        // is expected in the field as "Water", and is stored in history as "Water".
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        AppHost.settle();

        assertEquals("Water", home(activity).inputField.getText().toString());
        assertEquals("Water", history(activity).get(0));
    }

    @Test
    public void builtInKeyboardTypesMarathiAndIsRemembered() {
        // The controller is kept so this activity can be destroyed later and the keyboard choice
        // checked again in a fresh start.
        ActivityController<DictionaryActivity> controller = AppHost.start();
        DictionaryActivity activity = controller.get();
        WDViewController wd = home(activity);
        chooseInKeyboardPopup(activity, R.id.rb_bulitin_kb);
        // Advances the main looper by 300 ms of virtual time, so work posted with a delay up to
        // that long runs before the keyboard's visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LatinKeyboardView keyboard = activity.findViewById(R.id.keyboardview);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // पाणी from the keys of res/xml/qwerty.xml
        for (int code : new int[] { 2346, 2366, -1, 2339, -1, 2368 }) {
            // Key codes go straight to the keyboard's action listener, each with a one-element
            // codes array, bypassing touch handling on the keyboard view.
            wd.customKeyboard.mOnKeyboardActionListener.onKey(code, new int[] { code });
        }
        assertEquals("\u092a\u093e\u0923\u0940", wd.inputField.getText().toString());
        // ↵ looks the word up once: one group, Noun
        wd.customKeyboard.mOnKeyboardActionListener.onKey(10, new int[] { 10 });
        AppHost.settle();
        // A single group after the Enter code shows the word was looked up once and its meanings
        // listed.
        assertEquals(1, wd.mAdapter.getGroupCount());
        // The first activity is torn down and settled before the second start, so whatever it
        // saves on the way out is written first.
        controller.pause().stop().destroy();
        AppHost.settle();

        // A new activity from AppHost.start. Opening the keyboard popup again must show the
        // built-in keyboard already checked, which proves the choice outlived the first activity.
        activity = AppHost.start().get();
        home(activity).switchViewAnimator.performClick();
        RadioGroup choice = ShadowDialog.getLatestDialog().findViewById(R.id.rg_keyboard);
        assertEquals(R.id.rb_bulitin_kb, choice.getCheckedRadioButtonId());
    }

    @Test
    public void textSharedToTheAppIsLookedUpOnTheFirstTab() {
        ActivityController<DictionaryActivity> controller = AppHost.start();
        DictionaryActivity activity = controller.get();
        // Moving to tab 2 first lets the test show that shared text brings the app back to tab 0.
        activity.setCurrentTab(2);
        AppHost.settle();
        // newIntent delivers ACTION_SEND to the running activity rather than starting a new one.
        // The field then shows "Book" with a capital, while history keeps "book" as it was sent.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "book"));
        AppHost.settle();
        assertEquals(0, activity.getCurrentTab());
        assertEquals("Book", home(activity).inputField.getText().toString());
        assertEquals("book", history(activity).get(0));
    }

    @Test
    public void popupFromOtherAppsShowsMeaningsAndItsButtonsWork() {
        // UK English is made available so the popup's speech engine can speak "Water".
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        ActivityController<DictionaryActivity> dictionary = AppHost.start();
        // The popup is built with ACTION_PROCESS_TEXT, the intent another app's text-selection
        // menu sends. The dictionary activity started above stays alive to receive the details
        // intent at the end.
        ActivityController<PopupActivity> controller = Robolectric.buildActivity(PopupActivity.class,
                new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "water")).setup();
        PopupActivity popup = controller.get();
        AppHost.settle();
        assertEquals("\u092a\u093e\u0923\u0940, \u091c\u0932", popup.tvMeaning.getText().toString());
        // Speech is started on the popup before its speak button is tried. The return value is
        // unused because the last engine instance is read from ShadowTextToSpeech.
        AppHost.startSpeech(popup);

        popup.buttonSpeakTop.performClick();
        AppHost.settle();
        assertEquals("Water", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        popup.buttonCopy.performClick();
        ClipboardManager clipboard = (ClipboardManager) popup.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts "word : meanings" on the clipboard, with the word as it came in and spaces
        // around the colon.
        assertEquals("water : \u092a\u093e\u0923\u0940, \u091c\u0932", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        popup.addToStudyPlanButton.performClick();
        AppHost.settle();
        // Adding flips the button's label to the remove string, and the word is stored capitalised
        // in the study plan.
        assertEquals(popup.getString(R.string.remove_from_study_plan), popup.addToStudyPlanButton.getText().toString());
        assertTrue(popup.databaseAccessor.isInStudyPlan("Water"));

        // A second word arrives as ACTION_SEND at the same popup instance and replaces the meaning
        // shown.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "milk"));
        AppHost.settle();
        assertEquals("\u0926\u0942\u0927", popup.tvMeaning.getText().toString());
        // No settle follows setText, so the meaning is expected to update as the text changes. A
        // Marathi word then shows English meanings that include "house".
        popup.etWord.setText("\u0918\u0930");
        assertTrue(popup.tvMeaning.getText().toString().contains("house"));
        popup.buttonCopy.performClick();
        // Copy uses the word now in etWord, not the one the popup was opened with.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("\u0918\u0930 : "));

        // Details starts DictionaryActivity and finishes the popup. The started intent is then
        // handed to the live dictionary, which looks the word up and stores it in the other
        // history, where the word is column 2.
        popup.findViewById(R.id.button_details).performClick();
        Intent details = shadowOf(popup).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(popup.isFinishing());
        dictionary.newIntent(details);
        AppHost.settle();
        assertEquals("\u0918\u0930", home(dictionary.get()).inputField.getText().toString());
        assertEquals("\u0918\u0930", dictionary.get().databaseAccessor.getHistoryOtherWidthWord("add_time DESC").get(0)[2]);
    }

    @Test
    public void notificationBarIconRunsInTheForegroundAndItsTapLooksUpTheCopiedWord() {
        SharedPreferences prefs = prefs();
        // Both settings go in before the app starts, so starting the app launches
        // NotificationAndClipboardService.
        prefs.edit().putBoolean("SHOW_ICON_ON_NOTIF_BAR", true).putBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", true).commit();
        ActivityController<DictionaryActivity> controller = AppHost.start();
        // Takes the service's start intent from the intents the app started, so it can be replayed
        // in foregroundTap.
        Intent started = startedService(NotificationAndClipboardService.class);
        copy("water");
        // the popup, as the setting says
        Intent tap = foregroundTap(started);
        assertEquals(PopupActivity.class.getName(), tap.getComponent().getClassName());
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, tap).setup().get();
        AppHost.settle();
        assertEquals("\u092a\u093e\u0923\u0940, \u091c\u0932", popup.tvMeaning.getText().toString());
        // or the dictionary
        prefs.edit().putBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", false).commit();
        copy("milk");
        // foregroundTap builds a new service each time, so this second notification reflects the
        // new clipboard text and the popup setting now being off.
        tap = foregroundTap(started);
        assertEquals(DictionaryActivity.class.getName(), tap.getComponent().getClassName());
        controller.newIntent(tap);
        AppHost.settle();
        // The dictionary receives the tap intent and stores the copied word as copied, in lower
        // case.
        assertEquals("milk", history(controller.get()).get(0));
    }

    @Test
    public void floatingIconShowsWhenTheAppLeavesAndItsTapOpensThePopup() {
        // Overlay drawing is granted so the floating service can attach its view to the window.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<DictionaryActivity> controller = AppHost.start();
        // Pausing and stopping the activity stands for the app leaving the screen. The floating
        // service's start intent is then expected among the started services.
        controller.pause().stop();
        Intent started = startedService(FloatingViewAndClipboardService.class);
        FloatingViewAndClipboardService service = Robolectric.buildService(FloatingViewAndClipboardService.class, started).create().get();
        // Advances 600 ms of virtual time so delayed work in the service's creation runs before
        // the attachment and the collapsed view are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(service.mFloatingView.isAttachedToWindow());
        assertEquals(View.VISIBLE, service.mCollapsedView.getVisibility());

        copy("house");
        View icon = service.mFloatingView.findViewById(R.id.root_container);
        // A down and an up 50 ms apart, moved only 2 and 1 pixels, is a short, nearly still press.
        // The test expects it to read as a tap that starts the popup from the application context.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 30, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 32, 31, 0));
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), tap.getComponent().getClassName());
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, tap).setup().get();
        AppHost.settle();
        assertEquals("\u0918\u0930, \u0917\u0943\u0939", popup.tvMeaning.getText().toString());
    }

    @Test
    public void copiedTextIsTakenOnlyAsANewSingleWordWithoutLinksOrDigits() {
        Application app = RuntimeEnvironment.getApplication();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        SharedPreferences prefs = prefs();
        // the app's own last copy was 100 s ago
        prefs.edit().putLong("LAST_COPY_TIME", System.currentTimeMillis() - 100_000).commit();
        // Each of these is refused: a link, a word with digits, and more than one word.
        for (String text : new String[] { "https://example.com", "room42", "two words" }) {
            copy(text);
            assertEquals(null, Utils.getClipboardText(clipboard, app, prefs, false));
        }
        copy("water");
        // The first read returns the new single word and the second returns null, so the same
        // clipboard text is not taken twice in a row. Pushing LAST_COPY_TIME back to 201 s ago
        // lets the same text be returned again.
        assertEquals("water", Utils.getClipboardText(clipboard, app, prefs, false));
        assertEquals(null, Utils.getClipboardText(clipboard, app, prefs, false));
        prefs.edit().putLong("LAST_COPY_TIME", System.currentTimeMillis() - 201_000).commit();
        assertEquals("water", Utils.getClipboardText(clipboard, app, prefs, false));
    }

    @Test
    public void wordOfTheDayIsPostedOncePerSlotAndItsTapLooksTheWordUp() throws Exception {
        ActivityController<DictionaryActivity> controller = AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // Starting the app enqueues unique work named after the package. get waits up to 30 s on
        // the returned future.
        List<WorkInfo> scheduled = WorkManager.getInstance(app).getWorkInfosForUniqueWork(app.getPackageName()).get(30, TimeUnit.SECONDS);
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.get(0).getState());
        // the chosen slot began an hour ago; the last notice was before it
        Calendar slot = Calendar.getInstance();
        slot.add(Calendar.HOUR_OF_DAY, -1);
        // The slot is set to the hour and minute of one hour ago, and the last notice to an hour
        // before that slot. For example, at 14:20 the slot is 13:20 and the last notice 12:20, so
        // a slot has passed since the last notice.
        prefs().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR", slot.get(Calendar.HOUR_OF_DAY))
                .putInt("KEY_WORD_OF_THE_DAY_MIN", slot.get(Calendar.MINUTE))
                .putLong("KEY_LAST_WORD_OF_THE_DAY_TIME", slot.getTimeInMillis() - 3_600_000).commit();

        // The worker is built directly and doWork runs on this thread. The posted notice has id
        // 132, and its PendingIntent's saved intent carries the word in EXTRA_TEXT, which also
        // appears in the title.
        assertEquals(ListenableWorker.Result.success(), worker(app).doWork());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notifications).getNotification(132);
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        String word = tap.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains(word));
        // the same slot gives no second notice
        notifications.cancel(132);
        worker(app).doWork();
        assertEquals(0, shadowOf(notifications).size());

        // Delivering the saved tap intent looks the word up, so it becomes the newest history
        // entry.
        controller.newIntent(tap);
        AppHost.settle();
        assertEquals(word, history(controller.get()).get(0));
    }

    /**
     * WorkerParameters are built by hand: a random id, empty input data, no tags, empty runtime
     * extras, two zero counts, and Runnable::run as executor so anything posted runs on the
     * calling thread. The remaining collaborators are null.
     */
    private static BackgroundWorker worker(Context context) {
        return new BackgroundWorker(context, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null));
    }

    private static void copy(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
    }

    /** The next service the app asked for of the given class. */
    private static Intent startedService(Class<?> serviceClass) {
        // Drains the shadow's queue of started services in order, skipping other classes. A
        // matched intent is consumed and will not be returned again; if none matches, the loop
        // ends and the assertion fails.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(serviceClass.getName())) {
                return intent;
            }
        }
        throw new AssertionError(serviceClass.getSimpleName() + " was not started");
    }

    /** Runs the notification-bar service as the system would and returns what tapping its notification opens. */
    private static Intent foregroundTap(Intent started) {
        // create then startCommand with flags 0 and start id 1, as the system would run a started
        // service. The service must then be in the foreground under notification id 131, and the
        // notification's PendingIntent yields the intent its tap would send.
        NotificationAndClipboardService service = Robolectric.buildService(NotificationAndClipboardService.class, started)
                .create().startCommand(0, 1).get();
        assertEquals(131, shadowOf(service).getLastForegroundNotificationId());
        return shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
    }

    /** Opens the Marathi side of the search field, which asks for a keyboard, and takes the one given. */
    private static void chooseInKeyboardPopup(DictionaryActivity activity, int radioId) {
        // Tapping the animator opens the keyboard choice dialog, which ShadowDialog gives as the
        // latest dialog. The radio is checked before the positive button so the choice is read on
        // confirm.
        home(activity).switchViewAnimator.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((RadioButton) popup.findViewById(radioId)).setChecked(true);
        popup.findViewById(R.id.button_positive).performClick();
        AppHost.settle();
    }
}
