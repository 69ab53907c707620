package com.dorterix.apps;

import android.app.Activity;

/** Stand-in for the template's per-screen extras after creation (rating prompt, push registration): none are rebuilt. */
final class ActivityHelper {

	private ActivityHelper() {
	}

	/**
	 * Does nothing, so screens can call it after creation with no effect.
	 */
	static void init(Activity activity) {
	}
}
