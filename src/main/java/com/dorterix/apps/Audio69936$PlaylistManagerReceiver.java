/*
 * Handles playlist-manager broadcasts for the activity. LOADED and EXPANDED both adopt the current
 * playlist while keeping the activity's repeat and shuffle modes; they rebind the list and pass
 * the playlist to the audio service when it is ready for it. LOADED also saves, and EXPANDED then
 * hides the refresh progress. NOT_LOADED falls back to requesting an expand. An ERROR whose status
 * is ERROR_EXPANDING hides the progress.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69936$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio69936 activity;
    public Audio69936$PlaylistManagerReceiver(Audio69936 activity) {
        super();
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean audioServiceReady;
        String action = intent.getAction();
        boolean shouldReloadPlaylist = "com.dorterix.apps.Audio69936.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
        if (shouldReloadPlaylist) {
            // the service only takes the new playlist if it holds none or the current one
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
                audioServiceReady = false;
            } else {
                audioServiceReady = true;
            }
            // The modes are saved before the playlist is swapped and then reapplied, so the user's
            // repeat and shuffle choices survive a reload.
            RepeatMode savedRepeatMode = this.activity.getRepeatMode();
            PlaylistMode savedShuffleMode = this.activity.getShuffleMode();
            Playlist loadedPlaylist = Audio69936_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(savedRepeatMode);
                this.activity.playlist.setPlaylistMode(savedShuffleMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.bindListAdapter(this.activity.getListView());
                this.activity.updateModeIndicators();
                // Only the load path saves; the expand path below does not.
                this.activity.savePlaylist();
                if (audioServiceReady) {
                    // audioServiceReady is true only when audioService is non-null, so this call
                    // cannot see a null service.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
                Audio69936.logTrackState();
                this.activity.updateSeekBar();
                Audio69936.logPosition();
                if (!(this.activity.audioService == null)) {
                    if (!this.activity.isPlayingPlaylist()) {
                    } else {
                        // A playlist that is playing but paused keeps the progress timer stopped.
                        if (this.activity.audioService.getPlayerState() == PlayerState.Paused) {
                            this.activity.stopProgressTimer();
                        }
                    }
                }
                Audio69936.resumeOnConnect();
            }
        } else if ("com.dorterix.apps.Audio69936.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A file that was missing, stale or unreadable is replaced by building the playlist
            // again.
            this.activity.expandPlaylist();
        } else {
            if ("com.dorterix.apps.Audio69936.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // The same readiness rule as the load branch, also checked before the playlist is
                // replaced.
                if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
                    audioServiceReady = false;
                } else {
                    audioServiceReady = true;
                }
                RepeatMode savedRepeatMode = this.activity.getRepeatMode();
                PlaylistMode savedShuffleMode = this.activity.getShuffleMode();
                Playlist loadedPlaylist = Audio69936_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    this.activity.playlist = loadedPlaylist;
                    this.activity.playlist.setRepeatMode(savedRepeatMode);
                    this.activity.playlist.setPlaylistMode(savedShuffleMode);
                    this.activity.syncServicePlaylist(this.activity.playlist);
                    this.activity.bindListAdapter(this.activity.getListView());
                    this.activity.updateModeIndicators();
                    if (audioServiceReady) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.syncPlaylist();
                    }
                    Audio69936.resumeOnConnect();
                }
                // Runs whether or not a playlist was found.
                this.activity.hideRefreshProgress();
            } else if ("com.dorterix.apps.Audio69936.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.dorterix.apps.Audio69936.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusText = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.STATUS");
                if (!(statusText == null)) {
                    // The STATUS extra must name a PlaylistStatus constant, or valueOf throws.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusText);
                    switch (playlistStatus) {
                        // Only ERROR_EXPANDING hides the progress; other error statuses leave it
                        // as it is.
                        case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                        default:
                        break;
                    }
                }
            }
        }
    }
}
