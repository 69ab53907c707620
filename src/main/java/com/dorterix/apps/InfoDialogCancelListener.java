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
            Audio69921.access$5100(activity);
            Audio69921.access$4400(activity);
            activity.removeDialog(3);
        }
    }

    InfoDialogCancelListener(Audio69921 audio)
    {
        activity = audio;
    }


}
