/*
 * When run, scrolls the given ScrollView to x 0 and to the screen's trackInfoScrollY; the value is
 * read when run, so later changes before the post fires are used.
 */
package com.dorterix.apps;

import android.widget.ScrollView;

final class ScrollToPositionRunnableV2 implements Runnable
{
            final Audio69951 activity;
            final ScrollView scrollView;
            
            ScrollToPositionRunnableV2(Audio69951 audio69951activity, ScrollView scrollview)
            {
                activity = audio69951activity;
                scrollView = scrollview;
            }
    
            public final void run()
            {
                scrollView.scrollTo(0, activity.trackInfoScrollY);
            }
}
