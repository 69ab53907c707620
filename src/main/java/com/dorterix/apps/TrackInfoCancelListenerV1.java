/*
 * Sets Audio69948's showingTrackInfo to false when the dialog this listener is attached to gets
 * cancelled.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

final class TrackInfoCancelListenerV1 implements DialogInterface.OnCancelListener {

	final Audio69948 activity;

	TrackInfoCancelListenerV1(Audio69948 activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
