/*
 * Scrolls the given view to x 0 and the vertical offset saved in trackInfoScrollY; the field is
 * read when the runnable runs, not when it is created.
 */
package com.dorterix.apps;

import android.widget.ScrollView;

    final class ScrollToBottomRunnable2
        implements Runnable
    {

        @Override
        public final void run()
        {
            scrollView.scrollTo(0, activity.trackInfoScrollY);
        }

        final Audio69962 activity;
        final ScrollView scrollView;

        ScrollToBottomRunnable2(Audio69962 audio69962, ScrollView scrollview)
        {
            activity = audio69962;
            scrollView = scrollview;
        }
    }
