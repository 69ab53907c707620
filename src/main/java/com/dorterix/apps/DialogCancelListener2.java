package com.dorterix.apps;

import android.content.DialogInterface;

/**
 * Cancel listener of the getting-track-info dialog: cancels the running track info task.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

	final Audio69936 activity;

	DialogCancelListener2(Audio69936 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// cancel(true) interrupts the background thread if it is running; the task and item are
		// cleared before the waiting dialog is removed.
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			Audio69936.clearTrackInfoTask(activity);
			Audio69936.clearTrackInfoItem(activity);
			activity.removeDialog(Audio69936.GETTING_INFO_DIALOG);
		}
	}
}
