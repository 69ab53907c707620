package com.dorterix.apps;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A screen's tracks, the current track, and the order they play in under the repeat and
 * shuffle modes. The id is the playlist's path, which is also the assets folder of its
 * asset tracks.
 */
final class Playlist {

	private static final Random RANDOM = new Random();

	private final String id;
	String title;
	String description;
	String category;
	private final List<AudioItem> tracks;
	/** Track indices in play order; the identity unless shuffled. */
	private final List<Integer> order = new ArrayList<Integer>();
	/**
	 * -1 means no current track; setCurrentTrack maps any out-of-range index to it.
	 */
	private int currentIndex = -1;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(String id, List<AudioItem> tracks) {
		// A null id becomes empty, so getId, getAudioFolder and isSameAs never see null.
		this.id = id != null ? id : "";
		// Copied, so later changes to the caller's list cannot get out of step with order.
		this.tracks = new ArrayList<AudioItem>(tracks);
		for (int i = 0; i < this.tracks.size(); i++) {
			order.add(i);
		}
	}

	/** Whether a screen's track arrays hold a remote playlist, which the playlist manager expands. */
	static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesResId);
		String[] files = res.getStringArray(filesResId);
		// Stops at the shorter array, so a type with no file is not counted.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.fromValue(types[i]) == TrackType.REMOTE_PLAYLIST) {
				return true;
			}
		}
		return false;
	}

	/** Called before comparing a loaded playlist with the one the service plays. */
	static void checkState() {
	}

	final String getId() {
		return id;
	}

	final String getTitle() {
		return title;
	}

	final String getDescription() {
		return description;
	}

	final String getCategory() {
		return category;
	}

	final String getAudioFolder() {
		return id;
	}

	final List<AudioItem> getTracks() {
		return Collections.unmodifiableList(tracks);
	}

	final int size() {
		return tracks.size();
	}

	final boolean hasTrack(int index) {
		return index >= 0 && index < tracks.size();
	}

	final AudioItem getTrack(int index) {
		return hasTrack(index) ? tracks.get(index) : null;
	}

	/** The key the download cache knows the track by: its address. */
	final String getTrackKey(int index) {
		return hasTrack(index) ? tracks.get(index).getAddress() : null;
	}

	final int getCurrentTrackIndex() {
		return currentIndex;
	}

	final AudioItem getCurrentTrack() {
		return getTrack(currentIndex);
	}

	final void setCurrentTrack(int index) {
		currentIndex = hasTrack(index) ? index : -1;
	}

	final boolean isCurrentTrack(int index) {
		// The -1 check stops "no current track" from matching index -1.
		return index != -1 && index == currentIndex;
	}

	final int indexOf(AudioItem item) {
		for (int i = 0; i < tracks.size(); i++) {
			if (AudioItem.matches(tracks.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	final int indexOfAddress(String address) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).getAddress().equals(address)) {
				return i;
			}
		}
		return -1;
	}

	final PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	final void setPlaylistMode(PlaylistMode mode) {
		// Leaving shuffle sorts the play order back to track order, e.g. [2, 0, 1] becomes [0, 1,
		// 2]. Switching to SHUFFLE reorders nothing until shuffle() is called.
		if (mode == PlaylistMode.SEQUENTIAL && playlistMode != mode) {
			Collections.sort(order);
		}
		playlistMode = mode;
	}

	final RepeatMode getRepeatMode() {
		return repeatMode;
	}

	final void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	final PlayerState getPlayerState() {
		return playerState;
	}

	final void setPlayerState(PlayerState state) {
		playerState = state;
	}

	/** Puts the tracks in a new random play order that starts at the current track. */
	final void shuffle() {
		Collections.shuffle(order, RANDOM);
		// Puts the current track first, e.g. current 2 with shuffled [0, 2, 1] gives [2, 0, 1].
		if (currentIndex != -1) {
			order.remove(Integer.valueOf(currentIndex));
			order.add(0, currentIndex);
		}
	}

	/**
	 * Moves to the next track in play order. A track that ended is played again under
	 * ONE_TRACK; the end of the list wraps under ALL_TRACKS or when asked for, and otherwise
	 * ends playback (false).
	 */
	final boolean moveNext(AdvanceReason reason) {
		if (tracks.isEmpty()) {
			return false;
		}
		// No current track yet: start at the first track in play order.
		if (currentIndex == -1) {
			currentIndex = order.get(0);
			return true;
		}
		// Only a track that ended repeats; a skip under ONE_TRACK still moves on.
		if (reason == AdvanceReason.TRACK_ENDED && repeatMode == RepeatMode.ONE_TRACK) {
			return true;
		}
		int pos = order.indexOf(currentIndex) + 1;
		if (pos >= order.size()) {
			// Past the last track, OFF stops only a track that ended; a skip wraps to the start.
			if (reason == AdvanceReason.TRACK_ENDED && repeatMode == RepeatMode.OFF) {
				return false;
			}
			// Each pass through a shuffled list gets a new order.
			if (playlistMode == PlaylistMode.SHUFFLE) {
				Collections.shuffle(order, RANDOM);
			}
			pos = 0;
		}
		currentIndex = order.get(pos);
		return true;
	}

	/** Moves to the previous track in play order, wrapping to the last. */
	final boolean movePrevious() {
		if (tracks.isEmpty()) {
			return false;
		}
		// No current track starts at the first in play order. Otherwise the step back from the
		// first wraps to the last, e.g. with 3 tracks position 0 goes to 2.
		int pos = currentIndex == -1 ? 0 : order.indexOf(currentIndex) - 1;
		if (pos < 0) {
			pos = order.size() - 1;
		}
		currentIndex = order.get(pos);
		return true;
	}

	/** The same playlist: the same id and the same tracks. */
	final boolean isSameAs(Playlist other) {
		// The current track and the modes are not compared.
		if (other == null || !id.equals(other.id) || tracks.size() != other.tracks.size()) {
			return false;
		}
		for (int i = 0; i < tracks.size(); i++) {
			if (!AudioItem.matches(tracks.get(i), other.tracks.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** The very same playlist object. */
	final boolean isIdenticalTo(Playlist other) {
		return this == other;
	}

	/** The same playlist, played in the same order. */
	final boolean hasSameOrderAs(Playlist other) {
		// Copies shuffled differently are not the same under this test.
		return isSameAs(other) && order.equals(other.order);
	}
}
