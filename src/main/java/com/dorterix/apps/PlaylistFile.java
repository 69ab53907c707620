/*
 * Saves a Playlist as one JSON object in the app's private files and reads it back. load() reads
 * the whole file and keeps the parsed JSON and its save time. getPlaylist() builds the Playlist
 * from that JSON on its first call and caches it, so load must come first. save() needs the
 * playlist given to the constructor. state is volatile, so setting it to CANCELLED from another
 * thread stops a load between reads.
 */
package com.dorterix.apps;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** A playlist saved as JSON in the app's files, with the time it was saved. */
final class PlaylistFile {

	volatile TaskState state = TaskState.PENDING;
	/**
	 * Milliseconds since the epoch, from System.currentTimeMillis when saved; load sets it from
	 * the file's "timestamp".
	 */
	long timestamp;
	private Playlist playlist;
	/**
	 * The parsed file, kept from load() for getPlaylist(); null until a load finishes parsing.
	 */
	private JSONObject json;

	PlaylistFile() {
	}

	PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Reads the file; a missing file throws FileNotFoundException, a file that is not a playlist fails with an IOException. */
	final void load(Context context, String fileName) throws IOException {
		state = TaskState.RUNNING;
		InputStream in = context.openFileInput(fileName);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// The cancel check comes after each read, so at most one more 4096-byte block is read
			// once cancelled.
			while ((n = in.read(buffer)) != -1 && state != TaskState.CANCELLED) {
				out.write(buffer, 0, n);
			}
			// A cancelled load returns without an exception and leaves json and timestamp as they
			// were, so callers check isCancelled().
			if (state == TaskState.CANCELLED) {
				return;
			}
			// The whole file is decoded as UTF-8 at once, matching the bytes save() writes.
			json = new JSONObject(out.toString("UTF-8"));
			// A file with no numeric timestamp counts as not a playlist: the JSONException sets
			// FAILED and becomes an IOException.
			timestamp = json.getLong("timestamp");
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	/** The playlist read by load(). */
	final Playlist getPlaylist(Context context) {
		// Built only once. With no parsed json (no load, or a cancelled or failed one) it returns
		// the constructor's playlist, or null.
		if (playlist == null && json != null) {
			try {
				List<AudioItem> items = new ArrayList<AudioItem>();
				JSONArray tracks = json.getJSONArray("tracks");
				for (int i = 0; i < tracks.length(); i++) {
					JSONObject t = tracks.getJSONObject(i);
					// Text fields default to empty strings, but type must be present and name a
					// TrackType constant, as save() writes it.
					AudioItem item = new AudioItem(t.optString("title"), t.optString("address"),
							t.optString("description"), TrackType.valueOf(t.getString("type")));
					item.album = t.optString("album");
					item.artist = t.optString("artist");
					item.year = t.optString("year");
					item.genre = t.optString("genre");
					items.add(item);
				}
				Playlist p = new Playlist(json.getString("id"), items);
				// A null fallback keeps an absent title, description or category null, matching
				// putOpt in save(), which leaves nulls out.
				p.title = json.optString("title", null);
				p.description = json.optString("description", null);
				p.category = json.optString("category", null);
				p.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
				// The current track is set before shuffle(), so a shuffled playlist starts its new
				// random order at the saved track; the play order itself is not stored in the
				// file.
				p.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
				p.setCurrentTrack(json.optInt("currentIndex", -1));
				if (p.getPlaylistMode() == PlaylistMode.SHUFFLE) {
					p.shuffle();
				}
				playlist = p;
			} catch (JSONException e) {
				e.printStackTrace();
				state = TaskState.FAILED;
			}
		}
		return playlist;
	}

	final void save(Context context, String fileName) throws IOException {
		// Needs the playlist from the constructor; every save stamps the current time.
		state = TaskState.RUNNING;
		try {
			JSONObject root = new JSONObject();
			root.put("timestamp", System.currentTimeMillis());
			root.put("id", playlist.getId());
			root.putOpt("title", playlist.getTitle());
			root.putOpt("description", playlist.getDescription());
			root.putOpt("category", playlist.getCategory());
			root.put("repeatMode", playlist.getRepeatMode().name());
			root.put("playlistMode", playlist.getPlaylistMode().name());
			root.put("currentIndex", playlist.getCurrentTrackIndex());
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				JSONObject t = new JSONObject();
				t.put("title", item.getTitle());
				t.put("address", item.getAddress());
				t.put("description", item.getDescription());
				t.put("type", item.getTrackType().name());
				// Android's JSONObject.put with a null value removes the key, so a null album,
				// artist, year or genre is left out and reads back as an empty string.
				t.put("album", item.getAlbum());
				t.put("artist", item.getArtist());
				t.put("year", item.getYear());
				t.put("genre", item.getGenre());
				tracks.put(t);
			}
			root.put("tracks", tracks);
			// MODE_PRIVATE replaces any earlier file of the same name.
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(root.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		}
	}

	final boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	final boolean hasFailed() {
		return state == TaskState.FAILED;
	}

	final boolean isPending() {
		return state == TaskState.PENDING;
	}

	final boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
