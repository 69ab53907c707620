/*
 * Sets Audio69945's showingTrackInfo to false when any button of its dialog is clicked; which
 * button is ignored.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

final class TrackInfoOkListener2 implements DialogInterface.OnClickListener {

	final Audio69945 activity;

	TrackInfoOkListener2(Audio69945 activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
