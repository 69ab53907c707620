/*
 * When its dialog is cancelled, stops a pending track-info load: it cancels the task with
 * interruption, clears the activity's task and item references and removes the progress dialog.
 * With no task pending it does nothing.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

    final class CancelTaskListener
        implements android.content.DialogInterface.OnCancelListener
    {

        @Override
        public final void onCancel(DialogInterface dialoginterface)
        {
            if(activity.trackInfoLoaderTask != null)
            {
                activity.trackInfoLoaderTask.cancel(true);
                Audio69962.clearTrackInfoTask(activity);
                Audio69962.clearTrackInfoItem(activity);
                activity.removeDialog(Audio69962.PROGRESS_DIALOG);
            }
        }

        final Audio69962 activity;

        CancelTaskListener(Audio69962 audio69962)
        {
            activity = audio69962;
        }
    }
