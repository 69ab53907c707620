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
                if(progress != -1)
                {
                    activity.progressBar.setProgress(progress);
                    Audio69921.access$5600(activity, Audio69921.access$3000(progress));
                } else
                {
                    activity.progressBar.setProgress(progress);
                    Audio69921.access$5600(activity, "0:00");
                }
                if(activity.audioService.isPlaying())
                    activity.progressBar.postDelayed(activity.progressRunnable, 1000L);
            } else
            {
                Audio69921.access$3900();
            }
    }

    ProgressUpdateRunnable2(Audio69921 audio)
    {
        activity = audio;
    }


}
