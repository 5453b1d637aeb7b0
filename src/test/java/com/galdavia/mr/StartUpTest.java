/*
 * Checks start-up of DictionaryActivity through AppHost in three cases: a fresh install, a second
 * start, and a start interrupted by leaving and coming back. A fresh install sets up the database
 * and the home screen, and a second start reopens the same database with its history. The
 * interrupted start must end with a single database accessor. Between starts the tests pause, stop
 * and destroy the controller and then settle, so the database file outlives the activity.
 */
package com.galdavia.mr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ViewAnimator;

import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.utils.MyAsyncTask;
import com.zalnotor.viewcontroller.WDViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Start-up to the home screen, on a new install and on a second start. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void firstStartSetsUpTheDictionaryAndShowsTheHomeScreen() {
        DictionaryActivity activity = AppHost.start().get();
        // Right after start the accessor exists, the type mapping is filled, the flipper shows
        // child 1 and the tab area holds 6 children.
        assertNotNull(activity.databaseAccessor);
        assertTrue(activity.IDSToPS.size() > 0);
        assertEquals(1, ((ViewAnimator) activity.findViewById(R.id.main_view_flipper)).getDisplayedChild());
        assertEquals(6, ((ViewAnimator) activity.findViewById(R.id.tab_content)).getChildCount());
        assertTrue(AppHost.top(activity, 0) instanceof WDViewController);
        assertNotNull(activity.findViewById(R.id.input_text_view));
        assertTrue(activity.navigationView.getMenu().size() > 0);
        // the first-run dialog
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void secondStartOpensTheExistingDatabaseAndKeepsItsHistory() {
        ActivityController<DictionaryActivity> first = AppHost.start();
        first.get().databaseAccessor.addToHistory("1", "water", System.currentTimeMillis(), 100);
        // Destroying and settling ends the first start before the second one opens the file.
        first.pause().stop().destroy();
        AppHost.settle();

        DictionaryActivity second = AppHost.start().get();
        List<String[]> history = second.databaseAccessor.getHistoryWidthWord("add_time DESC");
        // Each history row is an array with the word at index 1.
        assertEquals(1, history.size());
        assertEquals("water", history.get(0)[1]);
    }

    @Test
    public void leavingAndComingBackDuringTheSetupKeepsTheSetupsDatabaseAccessor() {
        AppHost.start().pause().stop().destroy();
        AppHost.settle();
        // holds the next start's setup task until the user has left and come back
        CountDownLatch held = new CountDownLatch(1);
        // MyAsyncTask runs tasks one at a time in start order. This blocker, started before
        // launch, therefore holds back the setup task queued by the next start until the latch
        // opens.
        new MyAsyncTask() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() {
                try {
                    // Bounded wait, so the background thread is not blocked forever if the latch
                    // is never released.
                    held.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onPostExecute() {
            }
        }.start();
        ActivityController<DictionaryActivity> controller = AppHost.launch();
        // Leaves and comes back while the setup is still held.
        controller.pause().stop().start().resume();
        // May be null, since setup has not run yet. If the resume path opened an accessor, the
        // setup must keep that same object.
        DatabaseAccessor openedOnStart = controller.get().databaseAccessor;
        held.countDown();
        // Releasing the latch lets the held setup finish, and settle then runs its main-thread
        // work.
        AppHost.settle();

        assertNotNull(controller.get().databaseAccessor);
        assertTrue(openedOnStart == null || openedOnStart == controller.get().databaseAccessor);
    }
}
