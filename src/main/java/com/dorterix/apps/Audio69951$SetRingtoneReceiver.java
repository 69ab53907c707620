/*
 * Tells a ringtone-set broadcast apart from a ringtone error; neither branch takes any action, so
 * receiving either leaves the held activity unchanged.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69951$SetRingtoneReceiver extends BroadcastReceiver {
    
	final Audio69951 activity;

	public Audio69951$SetRingtoneReceiver(final Audio69951 activity) {		
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {	
		final String action = intent.getAction();
		if ("com.dorterix.apps.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("com.dorterix.apps.SetRingtoneService.ERROR".equals(action)) {

		}
	}
	
}
