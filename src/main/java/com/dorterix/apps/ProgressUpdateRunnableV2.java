/*
 * Updates an Audio69951 screen's seek bar and current time label from the player position, then
 * schedules itself again on the seek bar after 1000 ms while the player is playing, so once
 * playback stops the updates end until something posts it again.
 */
package com.dorterix.apps;

final class ProgressUpdateRunnableV2 implements Runnable
{
        final Audio69951 activity;

        ProgressUpdateRunnableV2(Audio69951 audio69951activity)
        {
                activity = audio69951activity;
        }

        public final void run()
        {
                if(activity.audioService != null)
                if(activity.seekBar != null)
                    {
                        int position = activity.audioService.getPosition();
                        // A position of -1 shows "0:00" instead of a formatted time.
                        if(position != -1)
                        {
                            activity.seekBar.setProgress(position);
                            activity.setCurrentTime(TimeFormatter.format(position));
                        } else
                        {
                            activity.seekBar.setProgress(position);
                            activity.setCurrentTime("0:00");
                        }
                        // Re-posts activity.progressRunnable, so the loop continues only if that
                        // field holds this runnable.
                        if(activity.audioService.isPlaying())
                            activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
                    } else
                    Audio69951.logPosition();
        }
}
