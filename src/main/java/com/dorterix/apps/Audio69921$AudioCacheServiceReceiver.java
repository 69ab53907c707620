package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives events broadcast by AudioCacheService.
 */
public class Audio69921$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio69921 owner;

	/**
	 * Every broadcast, whatever its action, only calls Audio69921.resumeOnConnect().
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// This method is called when the BroadcastReceiver is receiving an Intent broadcast.
		Audio69921.resumeOnConnect();
	}
}
