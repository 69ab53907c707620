/*
 * Clears the screen's showingTrackInfo flag when its dialog is cancelled, so the flag is reset
 * whether or not a button was pressed.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

final class DialogDismissListenerV2 implements DialogInterface.OnCancelListener
{
            final Audio69951 activity;
    
           DialogDismissListenerV2(Audio69951 audio69951activity)
           {
                   activity = audio69951activity;
           }

            public final void onCancel(DialogInterface dialogInterface)
            {
                activity.showingTrackInfo = false;
            }
}
