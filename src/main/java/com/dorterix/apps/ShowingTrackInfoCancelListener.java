/*
 * Clears `showingTrackInfo` when the dialog is cancelled, such as with the back key, as a click on
 * OK does.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

final class ShowingTrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Audio69954 audio;

	ShowingTrackInfoCancelListener(Audio69954 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
