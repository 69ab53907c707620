/*
 * Handles the playlist manager's broadcasts for an Audio69911 screen. A loaded or expanded
 * playlist replaces the screen's playlist, takes on the screen's saved repeat and shuffle modes,
 * is passed to the audio service and is bound to the list again. A failed load starts an
 * expansion, and an expansion error only hides the refresh progress. The load and expand branches
 * share most of their steps, but only a load saves the playlist and only an expansion hides the
 * progress indicator.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69911$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio69911 activity;

	public Audio69911$PlaylistManagerReceiver(Audio69911 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dorterix.apps.Audio69911.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before the screen's playlist is replaced: the service gets the new playlist
			// only if it had none or was playing the old one, so any other playlist it plays is
			// left alone.
			boolean updatePlayer = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			// The modes are read before the swap, so the new playlist takes the user's saved
			// settings rather than those it was loaded with.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist playlist = Audio69911_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager leaves the screen's playlist and views as they
			// were.
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				Audio69911.syncServicePlaylist(activity, activity.playlist);
				Audio69911.setupList(activity, activity.getListView());
				Audio69911.updateModeIndicators(activity);
				activity.savePlaylist();
				if (updatePlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				Audio69911.logTrackState();
				activity.updateSeekBar();
				Audio69911.logPosition();
				// A paused player has its progress timer stopped after the seek bar refresh, so
				// the shown time does not keep moving.
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
						&& activity.audioService.getPlayerState() == PlayerState.Paused) {
					Audio69911.stopProgressTimer(activity);
				}
				Audio69911.resumeOnConnect();
			}
		} else if ("com.dorterix.apps.Audio69911.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// the saved playlist could not be loaded: expand it
			activity.expandPlaylist();
		} else if ("com.dorterix.apps.Audio69911.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updatePlayer = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist playlist = Audio69911_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				Audio69911.syncServicePlaylist(activity, activity.playlist);
				Audio69911.setupList(activity, activity.getListView());
				Audio69911.updateModeIndicators(activity);
				if (updatePlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				Audio69911.resumeOnConnect();
			}
			// Hidden even when no playlist came back, so the spinner does not stay up after an
			// expansion broadcast.
			activity.hideRefreshProgress();
		} else if ("com.dorterix.apps.Audio69911.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// a saved playlist needs no handling here
		} else if ("com.dorterix.apps.Audio69911.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws for a status name outside PlaylistStatus; only ERROR_EXPANDING
				// has any effect here.
				switch (PlaylistStatus.valueOf(status)) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
