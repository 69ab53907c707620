/*
 * Scrolls the given ScrollView to the offset in the activity's trackInfoScrollY, with horizontal
 * position zero. The offset is read when the runnable runs, not when it is built.
 */
package com.dorterix.apps;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable{

    final Audio69921 activity;
    final ScrollView scrollView;

    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    ScrollToRunnable(Audio69921 audio, ScrollView scrollview)
    {
        activity = audio;
        scrollView = scrollview;

    }

}
