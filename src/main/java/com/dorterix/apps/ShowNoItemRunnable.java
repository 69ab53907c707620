package com.dorterix.apps;

import android.widget.Toast;

/** Shows that no track info can be had when there is no track to get it for. */
final class ShowNoItemRunnable implements Runnable {

	final Audio69945 activity;

	ShowNoItemRunnable(Audio69945 activity) {
		this.activity = activity;
	}

	public final void run() {
		// The loading dialog goes either way, and a toast tells the user nothing came.
		activity.removeDialog(Audio69945.TRACK_INFO_LOAD_DIALOG_ID);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
