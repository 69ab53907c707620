package com.dorterix.apps;

import android.content.DialogInterface;

final class DialogCancelListener implements android.content.DialogInterface.OnCancelListener
{

    /**
     * Back or an outside tap closes the track-info dialog, so the open flag is cleared here too.
     */
    public void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }

    DialogCancelListener(Audio69921 audio)
    {
        activity = audio;

    }

    final Audio69921 activity;
}
