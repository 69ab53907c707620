/*
 * Toggles the visibility of the activity's current-time view on each run: it shows the view when
 * blinkVisible is true and hides it otherwise, then flips the flag. It does nothing when the view
 * is null and does not reschedule itself.
 */
package com.dorterix.apps;

import android.view.View;

    final class BlinkRunnable2
        implements Runnable
    {

        @Override
        public final void run()
        {
            if(activity.currentTimeView == null)
                return;
            if(activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            boolean nextVisible;
            if(!activity.blinkVisible)
                nextVisible = true;
            else
                nextVisible = false;
            activity.blinkVisible = nextVisible;
        }

        final Audio69962 activity;

        BlinkRunnable2(Audio69962 audio69962)
        {
            activity = audio69962;
        }
    }
