/*
 * Ad network whose availability check and show methods all return false and whose view and layout
 * ids are 0. AdFallbackManager keeps one in a static slot and forwards lifecycle events to it once
 * the slot is set.
 */
package com.dorterix.apps;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad network that never shows anything.
 */
public final class EmptyAdNetwork extends AdNetwork {

  @Override
  protected final boolean isAvailable() {
    return false;
  }

  @Override
  public final boolean show(final Activity host) {
    return false;
  }

  @Override
  protected final boolean showIn(final Activity host, final View banner) {
    return false;
  }

  @Override
  public final boolean showBanner(final Activity host, final ViewGroup adContainer,
                   final AdViewParams params) {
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
