package com.dorterix.apps;

/** A SHOUTcast server's statistics of its stream. */
final class StreamMetadata {

	/**
	 * One shared instance. All counts are zero, so the status reads as down, and the song title is
	 * empty, never null.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	/**
	 * The arguments are not in field order: status comes second, between current and peak
	 * listeners.
	 */
	StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/** What a loader reports when the server gave no statistics. */
	static StreamMetadata empty() {
		return EMPTY;
	}

	/** 1 when the stream is up, 0 when it is down. */
	final int getStatus() {
		return status;
	}

	final int getCurrentListeners() {
		return currentListeners;
	}

	final int getUniqueListeners() {
		return uniqueListeners;
	}

	final int getPeakListeners() {
		return peakListeners;
	}

	final int getMaxListeners() {
		return maxListeners;
	}

	final int getBitrate() {
		return bitrate;
	}

	final String getSongTitle() {
		return songTitle;
	}
}
