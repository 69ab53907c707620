/*
 * When run, scrolls the given ScrollView to the top edge at the screen's trackInfoScrollY, read at
 * run time rather than at construction.
 */
package com.dorterix.apps;

import android.widget.ScrollView;

final class ScrollToPositionRunnableV1 implements Runnable
{
    final Audio69948 activity;
    final ScrollView scrollView;
    
    ScrollToPositionRunnableV1(Audio69948 audio69948activity, ScrollView scrollview)
    {
        activity = audio69948activity;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
