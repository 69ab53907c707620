package com.dorterix.apps;

/** Receives the statistics a stream's server reported. */
interface MetadataListener {
	/**
	 * Called with the statistics loaded for the stream that was asked about.
	 */
	void onMetadataLoaded(StreamMetadata metadata);
}
