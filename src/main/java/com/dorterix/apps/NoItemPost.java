package com.dorterix.apps;

import android.widget.Toast;

/**
 * Tells the user the track info can't be had when there is no track to ask about.
 */
final class NoItemPost implements Runnable {

	final Audio69936 activity;

	NoItemPost(Audio69936 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// removeDialog also drops the dialog's saved state, so the getting-info dialog is rebuilt
		// the next time it is shown.
		activity.removeDialog(Audio69936.GETTING_INFO_DIALOG);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
