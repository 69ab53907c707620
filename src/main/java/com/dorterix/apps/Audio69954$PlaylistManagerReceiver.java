/*
 * Handles playlist manager broadcasts for Audio69954. On LOADED or EXPANDED it takes the playlist
 * from Audio69954_PlaylistManager's static getter and keeps the activity's repeat and shuffle
 * modes on it. It then syncs the playlist with the audio service and refreshes the list.
 * NOT_LOADED makes the activity request an expansion. An ERROR with status ERROR_EXPANDING hides
 * the refresh progress.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69954$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio69954 activity;
	public Audio69954$PlaylistManagerReceiver(Audio69954 activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.dorterix.apps.Audio69954.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares against the old
			// playlist. It is true when the service holds no playlist or holds the same one as
			// shown.
			boolean startPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)); 
			// Read before replacement so the user's current modes carry over to the new playlist
			// object.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode shuffleMode = activity.getShuffleMode();
			final Playlist playlist = Audio69954_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				Audio69954.syncServicePlaylist(activity, activity.playlist);
				activity.updateListAdapter(activity.getListView());
				Audio69954.updateModeIndicators(activity);					
	
				// Only the loaded path saves from the activity. The expanded path does not call
				// savePlaylist.
				activity.savePlaylist();

				if (startPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				
				Audio69954.logTrackState();
				activity.updateSeekBar();
				Audio69954.logPosition();

				// Restarts the ticker only when the service is paused on this playlist.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused) {
					Audio69954.startProgressTicker(activity); 
				} 

				Audio69954.resumeOnConnect();
				
			} 
		} else if ("com.dorterix.apps.Audio69954.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed, stale or missing cache falls back to building the playlist.
			activity.expandPlaylist();
		} else if ("com.dorterix.apps.Audio69954.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean startPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)); 
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode shuffleMode = activity.getShuffleMode();
			final Playlist playlist = Audio69954_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				Audio69954.syncServicePlaylist(activity, activity.playlist);
				activity.updateListAdapter(activity.getListView());
				Audio69954.updateModeIndicators(activity);					

				if (startPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				
				Audio69954.resumeOnConnect();
			}
			// Runs even when no playlist was available, so the progress indicator always ends
			// after an EXPANDED broadcast.
			activity.hideRefreshProgress();
		} else if ("com.dorterix.apps.Audio69954.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do once saved
		} else if ("com.dorterix.apps.Audio69954.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String status = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.STATUS");
			if (status != null) {
				// The STATUS extra must name a PlaylistStatus constant, or Enum.valueOf throws.
				final PlaylistStatus e = PlaylistStatus.valueOf(status);
				switch (e) {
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
