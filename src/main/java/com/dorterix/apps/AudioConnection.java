/*
 * Connects the activity to the playback service and lines the two up. On connect it stores the
 * service and marks it bound. It refreshes the seek bar and, when playback is paused, stops the
 * time blink. It then settles whose playlist wins, starts track 0 on a first load and refreshes
 * the mode indicators. On disconnect it only clears the bound flag, so `audio.audioService` keeps
 * its last value.
 */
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
		// The binder must be a `LocalBinder` whose service is an `AudioService`, or this cast
		// throws.
		audio.audioService = (AudioService) ((LocalBinder) audioServiceBinder).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		Audio69956.logPosition();
		
		if (audio.audioService.getPlayerState() == PlayerState.Paused) {
			audio.stopTimeBlink();
		}

		PlaylistAdapter playlistAdapter;

		if ((audio.playlist != null) && (audio.audioService != null)) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();

			// Adopt the service's playlist if it has one, otherwise hand ours to the service
			if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
				// A non-empty service playlist replaces ours only when `isSameAs` matches; a
				// different non-empty one leaves both playlists and the adapter as they are.
				if (audio.playlist.isSameAs(servicePlaylist)) {
					audio.playlist = servicePlaylist;
					audio.audioService.syncPlaylist();
					audio.audioService.applySavedState(Audio69956.resumeOnConnect());
					Audio69956.resumeOnConnect();
					
					playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
					
					if (playlistAdapter != null) {
						playlistAdapter.setPlaylist(servicePlaylist);
					} 
				}
			} else {
				// An empty or absent service playlist means the service takes ours, then syncs and
				// applies the saved state.
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.syncPlaylist();
				audio.audioService.applySavedState(Audio69956.resumeOnConnect());
			}

			Audio69956.resumeOnConnect();

			// Track 0 is started before `clearFirstLoad` is called with the activity.
			if (audio.firstLoad) {
				audio.playTrackAt(0);
				Audio69956.clearFirstLoad(audio);
			}
		}

		audio.updateModeIndicators();
	}

	public final void onServiceDisconnected(ComponentName className) {
		audio.serviceBound = false;
	}
}
