/*
 * Updates the seek bar and current-time text from the player's position. While the player is
 * playing it reposts itself through the seek bar one second later, so the updates stop on their
 * own once playback pauses or stops. Nothing happens while the service is unbound.
 */
package com.dorterix.apps;

    final class ProgressUpdateRunnable3
        implements Runnable
    {

        @Override
        public final void run()
        {
            if(activity.audioService != null)
            {
                if(activity.seekBar != null)
                {
                    int position = activity.audioService.getPosition();
                    // A position of -1 means there is no position; the time then shows 0:00, and
                    // ProgressBar clamps the negative progress to its minimum.
                    if(position != -1)
                    {
                        activity.seekBar.setProgress(position);
                        Audio69962.setCurrentTime(activity, Audio69962.formatTime(position));
                    } else
                    {
                        activity.seekBar.setProgress(position);
                        Audio69962.setCurrentTime(activity, "0:00");
                    }
                    // Reposts the activity's positionRunnable on the seek bar's message queue
                    // every 1000 ms while playing.
                    if(activity.audioService.isPlaying())
                        activity.seekBar.postDelayed(activity.positionRunnable, 1000L);
                } else
                {
                    Audio69962.logPosition();
                }
            }
        }

        final Audio69962 activity;

        ProgressUpdateRunnable3(Audio69962 audio69962)
        {
            activity = audio69962;
        }
    }
