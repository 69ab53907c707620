/*
 * Calls Audio69954.resumeOnConnect() for every broadcast it receives, whatever the intent
 * contains.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69954$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio69954 activity;		
	@Override
	public void onReceive(Context context, Intent intent) { Audio69954.resumeOnConnect(); }
}
