package com.dorterix.apps;

/** A remote track the download cache knows: its state, whether its file is complete and kept. */
final class CacheItem {

	final String url;
	/**
	 * New items start QUEUED; volatile makes a change made on one thread visible to the others.
	 */
	volatile CacheState state = CacheState.QUEUED;
	volatile boolean cached;
	volatile boolean kept;

	CacheItem(String url) {
		this.url = url;
	}

	final CacheState getState() {
		return state;
	}

	/** The whole file is in the cache. */
	final boolean isCached() {
		return cached;
	}

	/** The file stays in the cache when the track is done. */
	final boolean isKept() {
		return kept;
	}
}
