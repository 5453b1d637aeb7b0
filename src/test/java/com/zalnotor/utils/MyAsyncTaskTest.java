/*
 * Tests MyAsyncTask's threading with a task that logs each callback together with the thread it
 * runs on. onPreExecute runs on the caller's thread inside start, doInBackground on a worker
 * thread, and progress and post on the main looper. The event list is synchronized because the
 * worker and the main thread both append to it. Robolectric's main looper does not run by itself,
 * so idleUntil polls and idles it until the awaited event appears.
 */
package com.zalnotor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Plain Application: the test needs no app start-up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyAsyncTaskTest {

	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	/** Runs the main looper until the expected event shows up (bounded, the worker is a real thread). */
	private void idleUntil(String event) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 seconds, before the assertion reports the events
		// seen.
		for (int i = 0; i < 500 && !events.contains(event); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("missing " + event + " in " + events, events.contains(event));
	}

	private MyAsyncTask task(final String name, final long sleepMs, final boolean fail) {
		return new MyAsyncTask() {
			@Override
			public void onPreExecute() {
				// Tags each event with its thread: @main, @other, or @bg: followed by the worker's
				// name.
				events.add(name + ".pre" + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
			}

			@Override
			public void doInBackground() {
				events.add(name + ".bg.start" + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@bg:" + Thread.currentThread().getName()));
				try {
					Thread.sleep(sleepMs);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				// Published after the sleep and before bg.end; it is delivered on the main looper.
				publishProgress(name + ".progress");
				events.add(name + ".bg.end");
				if (fail) {
					// Thrown after the progress call, so the test can show that post still runs.
					throw new IllegalStateException("boom");
				}
			}

			@Override
			public void onProgressUpdate(String... values) {
				events.add(values[0] + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
			}

			@Override
			public void onPostExecute() {
				events.add(name + ".post" + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
			}
		};
	}

	@Test
	public void preRunsInStartThenBackgroundThenProgressAndPostOnMainEvenAfterThrow() throws Exception {
		// pre is already logged when start returns. bg.start, bg.end, progress and post follow,
		// making 5 events, with none added for the exception.
		task("a", 0, true).start();
		assertEquals("a.pre@main", events.get(0));
		idleUntil("a.post@main");
		assertTrue(events.get(1).startsWith("a.bg.start@bg:"));
		assertTrue(events.indexOf("a.progress@main") < events.indexOf("a.post@main"));
		assertEquals(5, events.size());
	}

	@Test
	public void tasksRunOneAtATimeInStartOrderOnOneThread() throws Exception {
		// a sleeps 200 ms, yet b, started right after, begins its background work only after a's
		// has ended, and a's post comes first.
		task("a", 200, false).start();
		task("b", 0, false).start();
		idleUntil("b.post@main");
		List<String> background = new ArrayList<>();
		for (String event : events) {
			if (event.contains(".bg.")) background.add(event);
		}
		assertEquals(4, background.size());
		assertTrue(background.get(0).startsWith("a.bg.start"));
		assertEquals("a.bg.end", background.get(1));
		assertTrue(background.get(2).startsWith("b.bg.start"));
		assertEquals("b.bg.end", background.get(3));
		assertTrue(events.indexOf("a.post@main") < events.indexOf("b.post@main"));
	}

	@Test
	public void startWorksFromAThreadWithoutLooper() throws Exception {
		// A thread without a looper calls start: pre runs on that thread (@other), while progress
		// and post still reach the main looper.
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				task("w", 0, false).start();
			}
		});
		worker.start();
		// Bounded join; pre has run by the time start returns in the worker.
		worker.join(5000);
		assertEquals("w.pre@other", events.get(0));
		idleUntil("w.post@main");
		assertTrue(events.contains("w.progress@main"));
	}
}
