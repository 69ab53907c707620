package com.dorterix.apps;

/** Stand-in for the template's interstitial ad loader: never loads an ad. */
final class InterstitialAdLoader {

	Object interstitialAd;

	/**
	 * These callbacks have no effect, whatever order they come in.
	 */
	void onAdDismissed() {
	}

	void onLoadFinished() {
	}

	void onLoadFailed() {
	}
}
