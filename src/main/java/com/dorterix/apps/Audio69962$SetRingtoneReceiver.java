/*
 * Tells apart the two ringtone-service results, RINGTONE_SET and ERROR, but does nothing for
 * either. Any other action is ignored as well.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69962$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio69962 activity;

    public Audio69962$SetRingtoneReceiver(Audio69962 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.dorterix.apps.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.dorterix.apps.SetRingtoneService.ERROR".equals(action)) {

        }
    }
}
