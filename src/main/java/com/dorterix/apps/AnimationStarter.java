/*
 * Runnable that starts a given animation on a view when it runs. The view is held weakly so it can
 * be collected while the runnable waits.
 */
package com.dorterix.apps;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {

  private final WeakReference viewRef;
  private final Animation animation;

  public AnimationStarter(final View view, final Animation animation) {
    viewRef = new WeakReference<>(view);
    this.animation = animation;
  }

  @Override
  public final void run() {
    final View view = (View) viewRef.get();
    final Animation animation = this.animation;
    // Does nothing if the view was collected, no animation was given, or the view is GONE.
    if (view != null && animation != null && view.getVisibility() != View.GONE) {
      view.startAnimation(animation);
    }
  }

}
