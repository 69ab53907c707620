package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives events broadcast by SetRingtoneService.
 */
public class Audio69921$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio69921 owner; ///< Owning activity.

	public Audio69921$SetRingtoneReceiver(Audio69921 owner) {
		this.owner = owner;
	}
	/**
	 * Only the RINGTONE_SET and ERROR actions are matched, and both branches do nothing.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// This method is called when the BroadcastReceiver is receiving an Intent broadcast.
		String action = intent.getAction();

		if ("com.dorterix.apps.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("com.dorterix.apps.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
