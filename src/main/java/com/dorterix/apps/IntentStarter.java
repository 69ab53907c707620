package com.dorterix.apps;

import android.app.Activity;
import android.content.Intent;

/** Starts an intent from an activity when run. */
final class IntentStarter implements Runnable {

	private final Activity activity;
	private final Intent intent;

	IntentStarter(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void run() {
		// Wrapping the start in a Runnable lets it be posted or delayed.
		activity.startActivity(intent);
	}
}
