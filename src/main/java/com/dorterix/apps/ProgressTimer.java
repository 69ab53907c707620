package com.dorterix.apps;

import android.os.Handler;

/** Runs its callback every half second while started: the screens blink the current time with it while paused. */
final class ProgressTimer {

	private static final long PERIOD = 500L;

	/**
	 * Handler() binds to the constructing thread's looper, so callbacks run on that thread.
	 */
	private final Handler handler = new Handler();
	private final Runnable callback;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			callback.run();
			// Reposts after the callback, so ticks come every 500 ms after each run.
			handler.postDelayed(this, PERIOD);
		}
	};

	ProgressTimer(Runnable callback) {
		this.callback = callback;
	}

	final void start() {
		// Drops any pending tick first, so repeated start() calls never run two loops.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, PERIOD);
	}

	final void stop() {
		handler.removeCallbacks(tick);
	}
}
