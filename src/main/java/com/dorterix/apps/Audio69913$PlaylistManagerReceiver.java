/*
 * Keeps the owning Audio69913 activity in step with the playlist manager. A loaded or expanded
 * playlist is taken from Audio69913_PlaylistManager.getSharedPlaylist, given the activity's
 * current repeat and shuffle modes, synced and bound to the list, and passed to the player service
 * only when that service was playing the activity's own playlist or had none. A NOT_LOADED result
 * triggers an expand request, and an ERROR carrying ERROR_EXPANDING hides the refresh progress.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69913$PlaylistManagerReceiver

        extends BroadcastReceiver

{

    private static final String PLAYLIST_LOADED = "com.dorterix.apps.Audio69913.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "com.dorterix.apps.Audio69913.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = "com.dorterix.apps.Audio69913.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = "com.dorterix.apps.Audio69913.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ERROR = "com.dorterix.apps.Audio69913.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_STATUS = "com.dorterix.apps.PlaylistManager.extra.STATUS";

    final Audio69913 owner;


    public Audio69913$PlaylistManagerReceiver(Audio69913 activity) {
        super();
        owner = activity;
    }
    
    @Override

    public void onReceive(Context context, Intent intent)

    {

        // Handles load, expand and error broadcasts from the playlist manager
        String action = intent.getAction();
        if (PLAYLIST_LOADED.equals(action)) {
            // Decided before owner.playlist is replaced: false when there is no service or the
            // service holds a different playlist, true when the service has no playlist or holds
            // the activity's.
            boolean updatePlayer = true;
            if ((owner.audioService == null)
                    || ((owner.audioService.getPlaylist() != null)
                        && !owner.audioService.getPlaylist().isSameAs(owner.playlist))) {
                updatePlayer = false;
            }
            // Modes are captured from the activity first so its repeat and shuffle settings carry
            // over to the incoming playlist.
            RepeatMode repeat = owner.getRepeatMode();
            PlaylistMode shuffle = owner.getShuffleMode();
            Playlist playlist = Audio69913_PlaylistManager.getSharedPlaylist();
            if (playlist != null) {
                owner.playlist = playlist;
                owner.playlist.setRepeatMode(repeat);
                owner.playlist.setPlaylistMode(shuffle);
                owner.syncServicePlaylist(owner.playlist);
                owner.bindPlaylistToList(owner.getListView());
                owner.updateModeIndicators();
                // Only the load path writes the playlist back to file; the expand path skips this.
                owner.savePlaylistToFile();

                // Hand the new playlist to the player if it has none or was playing this activity's playlist
                if (updatePlayer) {
                    // updatePlayer is true only when audioService was non-null, so the service
                    // reference is available here.
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.syncPlaylist();
                }

                owner.logTrackState();
                owner.refreshSeekBarState();
                owner.logPosition();

                // Show the paused state if the player is paused
                if (owner.audioService != null) {
                    if (owner.isPlaylistActive()) {
                        if (owner.audioService.getPlayerState() == PlayerState.Paused) {
                            owner.stopProgressTimer();
                        }
                    }
                }

                owner.resumeOnConnect();
            }
        } else if (PLAYLIST_NOT_LOADED.equals(action)) {
            // A stale, missing or unreadable playlist leads straight to an expand request through
            // the activity.
            owner.expandPlaylist();
        } else if (PLAYLIST_EXPANDED.equals(action)) {
            boolean updatePlayer = true;
            if ((owner.audioService == null)
                    || ((owner.audioService.getPlaylist() != null)
                        && !owner.audioService.getPlaylist().isSameAs(owner.playlist))) {
                updatePlayer = false;
            }
            RepeatMode repeat = owner.getRepeatMode();
            PlaylistMode shuffle = owner.getShuffleMode();
            Playlist playlist = Audio69913_PlaylistManager.getSharedPlaylist();
            if (playlist != null) {
                owner.playlist = playlist;
                owner.playlist.setRepeatMode(repeat);
                owner.playlist.setPlaylistMode(shuffle);
                owner.syncServicePlaylist(owner.playlist);
                owner.bindPlaylistToList(owner.getListView());
                owner.updateModeIndicators();

                // Hand the new playlist to the player if it has none or was playing this activity's playlist
                if (updatePlayer) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.syncPlaylist();
                }

                owner.resumeOnConnect();
            }
            // Runs whether or not a shared playlist was available, so the progress indicator never
            // stays up after an expand broadcast.
            owner.hideRefreshProgress();
        } else if (PLAYLIST_SAVED.equals(action)) {
        } else if (ERROR.equals(action)) {
            String s = intent.getStringExtra(EXTRA_STATUS);
            if (s != null) {
                // valueOf throws for any text that is not a PlaylistStatus constant name.
                PlaylistStatus status = PlaylistStatus.valueOf(s);
                switch (status) {
                    case ERROR_EXPANDING:
                    // Only a failed expansion hides the progress; every other error status is
                    // ignored here.
                    owner.hideRefreshProgress();
                    break;
                    default:
                    break;
                }
            }
        }
    }

}
