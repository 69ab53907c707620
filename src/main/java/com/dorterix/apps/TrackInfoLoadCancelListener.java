package com.dorterix.apps;

import android.content.DialogInterface;

/** Cancels the running track info loader when its progress dialog is cancelled. */
final class TrackInfoLoadCancelListener implements DialogInterface.OnCancelListener {

	final Audio69945 activity;

	TrackInfoLoadCancelListener(Audio69945 activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		// Does nothing when no task runs. Otherwise it stops the loader and clears its pending
		// item and dialog.
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			activity.infoTask = null;
			activity.pendingTrackInfoItem = null;
			activity.removeDialog(Audio69945.TRACK_INFO_LOAD_DIALOG_ID);
		}
	}
}
