/*
 * Receives the ringtone service's success and error broadcasts for an Audio69911 screen; both
 * actions are matched, but neither changes anything on the screen.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69911$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio69911 activity;

	public Audio69911$SetRingtoneReceiver(Audio69911 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dorterix.apps.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// nothing to do
		} else if ("com.dorterix.apps.SetRingtoneService.ERROR".equals(action)) {
			// nothing to do
		}
	}
}
