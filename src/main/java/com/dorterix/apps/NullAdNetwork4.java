/*
 * Ad network that is never available. Every show method returns false and both ids are 0.
 * AdFallbackManager holds one in a static slot and forwards lifecycle events to it once the slot
 * is set.
 */
package com.dorterix.apps;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdNetwork4 extends AdNetwork {

  @Override
  protected final boolean isAvailable() {
    return false;
  }

  @Override
  public final boolean show(final Activity activity) {
    return false;
  }

  @Override
  protected final boolean showIn(final Activity activity, final View view) {
    return false;
  }

  @Override
  public final boolean showBanner(final Activity activity, final ViewGroup sampAdView, final AdViewParams adViewParams) {
    return false;
  }

  @Override
  protected final int getViewId() {
    return 0;
  }

  @Override
  protected final int getLayoutId() {
    return 0;
  }

}
