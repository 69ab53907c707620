/*
 * Handles cancellation of the progress dialog while Audio69913's track info task runs: it
 * interrupts that task, clears the task and item references, and removes the dialog so that
 * showDialog builds it afresh.
 */
package com.dorterix.apps;

import android.content.DialogInterface;

/**
 * Cancel listener that cancels the running track info task.
 */
final class CancelRunningTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio69913 audio;

    CancelRunningTaskOnCancelListener(Audio69913 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoLoadTask != null) {
            audio.trackInfoLoadTask.cancel(true);
            Audio69913.clearTrackInfoTask(audio);
            Audio69913.clearTrackInfoItem(audio);
            audio.removeDialog(Audio69913.PROGRESS_DIALOG);
        }
    }
}
