/*
 * Clears Audio69911's showingTrackInfo flag when any button of its dialog is pressed; the button
 * id is ignored.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

/**
 * Click listener that clears the showingTrackInfo flag.
 */
final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {
    final Audio69911 audio;

    ClearFlagOnClickListener(Audio69911 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
