/*
 * Sets Audio69948's showingTrackInfo to false when any button of its dialog is clicked; which
 * button is ignored.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

final class TrackInfoOkListenerV1 implements DialogInterface.OnClickListener {

	final Audio69948 activity;

	TrackInfoOkListenerV1(Audio69948 activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
