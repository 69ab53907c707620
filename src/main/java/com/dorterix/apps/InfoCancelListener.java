package com.dorterix.apps;

import android.content.DialogInterface;

/**
 * Cancel listener of the track info dialog: clears the showingTrackInfo flag.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener {

	final Audio69936 activity;

	InfoCancelListener(Audio69936 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling, like OK, marks the info dialog as no longer shown.
		activity.showingTrackInfo = false;
	}
}
