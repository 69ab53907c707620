/*
 * A receiver for PlaylistManager broadcasts, matched by literal strings that must equal the
 * manager's constants. On loaded or expanded it takes the static current playlist and keeps the
 * player's own repeat and shuffle modes. It then refreshes the list and indicators, and hands the
 * playlist to the audio service when the service has none or holds the same one. A not-loaded
 * result starts an expansion, which forms a load-then-expand fallback. Of the errors, only
 * ERROR_EXPANDING has an effect, which is to hide the progress indicator.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69956$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio69956 player;
	
	public Audio69956$PlaylistManagerReceiver(Audio69956 player) {
		super();
		this.player = player;
	}
	
	@Override
	public void onReceive(Context context, 
            	          Intent intent) {
        String intentAction = intent.getAction();
        if ("com.dorterix.apps.Audio69956.PlaylistManager.broadcast.PLAYLIST_LOADED"
        		.equals(intentAction)) {
			// Computed before player.playlist is replaced, so isSameAs compares the service's
			// playlist with the previous one.
			boolean updatePlayer = 
					(player.audioService != null) &&
					((player.audioService.getPlaylist() == null) || 
	                 (player.audioService.getPlaylist().isSameAs(player.playlist)));
			// Modes are read before the swap so the user's current settings override those stored
			// with the new playlist.
			RepeatMode repeatMode = player.getRepeatMode();
			PlaylistMode shuffleMode = player.getShuffleMode();
			Playlist playlist = Audio69956_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				player.playlist = playlist;
				player.playlist.setRepeatMode(repeatMode);
				player.playlist.setPlaylistMode(shuffleMode);
				player.updateServicePlaylist(player.playlist);
				player.refreshListAdapter(player.getListView());
	         	player.updateModeIndicators();
	         	// Only the loaded path saves here; the expanded path leaves saving to the
	         	// manager's save-after-expanding option.
	         	player.savePlaylist();
				if (updatePlayer) {
					player.audioService.setPlaylist(player.playlist);
					player.audioService.syncPlaylist();
				}
				Audio69956.logTrackState();
				player.updateSeekBar();
				Audio69956.logPosition();
				if ((player.audioService != null) && 
						player.isPlaybackActive() && 
						(player.audioService.getPlayerState() == PlayerState.Paused)) {
					player.stopTimeBlink();
				}
				Audio69956.resumeOnConnect();
			}
		}else if ("com.dorterix.apps.Audio69956.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(intentAction)) {
        	// A playlist that is missing, stale or failed is rebuilt by expansion.
        	player.expandPlaylist();
        }else if ("com.dorterix.apps.Audio69956.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        		.equals(intentAction)) {
			boolean updatePlayer = 
					(player.audioService != null) &&
					((player.audioService.getPlaylist() == null) || 
	                 (player.audioService.getPlaylist().isSameAs(player.playlist)));
			RepeatMode repeatMode = player.getRepeatMode();
			PlaylistMode shuffleMode = player.getShuffleMode();
			Playlist playlist = Audio69956_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				player.playlist = playlist;
				player.playlist.setRepeatMode(repeatMode);
				player.playlist.setPlaylistMode(shuffleMode);
				player.updateServicePlaylist(player.playlist);
				player.refreshListAdapter(player.getListView());
	         	player.updateModeIndicators();
				if (updatePlayer) {
					player.audioService.setPlaylist(player.playlist);
					player.audioService.syncPlaylist();
				}
				Audio69956.resumeOnConnect();
			}
 			// Hidden even when no current playlist is available.
 			player.hideProgressIndicator();
        }else if ("com.dorterix.apps.Audio69956.PlaylistManager.broadcast.PLAYLIST_SAVED"
        		.equals(intentAction)) {
        	// A saved playlist needs no handling here.
        }else if ("com.dorterix.apps.Audio69956.PlaylistManager.broadcast.ERROR"
        		.equals(intentAction)) {
			// This key must equal EXTRA_STATUS, and its value must name a PlaylistStatus constant
			// or valueOf throws.
			String status =
					intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.STATUS");
			if (status != null) {
				PlaylistStatus ps = PlaylistStatus.valueOf(status);
				switch (ps) {
				case ERROR_EXPANDING:
					player.hideProgressIndicator();
					break;
				case CANCELLED_LOADING:
				case CANCELLED_EXPANDING:
				case ERROR_LOADING:
				default:
					break;
				}
        	}
        }
	}
}
