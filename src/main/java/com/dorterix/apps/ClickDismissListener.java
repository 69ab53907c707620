/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked, whatever
 * the button index i.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

    final class ClickDismissListener
        implements android.content.DialogInterface.OnClickListener
    {

        @Override
        public final void onClick(DialogInterface dialoginterface, int i)
        {
            activity.showingTrackInfo = false;
        }

        final Audio69962 activity;

        ClickDismissListener(Audio69962 audio69962)
        {
            activity = audio69962;
        }
    }
