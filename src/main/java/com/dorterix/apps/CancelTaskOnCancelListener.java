/*
 * Handles cancellation of the progress dialog while Audio69911's track info loader runs: it
 * interrupts the loader, clears the task and item references, and removes the dialog so that
 * showDialog builds it afresh.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

/**
 * Cancel listener that cancels the running track info task.
 */
final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio69911 audio;

    CancelTaskOnCancelListener(Audio69911 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoLoader != null) {
            audio.trackInfoLoader.cancel(true);
            Audio69911.clearTrackInfoTask(audio);
            Audio69911.clearTrackInfoItem(audio);
            audio.removeDialog(Audio69911.PROGRESS_DIALOG);
        }
    }
}
