package com.dorterix.apps;

import android.widget.Toast;

/**
 * Runnable that shows a toast when track info loading fails.
 */
final class ShowTrackInfoFailureRunnable implements Runnable {
    final Audio69913 audio;

    ShowTrackInfoFailureRunnable(Audio69913 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Only the progress dialog is removed; the track info dialog is not shown and the flag is
        // left unchanged.
        audio.removeDialog(Audio69913.PROGRESS_DIALOG);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
