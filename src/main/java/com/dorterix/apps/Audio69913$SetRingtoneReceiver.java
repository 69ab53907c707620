/*
 * BroadcastReceiver tied to one Audio69913 activity that compares each action with the ringtone
 * service's two action strings; any other action matches neither check.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69913$SetRingtoneReceiver

    extends BroadcastReceiver

{

    private static final String RINGTONE_SET = "com.dorterix.apps.SetRingtoneService.RINGTONE_SET";
    private static final String ERROR = "com.dorterix.apps.SetRingtoneService.ERROR";

    /**
     * Set once by the constructor from the activity passed in.
     */
    final Audio69913 owner;


    public Audio69913$SetRingtoneReceiver(Audio69913 activity) {
        super();
        owner = activity;
    }
    
    @Override

    public void onReceive(Context context, Intent intent)

    {

        // Receives ringtone-set and error broadcasts; neither is acted on
        String action = intent.getAction();
        if (RINGTONE_SET.equals(action)) {
        } else if (ERROR.equals(action)) {
        }
    }

}
