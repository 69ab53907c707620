package com.dorterix.apps;

    final class BlinkRunnable2
        implements Runnable
    {

        @Override
        public final void run()
        {
            if(activity.currentTimeView == null)
                return;
            if(activity.hasPendingDialog)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            Audio69962 audio69962 = activity;
            boolean flag;
            if(!activity.hasPendingDialog)
                flag = true;
            else
                flag = false;
            audio69962.hasPendingDialog = flag;
        }

        final Audio69962 activity;

        BlinkRunnable2(Audio69962 audio69962)
        {
            activity = audio69962;
        }
    }
