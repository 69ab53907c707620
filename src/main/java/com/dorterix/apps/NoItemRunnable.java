package com.dorterix.apps;

import android.widget.Toast;

/** Tells that no track info can be had when Audio69948 has no track to get it for. */
final class NoItemRunnable implements Runnable {

	final Audio69948 activity;

	NoItemRunnable(Audio69948 activity) {
		this.activity = activity;
	}

	public final void run() {
		// Ends the getting-info dialog before the toast; removeDialog discards it, so it is
		// rebuilt on next show.
		activity.removeDialog(Audio69948.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
