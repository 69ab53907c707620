package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener: the callbacks of an ad, which no ad calls here. */
public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}
