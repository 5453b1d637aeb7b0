package com.zalnotor.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small replacement for AsyncTask. onPreExecute runs at once on the caller's thread,
 * doInBackground on one background thread shared by all tasks (so tasks run one at a time, in the
 * order they were started), and onProgressUpdate and onPostExecute on the main thread. start() may
 * be called from a thread without a Looper (WorkManager).
 */
public abstract class MyAsyncTask {

	/** One thread for every task: the callers rely on tasks never overlapping. */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "MyAsyncTask");
			// A daemon thread never keeps the process alive for queued tasks.
			thread.setDaemon(true);
			return thread;
		}
	});

	private Handler mainHandler;

	public abstract void onPreExecute();

	public abstract void doInBackground();

	public abstract void onPostExecute();

	/** Called on the main thread for each publishProgress; most tasks don't need it. */
	public void onProgressUpdate(String... values) {
	}

	/** Hands values to onProgressUpdate on the main thread; call it from doInBackground. */
	public final void publishProgress(final String... values) {
		// mainHandler is set in start(), so publishProgress works only after start, from
		// doInBackground.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					onProgressUpdate(values);
				} catch (Exception e) {
					LogUtils.log(null, e);
				}
			}
		});
	}

	public final void start() {
		// The main looper, not the caller's, so start() works on threads with no Looper.
		mainHandler = new Handler(Looper.getMainLooper());
		try {
			// Runs before the task is queued, so it always ends before doInBackground begins.
			onPreExecute();
		} catch (Exception e) {
			LogUtils.log(null, e);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					doInBackground();
				} catch (Exception e) {
					// A failing doInBackground is only logged; onPostExecute still runs.
					LogUtils.log(null, e);
				}
				// Posted after any progress of this task, so the screen sees them in order.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							onPostExecute();
						} catch (Exception e) {
							LogUtils.log(null, e);
						}
					}
				});
			}
		});
	}
}
