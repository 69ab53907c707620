/*
 * Reacts to playlist manager broadcasts on behalf of Audio69945. A loaded or expanded playlist is
 * taken from Audio69945_PlaylistManager's static store, given the activity's current repeat and
 * shuffle modes, shown, and passed to the audio service when needed; only a load also saves it and
 * refreshes the progress display. A not-loaded result triggers an expand attempt, and an expand
 * error hides the progress indicator.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69945$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio69945 activity;

	public Audio69945$PlaylistManagerReceiver(Audio69945 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.dorterix.apps.Audio69945.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced: the service gets the new playlist
			// only if it has none or holds the one the activity was showing, so a different
			// playlist in the service is left alone.
			boolean playlistNeedsSwapping = (activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			// Modes are read from the activity first so the user's choices carry over to the new
			// playlist.
			RepeatMode previousRepeatMode = activity.getRepeatMode();
			PlaylistMode previousShuffleMode = activity.getShuffleMode();
			
			Playlist nextPlaylist = Audio69945_PlaylistManager.getCurrentPlaylist();
			if (nextPlaylist != null) {
				activity.playlist = nextPlaylist;
				activity.playlist.setRepeatMode(previousRepeatMode);
				activity.playlist.setPlaylistMode(previousShuffleMode);
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListView(activity.getListView());
				activity.updateModeIndicators();
				// Only the loaded path saves here; the expanded path below does not.
				activity.savePlaylist();
				
				if (playlistNeedsSwapping) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				
				Audio69945.logTrackState();
				activity.updateSeekBar();
				Audio69945.logPosition();
				if (activity.audioService != null && activity.bound) {
					// A paused player needs no running progress timer, so it is stopped after
					// updateSeekBar.
					if (activity.audioService.getPlayerState() == PlayerState.Paused) {
						activity.stopProgressTimer();
					}
				}

				Audio69945.resumeOnConnect();
			}
		}
		else if ("com.dorterix.apps.Audio69945.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {			
			// attempt to expand playlist
			activity.expandPlaylist();
		}
		else if ("com.dorterix.apps.Audio69945.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playlistNeedsSwapping = (activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			RepeatMode previousRepeatMode = activity.getRepeatMode();
			PlaylistMode previousShuffleMode = activity.getShuffleMode();
			
			Playlist nextPlaylist = Audio69945_PlaylistManager.getCurrentPlaylist();
			if (nextPlaylist != null) {
				activity.playlist = nextPlaylist;
				activity.playlist.setRepeatMode(previousRepeatMode);
				activity.playlist.setPlaylistMode(previousShuffleMode);
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListView(activity.getListView());
				activity.updateModeIndicators();
				
				if (playlistNeedsSwapping) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				
				Audio69945.resumeOnConnect();
			}
			// Hidden whether or not a playlist came back, ending the progress shown for the
			// expand.
			activity.hideProgressIndicator();
		}
		else if ("com.dorterix.apps.Audio69945.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		}
		else if ("com.dorterix.apps.Audio69945.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws on a STATUS name not in PlaylistStatus; only ERROR_EXPANDING
				// acts, and other statuses are ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgressIndicator();
					break;
				}
			}
			
		}
	}
}
