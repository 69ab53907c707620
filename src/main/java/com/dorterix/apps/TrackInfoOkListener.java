/*
 * Clears `showingTrackInfo` when a button on the track info dialog is clicked.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {

	final Audio69956 audio;

	TrackInfoOkListener(Audio69956 audio) {
		this.audio = audio;
	}

	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
