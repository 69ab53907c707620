/*
 * Keeps the activity passed at construction and matches the ringtone-set and ringtone-error
 * broadcasts from the ringtone service. It takes no action for either of them or for any other
 * action.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class
Audio69948$SetRingtoneReceiver
extends
BroadcastReceiver
{
    final
    Audio69948
    activity;

    public
    Audio69948$SetRingtoneReceiver(Audio69948 $this)
    {
        super();
        this.activity = $this;
    }
    
    @SuppressWarnings("Duplicates")
    @Override
    public
    void
    onReceive(Context context, Intent intent)
    {
        final String action =
            intent.getAction();
        
        if ("com.dorterix.apps.SetRingtoneService.RINGTONE_SET".equals(action)) {
            
        } else if ("com.dorterix.apps.SetRingtoneService.ERROR".equals(action)) {
            
        }
    }
    
}
