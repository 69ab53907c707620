/*
 * Applies playlist-manager broadcasts to the Audio69962 screen it was built with. After a load or
 * an expansion, it installs the manager's current playlist, keeps the user's repeat and shuffle
 * modes, rebuilds the list and may hand the playlist to the audio service. A failed load falls
 * back to an expansion, and an expansion error hides the refresh indicator.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69962$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio69962 activity;

    public Audio69962$PlaylistManagerReceiver(Audio69962 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.dorterix.apps.Audio69962.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Worked out before activity.playlist is replaced, so the comparison uses the old
            // playlist. The service takes the new one only if it had none or was playing the one
            // shown.
            boolean handToService = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
                    .isSameAs(activity.playlist));

            // The user's current modes are captured and reapplied, so the loaded playlist's own
            // modes do not override them.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getPlaylistMode();

            Playlist aPlaylist = Audio69962_PlaylistManager.getCurrentPlaylist();

            if (aPlaylist != null) {

                activity.playlist = aPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.makeListAdapter(activity.getListView());
                activity.updateModeIndicators();
                // Only the load path saves the playlist through the activity. The expansion path
                // skips this step.
                activity.savePlaylist();

                if (handToService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }

                Audio69962.logTrackState();
                activity.updateSeekBar();
                Audio69962.logPosition();
                if (activity.audioService != null
                        && activity.isPlayingCurrentPlaylist()
                        && activity.audioService.getPlayerState() == PlayerState.Paused) {
                    activity.stopProgressTimer();
                }
                Audio69962.resumeOnConnect();
            }
        } else if ("com.dorterix.apps.Audio69962.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // When a load does not succeed, for any reason including staleness, the activity
            // rebuilds the playlist by expansion instead.
            activity.expandPlaylist();

        } else if ("com.dorterix.apps.Audio69962.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {

            boolean handToService = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
                    .isSameAs(activity.playlist));

            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getPlaylistMode();

            Playlist aPlaylist = Audio69962_PlaylistManager.getCurrentPlaylist();

            if (aPlaylist != null) {

                activity.playlist = aPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.makeListAdapter(activity.getListView());
                activity.updateModeIndicators();

                if (handToService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                Audio69962.resumeOnConnect();
            }

            // Runs even when no playlist is available, so the indicator never stays on after an
            // expansion broadcast.
            activity.hideRefreshProgress();

        } else if ("com.dorterix.apps.Audio69962.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.dorterix.apps.Audio69962.PlaylistManager.broadcast.ERROR".equals(action)) {

            String sStatus = intent
                    .getStringExtra("com.dorterix.apps.PlaylistManager.extra.STATUS");
            if (sStatus != null) {
                // valueOf throws for text that is not a status name. Of all error statuses, only
                // ERROR_EXPANDING changes the screen.
                PlaylistStatus statusValue = PlaylistStatus
                        .valueOf(sStatus);

                switch (statusValue) {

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
