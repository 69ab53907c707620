package com.dorterix.apps;

/** Receives the metadata a track-info loader read from an asset or a file. */
interface TrackInfoListener {
	/**
	 * Callbacks take a null info as no metadata and show empty fields.
	 */
	void onTrackInfo(TrackInfo info);
}
