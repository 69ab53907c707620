package com.dorterix.apps;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable{

    final Audio69921 activity;

    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    TrackInfoErrorRunnable(Audio69921 audio)
    {
        activity = audio;
    }


}
