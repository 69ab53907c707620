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
                    int i = activity.audioService.getPosition();
                    if(i != -1)
                    {
                        activity.seekBar.setProgress(i);
                        Audio69962.setCurrentTime(activity, Audio69962.formatTime(i));
                    } else
                    {
                        activity.seekBar.setProgress(i);
                        Audio69962.setCurrentTime(activity, "0:00");
                    }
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
