/*
 * Handles interstitial ad events for InterstitialAdLoader. It clears the loader's ad reference
 * when the ad closes or fails to load, and reports load completion back to the loader.
 */
package com.dorterix.apps;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

/**
 * Listener of the interstitial ad that resumes the pending audio item once the ad is closed.
 */
final class InterstitialAdListener extends AdListener {

  final InterstitialAdLoader owner;

  InterstitialAdListener(final InterstitialAdLoader loader) {
    owner = loader;
  }

  @Override
  public final void onAdClosed() {
    owner.interstitialAd = null;

    final Context context = InterstitialHelperBase.adContext;
    // Playback is resumed only when the ad paused it. A pending item is sent to AudioService with
    // the play-if-paused action and then cleared so it is not sent twice.
    if (context != null && InterstitialHelperBase.pausedForAd) {

      InterstitialHelperBase.onAdFinished(context);

      if (InterstitialHelperBase.pendingAudioItem != null) {
        final Intent intent = new Intent("com.dorterix.apps.audio.action.PLAY_IF_PAUSED", null, context,
                AudioService.class);
        intent.putExtra("com.dorterix.apps.extra.AUDIO_ITEM", InterstitialHelperBase.pendingAudioItem);
        context.startService(intent);
        InterstitialHelperBase.pendingAudioItem = null;
      } else {
        InterstitialHelperBase.resumePending = false;
      }
    }
    // The context is dropped on every close, whether or not playback was resumed.
    InterstitialHelperBase.adContext = null;

    owner.onAdDismissed();
  }

  @Override
  public final void onAdFailedToLoad(int errorCode) {
    final String message = "onAdFailedToLoad " + errorCode;

    // Reports the load as finished before clearing the ad and signalling the failure.
    owner.onLoadFinished();

    owner.interstitialAd = null;

    owner.onLoadFailed();
  }

  @Override
  public final void onAdLoaded() {
    owner.onLoadFinished();
  }

}
