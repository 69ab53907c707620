/*
 * Removes the activity's progress dialog and shows a long toast saying the track info could not be
 * fetched. It touches the UI, so it must run on the main thread.
 */
package com.dorterix.apps;

import android.widget.Toast;

    final class ErrorToastRunnable
        implements Runnable
    {

        @Override
        public final void run()
        {
            activity.removeDialog(Audio69962.PROGRESS_DIALOG);
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }

        final Audio69962 activity;

        ErrorToastRunnable(Audio69962 audio69962)
        {
            activity = audio69962;
        }
    }
