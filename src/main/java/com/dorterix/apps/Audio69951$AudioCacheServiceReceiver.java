/*
 * Receives any broadcast it is registered for and, ignoring the intent and its activity field,
 * calls the static Audio69951.resumeOnConnect.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69951$AudioCacheServiceReceiver extends BroadcastReceiver {
    
	Audio69951 activity;

	public Audio69951$AudioCacheServiceReceiver() {		
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {	
		Audio69951.resumeOnConnect();
	}
	
}
