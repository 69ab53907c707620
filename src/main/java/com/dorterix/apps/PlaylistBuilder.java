/*
 * Collects a playlist's settings and track entries, then build() turns them into a Playlist on the
 * calling thread. Entries from resource arrays are kept as raw rows and resolved only at build
 * time. A remote playlist entry is downloaded over HTTP and parsed into one AudioItem per M3U
 * entry. state and connection are volatile, so a cancel() from another thread is seen by build()
 * between entries and can break off a download in progress.
 */
package com.dorterix.apps;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist from a screen's track arrays (files, titles, descriptions, types). An
 * entry of type "playlist" is a remote M3U playlist: building fetches it and puts its tracks in
 * its place (expanding). Building can be cancelled from another thread.
 */
final class PlaylistBuilder {

	private String id;
	private final String title;
	private String description;
	private String category;
	private String ownerName;
	private PlaylistBuildMode buildMode = PlaylistBuildMode.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * -1 means no current track; Playlist.setCurrentTrack also turns any out-of-range index into
	 * -1.
	 */
	private int currentIndex = -1;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	/**
	 * Each row is {file, title, description, type}, read by index in build().
	 */
	private final List<String[]> entries = new ArrayList<String[]>();
	/**
	 * Written by build() and cancel() on different threads, hence volatile.
	 */
	private volatile TaskState state = TaskState.PENDING;
	/**
	 * The download in progress, so cancel() can disconnect it; null when none runs.
	 */
	private volatile HttpURLConnection connection;

	/**
	 * The context is not used. id and title start null, and Playlist turns a null id into an empty
	 * string.
	 */
	PlaylistBuilder(Context context) {
		this(null, null);
	}

	PlaylistBuilder(String id, String title) {
		this.id = id;
		this.title = title;
	}

	final PlaylistBuilder setPath(String path) {
		id = path;
		return this;
	}

	final PlaylistBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	final PlaylistBuilder setCategory(String category) {
		this.category = category;
		return this;
	}

	final PlaylistBuilder setOwnerName(String ownerName) {
		this.ownerName = ownerName;
		return this;
	}

	final PlaylistBuilder setBuildMode(PlaylistBuildMode buildMode) {
		this.buildMode = buildMode;
		return this;
	}

	final PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}

	final PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	final PlaylistBuilder setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		return this;
	}

	/** Tracks already built, kept before the ones added from arrays. */
	final PlaylistBuilder setTracks(List<AudioItem> items) {
		// Replaces the prebuilt tracks of earlier calls but leaves array entries alone; null just
		// clears them.
		tracks.clear();
		if (items != null) {
			tracks.addAll(items);
		}
		return this;
	}

	final PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId,
			int descriptionsResId, int typesResId) {
		Resources res = context.getResources();
		return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
				res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
	}

	/**
	 * The files array sets the count. A shorter titles, descriptions or types array gives an empty
	 * string for the missing places, and a longer one is cut off. For example, three files with
	 * two titles give the third track the title "".
	 */
	final PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		for (int i = 0; i < files.length; i++) {
			entries.add(new String[] { files[i], at(titles, i), at(descriptions, i), at(types, i) });
		}
		return this;
	}

	private static String at(String[] values, int i) {
		return values != null && i < values.length ? values[i] : "";
	}

	/** The playlist, or null when a remote playlist could not be fetched or building was cancelled. */
	final Playlist build() {
		// A cancel() made before build() is kept, so build returns null at the loop's first check,
		// or after the loop when there are no entries.
		if (state != TaskState.CANCELLED) {
			state = TaskState.RUNNING;
		}
		// Prebuilt tracks come first, then array entries in array order, each remote playlist
		// expanded in its own place.
		List<AudioItem> items = new ArrayList<AudioItem>(tracks);
		for (String[] entry : entries) {
			if (state == TaskState.CANCELLED) {
				return null;
			}
			TrackType type = TrackType.fromValue(entry[3]);
			if (type == TrackType.REMOTE_PLAYLIST) {
				try {
					for (TrackInfo info : new PlaylistParser().parse(fetch(entry[0]))) {
						// An EXTINF length below zero, which the parser also sets when the length
						// is not a number, makes a live stream; any other length makes a remote
						// file. Every expanded track takes the description of its playlist entry.
						AudioItem item = new AudioItem(info.title, info.source, entry[2],
								info.duration < 0 ? TrackType.LIVE_STREAM : TrackType.REMOTE_FILE);
						item.artist = info.artist;
						items.add(item);
					}
				} catch (IOException e) {
					if (state != TaskState.CANCELLED) {
						e.printStackTrace();
						state = TaskState.FAILED;
					}
					return null;
				}
			} else {
				items.add(new AudioItem(entry[1], entry[0], entry[2], type));
			}
		}
		// Catches a cancel that came during the last entry, before a Playlist is made.
		if (state == TaskState.CANCELLED) {
			return null;
		}
		Playlist playlist = new Playlist(id, items);
		playlist.title = title;
		playlist.description = description;
		playlist.category = category;
		// The current track is set before the mode and shuffle(), so a shuffled playlist starts
		// its random order at that track; setPlaylistMode alone does not reorder a fresh playlist.
		playlist.setRepeatMode(repeatMode);
		playlist.setCurrentTrack(currentIndex);
		playlist.setPlaylistMode(playlistMode);
		if (playlistMode == PlaylistMode.SHUFFLE) {
			playlist.shuffle();
		}
		state = TaskState.FINISHED;
		return playlist;
	}

	private String fetch(String address) throws IOException {
		// Expects an http or https address; for other schemes the cast throws ClassCastException.
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		// Published before connecting so cancel() can disconnect it while it blocks. Each 15000 ms
		// timeout limits a connect or a single read, not the whole download.
		connection = conn;
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			return Streams.readText(conn.getInputStream());
		} finally {
			// Disconnects whether the read succeeded or failed, and clearing the field keeps
			// cancel() from touching a finished connection.
			conn.disconnect();
			connection = null;
		}
	}

	final void cancel() {
		// Set before disconnecting, so build(), seeing the IOException the disconnect causes,
		// takes it as a cancellation rather than a failure.
		state = TaskState.CANCELLED;
		// Read once into a local, since fetch() may clear the field between the check and the use.
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	final boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	final boolean isPending() {
		return state == TaskState.PENDING;
	}

	final boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
