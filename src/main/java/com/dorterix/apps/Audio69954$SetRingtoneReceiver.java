/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, and any other action, without
 * taking any action for them.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69954$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio69954 activity;

	public Audio69954$SetRingtoneReceiver(Audio69954 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Both branches are empty, so neither outcome changes anything in the activity.
		if ("com.dorterix.apps.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// nothing to do
		} else if ("com.dorterix.apps.SetRingtoneService.ERROR".equals(action)) {
			// nothing to do
		}
	}
}
