/*
 * Clears Audio69911's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

/**
 * Cancel listener that clears the showingTrackInfo flag.
 */
final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio69911 audio;

    ClearFlagOnCancelListener(Audio69911 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
