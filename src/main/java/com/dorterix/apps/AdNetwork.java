package com.dorterix.apps;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the base of the template's ad networks: none is available and none shows an ad. */
abstract class AdNetwork {

	FallbackListener listener;
	boolean isFallback;

	/**
	 * Every network here is unavailable and every show method returns false, so callers always
	 * take the no-ad path.
	 */
	protected boolean isAvailable() {
		return false;
	}

	public boolean show(Activity activity) {
		return false;
	}

	protected boolean showIn(Activity activity, View view) {
		return false;
	}

	public boolean showBanner(Activity activity, ViewGroup adView, AdViewParams params) {
		return false;
	}

	protected int getViewId() {
		return 0;
	}

	protected int getLayoutId() {
		return 0;
	}

	void onCreate(Activity activity) {
	}

	void onStart(Activity activity) {
	}

	void onResume(Activity activity) {
	}
}
