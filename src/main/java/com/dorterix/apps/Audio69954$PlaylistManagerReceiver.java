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
		if ("com.exampledev.apps.Audio69954.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean startPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)); 
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode shuffleMode = activity.getShuffleMode();
			final Playlist playlist = Audio69954_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.applyPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.refreshPlaylistView();					
	
				activity.savePlaylist();

				if (startPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.play();
				}
				
				Audio69954.resetSeekState();
				activity.updateSeekBar();
				Audio69954.refreshTimes();

				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					activity.onPaused(); 
				} 

				Audio69954.onCacheUpdated();
				
			} 
		} else if ("com.exampledev.apps.Audio69954.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.exampledev.apps.Audio69954.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean startPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)); 
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode shuffleMode = activity.getShuffleMode();
			final Playlist playlist = Audio69954_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.applyPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.refreshPlaylistView();					

				if (startPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.play();
				}
				
				Audio69954.onCacheUpdated();
			}
			activity.hideRefreshProgress();
		} else if ("com.exampledev.apps.Audio69954.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do once saved
		} else if ("com.exampledev.apps.Audio69954.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String status = intent.getStringExtra("com.exampledev.apps.PlaylistManager.extra.STATUS");
			if (status != null) {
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
