package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Both SetRingtoneService broadcasts are matched, but neither changes any state; other actions are
 * ignored as well.
 */
public class Audio69956$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio69956 player;
	
	public Audio69956$SetRingtoneReceiver(Audio69956 player) {
		super();
		this.player = player;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ("com.dorterix.apps.SetRingtoneService.RINGTONE_SET"
        		.equals(intentAction)) {
        	// A set ringtone needs no handling here.
        } else if ("com.dorterix.apps.SetRingtoneService.ERROR"
        		  .equals(intentAction)) {
        	// Errors from setting a ringtone are ignored here.
        }
	}
}
