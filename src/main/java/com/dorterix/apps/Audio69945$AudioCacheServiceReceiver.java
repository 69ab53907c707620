/*
 * Asks Audio69945 to resume through its static resumeOnConnect on any broadcast received, without
 * reading the intent.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69945$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio69945 activity;
	@Override
	public void onReceive(Context context, Intent intent) {

		Audio69945.resumeOnConnect();
	    
	}

}
