/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is set on is
 * cancelled, for example by the back key.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

    final class CancelDismissListener
        implements android.content.DialogInterface.OnCancelListener
    {

        @Override
        public final void onCancel(DialogInterface dialoginterface)
        {
            activity.showingTrackInfo = false;
        }

        final Audio69962 activity;

        CancelDismissListener(Audio69962 audio69962)
        {
            activity = audio69962;
        }
    }
