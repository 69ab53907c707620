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
                        int i = activity.audioService.getPosition();
                        if(i != -1)
                        {
                            activity.seekBar.setProgress(i);
                            Audio69951.access$5600(activity, Audio69951.access$3000(i));
                        } else
                        {
                            activity.seekBar.setProgress(i);
                            Audio69951.access$5600(activity, "0:00");
                        }
                        if(activity.audioService.isPlaying())
                            activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                    } else
                    Audio69951.access$3900();
        }
}
