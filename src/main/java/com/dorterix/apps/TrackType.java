package com.dorterix.apps;

/** Where a track comes from; the names are the values of a screen's track types array. */
enum TrackType {
	ASSET("asset"), REMOTE_FILE("file"), LIVE_STREAM("stream"), REMOTE_PLAYLIST("playlist");

	final String value;

	TrackType(String value) {
		this.value = value;
	}

	final boolean isLiveStream() {
		return this == LIVE_STREAM;
	}

	static TrackType fromValue(String value) {
		for (TrackType type : values()) {
			// Matches the array value or the constant name, ignoring case: "file" and
			// "REMOTE_FILE" both give REMOTE_FILE.
			if (type.value.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) {
				return type;
			}
		}
		// Unknown or null values fall back to ASSET.
		return ASSET;
	}
}
