package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioConnection implements ServiceConnection {

	final Audio69956 audio;

	AudioConnection(Audio69956 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName className, IBinder audioServiceBinder) {
		audio.audioService = (AudioService) ((ServiceBinder) audioServiceBinder).getService();
		audio.serviceBound = true;
		audio.onAudioServiceBound();
		Audio69956.refreshTrackDisplay();
		
		if (audio.audioService.getState() == PlayerState.Paused) {
			Audio69956.handlePaused(audio);
		}

		Playlist currentPlaylist;
		PlaylistAdapter playlistAdapter;

		if ((audio.playlist != null) && (audio.audioService != null)) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();

			// Adopt the service's playlist if it has one, otherwise hand ours to the service
			if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
				if (audio.playlist.matches(servicePlaylist)) {
					audio.playlist = servicePlaylist;
					audio.audioService.refreshPlaylist();
					audio.audioService.setStartPosition(Audio69956.getStartPosition());
					Audio69956.getStartPosition();
					
					playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
					
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(servicePlaylist);
					} 
				}
			} else {
				currentPlaylist = audio.playlist;
				audio.audioService.setPlaylist(currentPlaylist);
				audio.audioService.refreshPlaylist();
				audio.audioService.setStartPosition(Audio69956.getStartPosition());
			}

			Audio69956.getStartPosition();

			if (audio.needsListRefresh) {
				Audio69956.selectInitialTrack(audio);
				Audio69956.loadInitialPlaylist(audio);
			}
		}

		Audio69956.finishServiceSetup(audio);
	}

	public final void onServiceDisconnected(ComponentName className) {
		audio.serviceBound = false;
	}
}
