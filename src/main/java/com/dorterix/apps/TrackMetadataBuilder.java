package com.dorterix.apps;

/** Collects the metadata read from an audio file into a TrackInfo. */
final class TrackMetadataBuilder {

	/**
	 * The setters store empty text for null, so readers of these fields need no null checks.
	 */
	private final TrackInfo info = new TrackInfo(null, (byte) 0);

	final TrackMetadataBuilder title(String title) {
		info.title = title != null ? title : "";
		return this;
	}

	final TrackMetadataBuilder artist(String artist) {
		info.artist = artist != null ? artist : "";
		return this;
	}

	final TrackMetadataBuilder album(String album) {
		info.album = album != null ? album : "";
		return this;
	}

	final TrackMetadataBuilder year(String year) {
		info.year = year != null ? year : "";
		return this;
	}

	final TrackMetadataBuilder duration(String duration) {
		try {
			// A missing or non-numeric duration becomes -1: null or "abc" give -1, and "215000"
			// gives 215000.
			info.duration = duration != null ? Long.parseLong(duration) : -1;
		} catch (NumberFormatException e) {
			info.duration = -1;
		}
		return this;
	}

	/** Files carry a genre; the track-info dialog shows none. */
	final TrackMetadataBuilder genre(String genre) {
		return this;
	}

	final TrackInfo build() {
		return info;
	}
}
