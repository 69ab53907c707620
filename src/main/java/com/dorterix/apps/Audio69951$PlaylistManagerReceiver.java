/*
 * Reacts to playlist manager broadcasts on behalf of the given activity. A loaded or expanded
 * playlist is fetched from Audio69951_PlaylistManager.getCurrentPlaylist, given the activity's
 * current repeat and playlist modes, and pushed into the list view and, when the rule below
 * allows, into the audio service. A not-loaded result falls back to expandPlaylist, and an
 * expansion error hides the progress indicator.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69951$PlaylistManagerReceiver extends BroadcastReceiver {
    
	final Audio69951 activity;

	public Audio69951$PlaylistManagerReceiver(final Audio69951 activity) {		
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {	
		final String action = intent.getAction();
		if ("com.dorterix.apps.Audio69951.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Reload the player only if it has no playlist or is using the old one
			final boolean playerShouldReload = 
					(activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			
			// The modes are read from the activity before its playlist is replaced and copied onto
			// the new one, so the reload keeps the activity's current modes.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Audio69951_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateModeIndicators();
				// Only the load path calls the activity's savePlaylist; the expansion path below
				// does not.
				activity.savePlaylist();
				
				if (activity.audioService != null) {
					if (playerShouldReload) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					} 
				}
				Audio69951.logTrackState();
				activity.updatePlayerControls();
				Audio69951.logPosition();
				if (activity.audioService != null && activity.serviceBound &&
						activity.audioService.getPlayerState() == PlayerState.Paused) {
					activity.stopProgressTimer();
				}
				Audio69951.resumeOnConnect();
			}
		} else if ("com.dorterix.apps.Audio69951.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Falls back to the activity's expandPlaylist when no playlist could be loaded.
			activity.expandPlaylist();
		} else if ("com.dorterix.apps.Audio69951.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same rule as for a load, computed before activity.playlist is overwritten below;
			// otherwise isSameAs would compare against the new playlist.
			final boolean playerShouldReload = 
					(activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Audio69951_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateList(activity.getListView());
				activity.updateModeIndicators();
				if (activity.audioService != null) {
					if (playerShouldReload) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					} 
				}
				Audio69951.resumeOnConnect();
			}
			// Hidden even when getCurrentPlaylist returns null.
			activity.hideProgressIndicator();
		} else if ("com.dorterix.apps.Audio69951.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		
		} else if ("com.dorterix.apps.Audio69951.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws for an unknown name; only the two expansion statuses are matched,
				// and every other status is ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case CANCELLED_EXPANDING:
					break;
				case ERROR_EXPANDING:
					activity.hideProgressIndicator();
					break;
				}
			}
		}
	}
	
}
