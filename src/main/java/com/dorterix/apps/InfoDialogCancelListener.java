/*
 * Handles cancellation of the Audio69921 loading dialog shown while track info is fetched. It
 * cancels the running task with interruption, clears the task and pending item, and removes the
 * dialog so it is rebuilt the next time it is shown. If no task is running, nothing happens.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

final class InfoDialogCancelListener implements android.content.DialogInterface.OnCancelListener
{

    final Audio69921 activity;

    public void onCancel(DialogInterface dialog)
    {
        if(activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            Audio69921.clearTrackInfoTask(activity);
            Audio69921.clearTrackInfoItem(activity);
            activity.removeDialog(Audio69921.DIALOG_GETTING_TRACK_INFO);
        }
    }

    InfoDialogCancelListener(Audio69921 audio)
    {
        activity = audio;
    }


}
