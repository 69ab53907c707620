package com.dorterix.apps;

import android.content.DialogInterface;

final class DialogOkListener implements android.content.DialogInterface.OnClickListener
{

    /**
     * Clears the open flag when the track-info dialog's button is pressed.
     */
    public void onClick(DialogInterface dialog, int whichButton)
    {
        activity.showingTrackInfo = false;
    }

    DialogOkListener(Audio69921 audio)
    {
        activity = audio;
    }

    final Audio69921 activity;
}
