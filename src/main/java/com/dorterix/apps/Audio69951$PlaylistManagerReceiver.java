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
		if ("com.sampleauthor.apps.Audio69951.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Reload the player only if it has no playlist or is using the old one
			final boolean playerShouldReload = 
					(activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			
			PlaylistLoadedListener loadedListener = activity.getPlaylistLoadedListener();
			PlaylistChangeListener changeListener = activity.getPlaylistChangeListener();
			Playlist playlist = Audio69951_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setLoadedListener(loadedListener);
				activity.playlist.setChangeListener(changeListener);
				activity.showPlaylist(activity.playlist);
				activity.setUpListView(activity.getListView());
				activity.updatePlaylistTitle();
				activity.updateViews();
				
				if (activity.audioService != null) {
					if (playerShouldReload) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.reload();
					} 
				}
				Audio69951.logTrackState();
				activity.updateCurrentTrack();
				Audio69951.logPosition();
				if (activity.audioService != null && activity.isServiceBound() &&
						activity.audioService.getState() == PlayerState.Paused) {
					activity.showPaused();
				}
				Audio69951.logCacheState();
			}
		} else if ("com.sampleauthor.apps.Audio69951.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.onPlaylistNotLoaded();
		} else if ("com.sampleauthor.apps.Audio69951.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean playerShouldReload = 
					(activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().isSameAs(activity.playlist)));
			
			PlaylistLoadedListener loadedListener = activity.getPlaylistLoadedListener();
			PlaylistChangeListener changeListener = activity.getPlaylistChangeListener();
			Playlist playlist = Audio69951_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setLoadedListener(loadedListener);
				activity.playlist.setChangeListener(changeListener);
				activity.showPlaylist(activity.playlist);
				activity.setUpListView(activity.getListView());
				activity.updatePlaylistTitle();
				if (activity.audioService != null) {
					if (playerShouldReload) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.reload();
					} 
				}
				Audio69951.logCacheState();
			}
			activity.onExpandingFinished();
		} else if ("com.sampleauthor.apps.Audio69951.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		
		} else if ("com.sampleauthor.apps.Audio69951.PlaylistManager.broadcast.ERROR".equals(action)) {
			String ordinalStr = intent.getStringExtra("com.sampleauthor.apps.PlaylistManager.extra.STATUS");
			if (ordinalStr != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(ordinalStr);
				switch (status) {
				case CANCELLED_EXPANDING:
					break;
				case ERROR_EXPANDING:
					activity.onExpandingFinished();
					break;
				}
			}
		}
	}
	
}
