/*
 * Removes the Audio69921 loading dialog and shows a long toast saying track info could not be
 * fetched. The task and item fields are left as they are.
 */
package com.dorterix.apps;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable{

    final Audio69921 activity;

    public final void run()
    {
        activity.removeDialog(Audio69921.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    TrackInfoErrorRunnable(Audio69921 audio)
    {
        activity = audio;
    }


}
