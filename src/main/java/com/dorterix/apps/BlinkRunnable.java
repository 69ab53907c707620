/*
 * Makes the Audio69921 current time view blink by flipping its visibility each time this runs.
 */
package com.dorterix.apps;

import android.view.View;

final class BlinkRunnable implements Runnable {

    final Audio69921 activity;


    /**
     * Toggles the visibility of the current time view.
     */
    public final void run()
    {
        if(activity.timeCurrentView != null)
        {
            // The view takes the state the flag held before this run, and then the flag flips, so
            // consecutive runs alternate between visible and invisible. With no view, nothing
            // changes, including the flag.
            if(activity.blinkVisible)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

    BlinkRunnable(Audio69921 audio)
    {
        activity = audio;
    }


}
