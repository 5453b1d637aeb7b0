/*
 * These tests check backup and restore of user data, with a file picked through the document
 * picker and with a Drive folder on local disk. addUserData writes history, a study plan, a score
 * and an added word, then keeps the backup text. The test resets the database from settings and
 * checks that a restore brings that text back. pick and signIn answer the activity's pending
 * activity-for-result request with a faked result. The Drive folder comes from a system property,
 * which must be set before the activity starts and is cleared after each test.
 */
package com.galdavia.mr;

import static com.galdavia.mr.AppHost.alert;
import static com.galdavia.mr.AppHost.openTab;
import static com.galdavia.mr.AppHost.press;
import static com.galdavia.mr.AppHost.select;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.viewcontroller.SettingsViewController;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Backup and restore of the user data with a file and with Google Drive. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * Each test gets its own fresh folder for picked files and the Drive folder, deleted when the
     * test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Cleared so a later test in the same JVM does not see this test's Drive folder.
        System.clearProperty("drive.standin.folder");
    }

    @Test
    public void fileBackupIsRestoredAfterTheDatabaseIsReset() throws Exception {
        DictionaryActivity activity = AppHost.start().get();
        String before = addUserData(activity);
        File file = tmp.newFile("picked.txt");

        Intent create = pick(activity, R.id.nav_backup_in_file_system, file);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The suggested name has a four-digit group, three dot-separated two-digit groups and two
        // colon-separated two-digit groups between the prefix and .txt.
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).matches("dictionary_backup_Marathi\\.\\d{4}(\\.\\d\\d){3}(:\\d\\d){2}\\.txt"));
        assertEquals(activity.getString(R.string.backed_up), alert());
        // The written file holds exactly the backup text, byte for byte as UTF-8.
        assertEquals(before, new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        resetDatabase(activity);
        // The reset must change the backup, or the restore check below would prove nothing.
        assertNotEquals(before, backup(activity));

        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick(activity, R.id.nav_restore_from_file_system, file).getAction());
        assertEquals(activity.getString(R.string.restored), alert());
        assertEquals(before, backup(activity));
        // the added word is in the dictionary again
        assertEquals("झोर्बल", activity.getDatabaseAccessor().getDataFromWord("ZORBLE", false, false, false, false)[1]);
    }

    @Test
    public void aFileThatIsNotABackupIsRefused() throws Exception {
        DictionaryActivity activity = AppHost.start().get();
        File file = tmp.newFile("notes.txt");
        // Plain text that is not a backup, which the restore must refuse.
        Files.write(file.toPath(), "shopping: milk, bread".getBytes("UTF-8"));
        pick(activity, R.id.nav_restore_from_file_system, file);
        assertEquals(activity.getString(R.string.not_a_valid_file), alert());
    }

    @Test
    public void driveBackupIsListedAndRestoredAfterTheDatabaseIsReset() throws Exception {
        File drive = tmp.newFolder("drive");
        // Set before the start so the activity finds the Drive folder when it is made.
        System.setProperty("drive.standin.folder", drive.getPath());
        DictionaryActivity activity = AppHost.start().get();
        // Drive is offered for this package
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_backup_in_google_drive).isVisible());
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_restore_from_google_drive).isVisible());
        String before = addUserData(activity);

        signIn(activity, R.id.nav_backup_in_google_drive, "reader@example.com");
        assertEquals(activity.getString(R.string.backed_up), alert());
        // The upload goes to a folder named after the account; exactly one file there ends in
        // .content and holds the backup text.
        File[] uploaded = new File(drive, "reader@example.com").listFiles((dir, name) -> name.endsWith(".content"));
        assertEquals(1, uploaded.length);
        assertArrayEquals(before.getBytes("UTF-8"), Files.readAllBytes(uploaded[0].toPath()));

        resetDatabase(activity);
        signIn(activity, R.id.nav_restore_from_google_drive, "reader@example.com");
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The restore lists the one uploaded backup by a .zip name, and choosing it restores the
        // text.
        assertEquals(1, shadowOf(list).getItems().length);
        assertTrue(shadowOf(list).getItems()[0].toString().matches("dictionary_backup_Marathi\\..*\\.zip"));
        shadowOf(list).clickOnItem(0);
        AppHost.settle();
        assertEquals(activity.getString(R.string.restored), alert());
        assertEquals(before, backup(activity));
    }

    @Test
    public void driveEndsWithAMessageWhenOfflineOrWhenSignInIsCancelled() {
        DictionaryActivity activity = AppHost.start().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Drains the pending requests from start-up, so the null check below concerns only Drive.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // start-up's TTS check
        }
        select(activity, R.id.nav_backup_in_google_drive);
        assertEquals(activity.getString(R.string.go_online_request), alert());
        // When offline, no sign-in screen is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(cm).setActiveNetworkInfo(online);
        // A null account cancels sign-in, which ends with the generic error message.
        signIn(activity, R.id.nav_restore_from_google_drive, null);
        assertEquals(activity.getString(R.string.something_went_wrong), alert());
    }

    /** History, study plan, a score and an added word, as the screens save them; returns the backup. */
    private static String addUserData(DictionaryActivity activity) throws Exception {
        DatabaseAccessor db = activity.getDatabaseAccessor();
        // Index 0 of the lookup result is the serial that the history and study-plan entries refer
        // to.
        String serial = db.getDataFromWord("water", false, false, false, false)[0];
        db.addToHistory(serial, "water", 1000L, 100);
        db.addToStudyPlan(serial, "water", 2000L);
        db.saveScore("Quiz", 80, 1, 3000L);
        // The inner call's result feeds the outer call, which stores the meaning for the new word.
        db.addWord(db.addWord("ZORBLE"), "झोर्बल", null);
        db.addUserWord("ZORBLE", "{\"m\":\"झोर्बल\",\"o\":[]}");
        String backup = backup(activity);
        // Checks that the backup really contains the added word and the score.
        assertTrue(backup.contains("ZORBLE") && backup.contains("Quiz"));
        return backup;
    }

    private static String backup(DictionaryActivity activity) throws Exception {
        // The backup bytes are read as UTF-8 text so the tests can compare two backups as strings.
        return new String(activity.getDatabaseAccessor().getBackupBytes(), "UTF-8");
    }

    /** Plays the document picker: the user picks file; the picker's provider knows it by name. */
    private static Intent pick(DictionaryActivity activity, int itemId, File file) {
        select(activity, itemId);
        Uri uri = Uri.fromFile(file);
        // The cursor answers a name lookup on the uri: any column index is 0 and every string is
        // the file's name.
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return file.getName();
            }

            @Override
            public void close() {
            }
        });
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Answers the pending picker request with RESULT_OK and the file uri, as the picker would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        AppHost.settle();
        // The request is returned so callers can check its action and extras.
        return request.intent;
    }

    /** Plays the sign-in screen: answers with the account, or cancels when it is null. */
    private static void signIn(DictionaryActivity activity, int itemId, String account) {
        select(activity, itemId);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The sign-in request must use the Drive sign-in action.
        assertEquals(GoogleSignIn.ACTION_STAND_IN_SIGN_IN, request.getAction());
        // A null account answers with RESULT_CANCELED and no data; otherwise the account is given
        // as the authAccount extra.
        shadowOf(activity).receiveResult(request, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                account == null ? null : new Intent().putExtra("authAccount", account));
        AppHost.settle();
    }

    /** Resets the database from the settings screen, as a user clears the data. */
    private static void resetDatabase(DictionaryActivity activity) {
        ((SettingsViewController) openTab(activity, R.id.nav_settings, 4)).resetDatabase.performClick();
        // Confirms the reset in the dialog it opens.
        press(R.id.button_positive);
    }
}
