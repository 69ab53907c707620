/*
 * Clears `showingTrackInfo` when the track info dialog is cancelled rather than confirmed.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Audio69956 audio;

	TrackInfoCancelListener(Audio69956 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
