/*
 * On cancelling the loading dialog, stops the loader task with interruption, clears its task and
 * item and removes the dialog.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {

	final Audio69956 audio;

	LoadCancelListener(Audio69956 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		// With no task running, cancelling does nothing.
		if (audio.trackInfoLoaderTask != null) {
			audio.trackInfoLoaderTask.cancel(true);
			Audio69956.clearTrackInfoTask(audio);
			Audio69956.clearTrackInfoItem(audio);
			audio.removeDialog(Audio69956.DIALOG_GETTING_TRACK_INFO);
		}
	}
}
