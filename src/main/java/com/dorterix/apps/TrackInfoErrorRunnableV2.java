/*
 * Removes dialog 3 of an Audio69951 screen and shows a long toast saying the track info could not
 * be fetched.
 */
package com.dorterix.apps;

import android.widget.Toast;

final class TrackInfoErrorRunnableV2 implements Runnable
{
       final Audio69951 activity;

       TrackInfoErrorRunnableV2(Audio69951 audio69951activity)
       {
               activity = audio69951activity;
       }

       public final void run()
       {
               activity.removeDialog(3);
               Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
       }
}
