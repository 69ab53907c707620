/*
 * When the dialog it is attached to is cancelled, stops the running track info task of an
 * Audio69948 screen, clears its info task and item, and removes dialog DIALOG_GETTING_TRACK_INFO.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

final class CancelTaskListenerV1 implements DialogInterface.OnCancelListener
{
    final Audio69948 activity;
    
    CancelTaskListenerV1(Audio69948 audio69948activity)
    {
        activity = audio69948activity;
    }

    public final void onCancel(DialogInterface dialogInterface)
    {
        // With no info task running, a cancel does nothing and no dialog is removed.
        if(activity.infoTask != null)
        {
            activity.infoTask.cancel(true);
            Audio69948.clearTrackInfoTask(activity);
            Audio69948.clearTrackInfoItem(activity);
            activity.removeDialog(Audio69948.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
