/*
 * Clears `showingTrackInfo` when the dialog's button is clicked, whichever button `which` names.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

final class ShowingTrackInfoOkListener implements DialogInterface.OnClickListener {

	final Audio69954 audio;

	ShowingTrackInfoOkListener(Audio69954 audio) {
		this.audio = audio;
	}

	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
