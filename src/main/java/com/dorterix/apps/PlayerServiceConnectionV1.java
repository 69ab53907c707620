/*
 * Connects Audio69948 to the audio service. On connection it stores the service, refreshes the
 * seek bar, stops the progress timer when the player is paused, and reconciles the screen's
 * playlist with the one the service holds. An empty service takes the screen's playlist. A service
 * playlist with the same id and tracks replaces the screen's copy, so both work on one object.
 * Disconnection only clears the bound flag.
 */
package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Audio69948's connection to the player: hands it the screen's playlist, or shows the player's. */
final class PlayerServiceConnectionV1 implements ServiceConnection {

	final Audio69948 activity;

	PlayerServiceConnectionV1(Audio69948 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioService = (AudioService) ((LocalBinder) binder).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		if (activity.audioService.getPlayerState() == PlayerState.Paused) {
			Audio69948.stopProgressTimer(activity);
		}
		if (activity.playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// The service has nothing to play, so it takes the screen's playlist, is synced, and
			// restores its saved state.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.syncPlaylist();
				activity.audioService.applySavedState(false);
			}
			else if (activity.playlist.isSameAs(servicePlaylist)) {
				activity.playlist = servicePlaylist;
				activity.audioService.syncPlaylist();
				activity.audioService.applySavedState(false);
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			// The first track is started only on the first load. Clearing the flag keeps a later
			// reconnection from starting it again.
			if (activity.firstLoad) {
				Audio69948.playFirstTrack(activity);
				Audio69948.clearFirstLoad(activity);
			}
		}
		Audio69948.updateModeIndicators(activity);
	}

	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
	}
}
