package com.dorterix.apps;

import android.content.DialogInterface;

/**
 * OK button of the track info dialog: clears the showingTrackInfo flag.
 */
final class InfoOkListener implements DialogInterface.OnClickListener {

	final Audio69936 activity;

	InfoOkListener(Audio69936 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// OK, like cancelling, marks the info dialog as no longer shown.
		activity.showingTrackInfo = false;
	}
}
