/*
 * Connects Audio69945 to the audio service, stores it, and refreshes the seek bar and mode
 * indicators. An empty service playlist is replaced by the screen's playlist. The screen adopts
 * the service's playlist object only when it is the same playlist and is also played in the same
 * order.
 */
package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionV4 implements ServiceConnection {

	final Audio69945 activity;

	PlayerServiceConnectionV4(Audio69945 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioService = (AudioService) ((LocalBinder) binder).getService();
		activity.bound = true;
		activity.updateSeekBar();
		if (activity.audioService.getPlayerState() == PlayerState.Paused) {
			activity.stopProgressTimer();
		}
		if (activity.playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.syncPlaylist();
				activity.audioService.applySavedState(false);
			}
			else if (activity.playlist.hasSameOrderAs(servicePlaylist)) {
				activity.playlist = servicePlaylist;
				activity.audioService.syncPlaylist();
				activity.audioService.applySavedState(false);
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// Starts the first track once, only when the screen has a playlist; resetting the flag
			// keeps reconnections from restarting it.
			if (activity.firstLoad) {
				activity.playFirstTrack();
				activity.firstLoad = false;
			}
		}
		activity.updateModeIndicators();
	}

	public final void onServiceDisconnected(ComponentName name) {
		activity.bound = false;
	}
}
