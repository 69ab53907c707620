/*
 * Each run flips the visibility of the screen's current time label, showing it when blinkVisible
 * is true and hiding it otherwise, then inverts the flag, so two runs make one blink.
 */
package com.dorterix.apps;

import android.view.View;

final class VisibilityBlinkRunnableV2 implements Runnable
{
        final Audio69951 activity;

        VisibilityBlinkRunnableV2(Audio69951 audio69951activity)
        {
                activity = audio69951activity;
        }

        public final void run()
        {
                // Without the label view nothing happens and the flag is not flipped.
                if(activity.timeCurrentView != null)
                {
                    if(activity.blinkVisible)
                        activity.timeCurrentView.setVisibility(View.VISIBLE);
                    else
                    activity.timeCurrentView.setVisibility(View.INVISIBLE);
                    activity.blinkVisible = !activity.blinkVisible;
                }
        }
    }
