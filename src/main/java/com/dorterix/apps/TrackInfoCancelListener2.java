/*
 * Sets Audio69945's showingTrackInfo to false when the dialog this listener is attached to gets
 * cancelled.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {

	final Audio69945 activity;

	TrackInfoCancelListener2(Audio69945 activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
