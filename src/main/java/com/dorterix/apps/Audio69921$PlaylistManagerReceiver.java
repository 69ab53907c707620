package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives events broadcast by the playlist manager.
 */
public class Audio69921$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio69921 owner; ///< Audio69921 object
	
	public Audio69921$PlaylistManagerReceiver(Audio69921 owner) {
		this.owner = owner;
	}	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean playerPaused = true;
		PlaylistStatus status;
		
		if ("com.dorterix.apps.Audio69921.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Playlist was loaded from file.
			// Only hand it to a bound player that has no playlist or the current one.
			if (owner.audioService == null || owner.audioService.getPlaylist() != null && !owner.audioService.getPlaylist().isSameAs(owner.audioList)) {
				playerPaused = false;
			}

			// The modes are read before audioList is replaced, so the current repeat and shuffle
			// settings carry over to the new playlist.
			RepeatMode repeat = owner.getRepeatMode();
			PlaylistMode shuffle = owner.getShuffleMode();
			
			// Did we load the playlist?
			Playlist playlist = Audio69921_PlaylistManager.getSharedPlaylist();
			if (playlist != null) {
				// Save loaded playlist to PlayerLayout.
				owner.audioList = playlist;
				owner.audioList.setRepeatMode(repeat);
				owner.audioList.setPlaylistMode(shuffle);
				owner.syncServicePlaylist(owner.audioList);
				owner.refreshPlaylistView(owner.getListView());
				owner.savePlaylist();
				owner.updateModeIndicators();
				// Tell service about playlist?
				if (playerPaused) {
					// Set playlist without playing it.
					owner.audioService.setPlaylist(owner.audioList);
					owner.audioService.syncPlaylist();
				}
				owner.logTrackState();
				owner.refreshPlaybackUi();
				owner.logPosition();
				if (owner.audioService != null && owner.aListPlaying() && owner.audioService.getPlayerState() == PlayerState.Paused) {
					owner.startProgressTimer();
				}
				Audio69921.resumeOnConnect();
			}
		} else if ("com.dorterix.apps.Audio69921.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) { 
			// Playlist could not be loaded, so generate (expand) it.
			owner.expandPlaylist();
		} else if ("com.dorterix.apps.Audio69921.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Playlist was expanded.
			// Only hand it to a bound player that has no playlist or the current one.
			if (owner.audioService == null || owner.audioService.getPlaylist() != null && !owner.audioService.getPlaylist().isSameAs(owner.audioList)) {
				playerPaused = false;
			}
			
			RepeatMode repeat = owner.getRepeatMode();
			PlaylistMode shuffle = owner.getShuffleMode();
			
			// PlaylistManager expanded playlist?
			Playlist playlist = Audio69921_PlaylistManager.getSharedPlaylist();
			if (playlist != null) {
				// Save loaded playlist to PlayerLayout.
				owner.audioList = playlist;
				owner.audioList.setRepeatMode(repeat);
				owner.audioList.setPlaylistMode(shuffle);
				owner.syncServicePlaylist(owner.audioList);
				owner.refreshPlaylistView(owner.getListView());
				owner.savePlaylist();
				// Tell service about playlist?
				if (playerPaused) {
					// Set playlist without playing it.
					owner.audioService.setPlaylist(owner.audioList);
					owner.audioService.syncPlaylist();
				}

				Audio69921.resumeOnConnect();
			}
			// The progress indicator is hidden even when no shared playlist was found.
			owner.hideProgressIndicator();
		} else if ("com.dorterix.apps.Audio69921.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do when a playlist is saved.
		} else if ("com.dorterix.apps.Audio69921.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status_name = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.STATUS");
			if (status_name != null) {
				// An unknown status name makes valueOf throw. Only ERROR_EXPANDING is acted on;
				// every other status is ignored.
				status = PlaylistStatus.valueOf(status_name);
				switch(status) {
				case ERROR_EXPANDING:
					owner.hideProgressIndicator();
					break;
				}
			}
		}
	}
}
