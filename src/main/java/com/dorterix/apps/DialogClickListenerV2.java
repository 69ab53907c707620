/*
 * Clears the screen's showingTrackInfo flag when any button of its dialog is clicked; the button
 * index i is ignored, so every button has the same effect.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

 final class DialogClickListenerV2 implements DialogInterface.OnClickListener
{
            final Audio69951 activity;

            DialogClickListenerV2(Audio69951 audio69951activity)
            {
                activity = audio69951activity;
            }

            public final void onClick(DialogInterface dialogInterface, int i)
            {
                activity.showingTrackInfo = false;
            }
}
