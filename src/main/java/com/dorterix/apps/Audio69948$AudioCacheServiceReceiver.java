/*
 * Calls resumeOnConnect on the activity held in its field for every broadcast it receives,
 * whatever the action.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class
Audio69948$AudioCacheServiceReceiver
extends
BroadcastReceiver
{
    Audio69948
    activity;
    
    @Override
    public
    void
    onReceive(Context context, Intent intent)
    {
        this.activity.resumeOnConnect();
    }
    
}
