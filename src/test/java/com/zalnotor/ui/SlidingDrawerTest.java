/*
 * Checks SlidingDrawer's listeners on a plain Application with a null attribute set. Setting the
 * displayed child notifies only when it changes: child 1 is open and child 0 is closed. A click
 * toggles between the two. Events are recorded in order and compared once at the end.
 */
package com.zalnotor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// A plain Application: the widget needs none of the app's start-up.
@Config(application = Application.class)
public class SlidingDrawerTest {

    @Test
    public void listenersFireOnlyOnARealChangeAndMatchTheSide() {
        SlidingDrawer drawer = new SlidingDrawer(RuntimeEnvironment.getApplication(), null);
        final List<String> events = new ArrayList<>();
        drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                events.add("open");
            }
        });
        drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                events.add("close");
            }
        });

        // Child 0 is already shown, so no close event fires.
        drawer.setDisplayedChild(0);
        assertTrue(events.isEmpty());

        drawer.setDisplayedChild(1);
        // Setting child 1 twice produces a single open event.
        drawer.setDisplayedChild(1);
        assertTrue(drawer.isOpened());
        assertEquals(1, drawer.getDisplayedChild());

        // A click on the open drawer closes it and shows child 0, which fires close.
        drawer.performClick();
        assertFalse(drawer.isOpened());
        assertEquals(0, drawer.getDisplayedChild());

        assertEquals(List.of("open", "close"), events);
    }
}
