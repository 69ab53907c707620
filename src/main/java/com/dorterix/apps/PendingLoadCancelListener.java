/*
 * On cancel, stops `pendingLoadTask` with interruption, clears the track-info task and item, and
 * removes dialog 3.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

final class PendingLoadCancelListener implements DialogInterface.OnCancelListener {

	final Audio69954 audio;

	PendingLoadCancelListener(Audio69954 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		// With no pending task, the cancel is ignored.
		if (audio.pendingLoadTask != null) {
			audio.pendingLoadTask.cancel(true);
			Audio69954.clearTrackInfoTask(audio);
			Audio69954.clearTrackInfoItem(audio);
			audio.removeDialog(3);
		}
	}
}
