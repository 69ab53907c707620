package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles binding/unbinding of the playback AudioService.
 * On connect, stores the service, syncs with the activity playlist,
 * restores UI state, and updates controls.
 */
final class PlaybackServiceConnection implements ServiceConnection {
    final Audio69913 audio;

    PlaybackServiceConnection(Audio69913 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a LocalBinder wrapping an AudioService, or the casts throw
        // ClassCastException.
        audio.audioService = (AudioService) ((LocalBinder) binder).getService();
        audio.serviceBound = true;
        audio.refreshSeekBarState();
        Audio69913.logPosition();

        // If the service has a paused track, restore paused UI state
        if (audio.audioService.getPlayerState() == PlayerState.Paused) {
            audio.stopProgressTimer();
        }

        // Sync service playlist with the activity's playlist
        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();

            // An empty service playlist counts as none and gets the activity's playlist. If the
            // service holds a different nonempty playlist, neither branch runs and each keeps its
            // own.
            if (serviceList == null || serviceList.size() == 0) {
                // Service has no playlist — assign current one
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.syncPlaylist();
                audio.audioService.applySavedState(Audio69913.resumeOnConnect());
            } else if (audio.playlist.isSameAs(serviceList)) {
                // Same playlist as the service's: adopt the service's instance
                audio.playlist = serviceList;
                audio.audioService.syncPlaylist();
                audio.audioService.applySavedState(Audio69913.resumeOnConnect());
                Audio69913.resumeOnConnect();
                // The adapter is switched to the same instance, so the list shows the service's
                // copy.
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }

            Audio69913.resumeOnConnect();

            // On initial sync, play the first track
            if (audio.needsInitialSync) {
                // Only reached when the activity has a playlist; connecting without one leaves
                // needsInitialSync set.
                Audio69913.playFirstTrack(audio);
                Audio69913.clearFirstLoad(audio);
            }
        }

        // Runs on every connect, including when no playlist is set.
        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
