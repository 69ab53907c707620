package com.dorterix.apps;

import android.content.Context;

/** Stand-in for the template's interstitial state: the audio paused for an ad and resumed after it. No ad is shown, so nothing pauses for one. */
final class InterstitialHelperBase {

	static Context adContext;
	static boolean pausedForAd;
	static boolean resumePending;
	static AudioItem pendingAudioItem;

	private InterstitialHelperBase() {
	}

	/**
	 * Clears only the paused flag; resumePending and pendingAudioItem are left as they are, and
	 * the context is not read.
	 */
	static void onAdFinished(Context context) {
		pausedForAd = false;
	}
}
