package com.dorterix.apps;

/** The download cache's fixed settings, read by the screens' cache refresh tasks. */
final class CacheSettings {

	/**
	 * Only static settings; never instantiated.
	 */
	private CacheSettings() {
	}

	/** Cached copies of the tracks a screen still protects are kept. */
	static boolean isCacheEnabled() {
		return true;
	}

	/** Queued downloads are not taken up again on their own. */
	static boolean isAutoCacheEnabled() {
		return false;
	}
}
