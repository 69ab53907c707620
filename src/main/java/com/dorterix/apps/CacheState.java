package com.dorterix.apps;

/** The state of a track in the download cache. */
enum CacheState {
	/**
	 * QUEUED is where every new CacheItem starts.
	 */
	QUEUED, STOPPED, PLAYING, PAUSED, STREAMING
}
