/*
 * Forwards every broadcast it receives, whatever the action, to the owner's resumeOnConnect; owner
 * has no constructor assignment and must be set before registration.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69913$AudioCacheServiceReceiver
        extends BroadcastReceiver {
    
    Audio69913 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.resumeOnConnect();
    }
}
