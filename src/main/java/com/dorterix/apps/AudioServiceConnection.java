/*
 * Runs when the activity binds to the local audio service. It stores the service, refreshes the
 * seek bar, and stops the progress timer if playback is paused. It then reconciles playlists,
 * starts the first track on the first load, and updates the mode indicators. Disconnecting only
 * clears the bound flag.
 */
package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

  final Audio69911 audio;

  AudioServiceConnection(final Audio69911 audio) {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(final ComponentName className, final IBinder binder) {

    audio.audioService = (AudioService) ((LocalBinder) binder).getService();
    audio.serviceBound = true;

    audio.updateSeekBar();
    Audio69911.logPosition();

    if (audio.audioService.getPlayerState() == PlayerState.Paused) {
      Audio69911.stopProgressTimer(audio);
    }

    // get playlist from service.
    if (audio.playlist != null && audio.audioService != null) {
      final Playlist newPlaylist = audio.audioService.getPlaylist();
      // An empty service playlist takes the activity's playlist. An equal one replaces both the
      // activity's copy and the adapter's. A different non-empty one is left alone and nothing is
      // synced.
      if (newPlaylist == null || newPlaylist.size() == 0) {

        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.syncPlaylist();
        audio.audioService.applySavedState(Audio69911.resumeOnConnect());
      } else if (audio.playlist.isSameAs(newPlaylist)) {
        audio.playlist = newPlaylist;
        audio.audioService.syncPlaylist();
        audio.audioService.applySavedState(Audio69911.resumeOnConnect());
        Audio69911.resumeOnConnect();
        final PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(newPlaylist);
        }
      }
      Audio69911.resumeOnConnect();
      if (audio.firstLoad) {
        Audio69911.playFirstTrack(audio);
        // Clearing firstLoad after playing keeps later reconnections from restarting the first
        // track.
        Audio69911.clearFirstLoad(audio);
      }
    }

    Audio69911.updateModeIndicators(audio);

  }

  @Override
  public final void onServiceDisconnected(final ComponentName className) {
    audio.serviceBound = false;
  }

}
