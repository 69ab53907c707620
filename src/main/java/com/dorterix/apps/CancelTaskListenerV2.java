/*
 * On cancel of its dialog, stops an Audio69951 screen's track info task with cancel(true), clears
 * the task and info item, and removes dialog 3.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

final class CancelTaskListenerV2 implements DialogInterface.OnCancelListener
{
    final Audio69951 activity;
    
    CancelTaskListenerV2(Audio69951 audio69951activity)
    {
        activity = audio69951activity;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        // Without a running info task the listener does nothing, so dialog 3 stays as it is.
        if(activity.infoTask != null)
        {
            activity.infoTask.cancel(true);
            Audio69951.clearTrackInfoTask(activity);
            Audio69951.clearTrackInfoItem(activity);
            activity.removeDialog(3);
        }
    }
}
