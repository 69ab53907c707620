/*
 * Copies the service's playback position into the Audio69921 progress bar and current time text,
 * and re-posts progressRunnable with a one-second delay while the service reports playing. With no
 * service bound, nothing happens.
 */
package com.dorterix.apps;

final class ProgressUpdateRunnable2 implements Runnable{

    final Audio69921 activity;


    /**
     * Update the progress bar to reflect the current track position once every second.
     */
    public final void run()
    {
        if(activity.audioService != null)
            if(activity.progressBar != null)
            {
                int progress = activity.audioService.getPosition();
                // A position of -1 is still passed to the bar, and the text shows 0:00.
                if(progress != -1)
                {
                    activity.progressBar.setProgress(progress);
                    activity.setCurrentTimeText(TimeFormatter.format(progress));
                } else
                {
                    activity.progressBar.setProgress(progress);
                    activity.setCurrentTimeText("0:00");
                }
                // Once playback stops, no further run is posted, and the updates end until
                // progressRunnable is posted again from elsewhere.
                if(activity.audioService.isPlaying())
                    activity.progressBar.postDelayed(activity.progressRunnable, 1000L);
            } else
            {
                // Reached only when the service exists but the bar is missing. This branch logs
                // and schedules nothing more.
                Audio69921.logPosition();
            }
    }

    ProgressUpdateRunnable2(Audio69921 audio)
    {
        activity = audio;
    }


}
