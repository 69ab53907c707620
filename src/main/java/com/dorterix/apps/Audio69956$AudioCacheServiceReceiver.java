/*
 * Receives a broadcast and, whatever its action or extras, calls Audio69956.resumeOnConnect.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69956$AudioCacheServiceReceiver extends BroadcastReceiver{
		Audio69956 player;
	 
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	Audio69956.resumeOnConnect();
	    }
	}
