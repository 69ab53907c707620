package com.dorterix.apps;

import android.view.View;

/**
 * Runnable that toggles the visibility of the current time view on each run.
 */
final class VisibilityBlinker implements Runnable {

  final Audio69911 audio;

  VisibilityBlinker(final Audio69911 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    if (audio.timeCurrent != null) {
      // Applies the current flag, then flips it, so each run shows the opposite state. Nothing
      // happens, and the flag is not flipped, while timeCurrent is null.
      if (audio.blinkVisible) {
        audio.timeCurrent.setVisibility(View.VISIBLE);
      } else {
        audio.timeCurrent.setVisibility(View.INVISIBLE);
      }
      audio.blinkVisible = !audio.blinkVisible;
    }
  }

}
