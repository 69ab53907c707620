/*
 * Clears Audio69913's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

/**
 * Cancel listener that clears the showingTrackInfo flag.
 */
final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio69913 audio;

    ResetFlagOnCancelListener(Audio69913 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
