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
		if ("com.example.apps.Audio69945.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean playlistNeedsSwapping = (activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode previousRepeatMode = activity.getRepeatMode();
			PlaylistMode previousShuffleMode = activity.getShuffleMode();
			
			Playlist nextPlaylist = Audio69945_PlaylistManager.getCurrentPlaylist();
			if (nextPlaylist != null) {
				activity.playlist = nextPlaylist;
				activity.playlist.setRepeatMode(previousRepeatMode);
				activity.playlist.setShuffleMode(previousShuffleMode);
				Audio69945.access$3700(activity, activity.playlist);

				Audio69945.access$3100(activity, activity.getListView());
				Audio69945.access$6700(activity);
				activity.savePlaylist();
				
				if (playlistNeedsSwapping) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				
				Audio69945.access$3200();
				activity.updateTrackInfo();
				Audio69945.access$3900();
				if (activity.audioService != null && activity.isServiceBound()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						Audio69945.access$6400(activity);
					}
				}

				Audio69945.access$4600();
			}
		}
		else if ("com.example.apps.Audio69945.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {			
			// attempt to expand playlist
			activity.expandPlaylist();
		}
		else if ("com.example.apps.Audio69945.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playlistNeedsSwapping = (activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode previousRepeatMode = activity.getRepeatMode();
			PlaylistMode previousShuffleMode = activity.getShuffleMode();
			
			Playlist nextPlaylist = Audio69945_PlaylistManager.getCurrentPlaylist();
			if (nextPlaylist != null) {
				activity.playlist = nextPlaylist;
				activity.playlist.setRepeatMode(previousRepeatMode);
				activity.playlist.setShuffleMode(previousShuffleMode);
				Audio69945.access$3700(activity, activity.playlist);

				Audio69945.access$3100(activity, activity.getListView());
				Audio69945.access$6700(activity);
				
				if (playlistNeedsSwapping) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				
				Audio69945.access$4600();
			}
			activity.hideProgressIndicator();
		}
		else if ("com.example.apps.Audio69945.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		}
		else if ("com.example.apps.Audio69945.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.example.apps.PlaylistManager.extra.STATUS");
			if (statusText != null) {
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
