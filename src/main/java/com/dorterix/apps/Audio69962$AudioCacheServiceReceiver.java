/*
 * Restarts playback through Audio69962.resumeOnConnect whenever any broadcast arrives, whatever
 * the intent holds.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69962$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio69962 activity;

    @Override
    public void onReceive(Context context, Intent intent) {

        Audio69962.resumeOnConnect();
    }

}
