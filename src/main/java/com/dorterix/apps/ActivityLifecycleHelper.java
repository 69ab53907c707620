package com.dorterix.apps;

import android.app.Activity;

/** The screens' lifecycle, passed on to the ads (AdFallbackManager); runs a screen change after the ad there is none of. */
final class ActivityLifecycleHelper {

	private ActivityLifecycleHelper() {
	}

	static void onActivityCreated(Activity activity) {
		AdFallbackManager.dispatchCreate(activity);
	}

	static void onActivityStarted(Activity activity) {
		AdFallbackManager.dispatchStart(activity);
	}

	static void onActivityResumed(Activity activity) {
		AdFallbackManager.dispatchResume(activity);
	}

	/**
	 * Only the host's destruction is passed on; the screen itself is not handed over.
	 */
	static void onActivityDestroyed(Activity activity) {
		AdFallbackManager.onHostDestroyed();
	}

	// The ads have nothing to do on these.
	static void onActivityPaused(Activity activity) {
	}

	static void onActivityStopped(Activity activity) {
	}

	static void onActivityRestarted() {
	}

	static void onBackPressed(Activity activity) {
	}

	/** Starts the ad fallback chain over. */
	static void reset() {
		// Runs on a newly made AdFallbackManager, not on one kept here.
		new AdFallbackManager().resetFallback();
	}

	/** Runs what follows an interstitial ad; no ad is shown, so it runs now. */
	static void runAfterAd(Activity activity, Runnable next) {
		// Runs on the caller's thread, before this method returns.
		next.run();
	}
}
