package com.dorterix.apps;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a remote playlist in the extended M3U format: every line that is not a comment is an
 * entry's URL, and the #EXTINF line before it gives its length in seconds (-1 for a live
 * stream) and "artist - title".
 */
final class PlaylistParser {

	final List<TrackInfo> parse(String text) {
		List<TrackInfo> entries = new ArrayList<TrackInfo>();
		TrackInfo pending = null;
		// Splits on both \n and \r\n line ends.
		for (String line : text.split("\r?\n")) {
			line = line.trim();
			if (line.startsWith("#EXTINF:")) {
				// A new #EXTINF replaces a pending one that never got a URL.
				pending = new TrackInfo(this, (byte) 0);
				String info = line.substring("#EXTINF:".length());
				int comma = info.indexOf(',');
				// "#EXTINF:123,Artist - Song" gives duration 123, artist "Artist" and title
				// "Song". A length that is not a number counts as -1, a live stream.
				String length = comma >= 0 ? info.substring(0, comma) : info;
				String name = comma >= 0 ? info.substring(comma + 1).trim() : "";
				try {
					pending.duration = Long.parseLong(length.trim());
				} catch (NumberFormatException e) {
					pending.duration = -1;
				}
				// Only the first " - " splits, so later dashes stay in the title.
				int dash = name.indexOf(" - ");
				if (dash >= 0) {
					pending.artist = name.substring(0, dash).trim();
					pending.title = name.substring(dash + 3).trim();
				} else {
					pending.title = name;
				}
			} else if (line.length() > 0 && !line.startsWith("#")) {
				TrackInfo entry = pending != null ? pending : new TrackInfo(this, (byte) 0);
				entry.source = line;
				// An empty title falls back to the last path part, e.g. "a/b/song.mp3" gives
				// "song.mp3".
				if (entry.title.length() == 0) {
					entry.title = line.substring(line.lastIndexOf('/') + 1);
				}
				entries.add(entry);
				// Each #EXTINF applies only to the next URL.
				pending = null;
			}
		}
		return entries;
	}
}
