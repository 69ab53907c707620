/*
 * Reacts to playlist manager broadcasts for the activity passed in. A loaded or expanded playlist
 * is fetched from the manager's static slot and given the activity's current repeat and playlist
 * modes. It is then pushed to the list view, the mode indicators and, when the player had no list
 * or was on the one the activity showed, the player. A failed load triggers an expansion, and an
 * expansion result or error hides the refresh progress.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class
Audio69948$PlaylistManagerReceiver
extends
BroadcastReceiver
{
    @SuppressWarnings("WeakerAccess")
    final
    Audio69948
    activity;
    
    public
    Audio69948$PlaylistManagerReceiver(Audio69948 $this)
    {
        super();
        this.activity = $this;
    }
    
    @SuppressWarnings({"ConstantConditions", "Duplicates"})
    @Override
    public
    void
    onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        
        if ("com.dorterix.apps.Audio69948.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // See if player needs playlist change:
            boolean updatePlayer =
                this.activity.audioService != null &&
                    (this.activity.audioService.getPlaylist() == null ||
                    this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
            
            // updatePlayer is computed above before activity.playlist is replaced, so it compares
            // the service's list with the old one. The player is switched only if it had no
            // playlist or was on the list the activity showed.
            RepeatMode repeatMode =
                this.activity.getRepeatMode();

            PlaylistMode playlistMode =
                this.activity.getPlaylistMode();

            // The intent carries no playlist; it comes from the manager's static slot. A null
            // there skips every update below.
            Playlist playlist =
                Audio69948_PlaylistManager.getCurrentPlaylist();
            
            if (playlist != null) {
                this.activity.playlist = playlist;
                
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);

                Audio69948.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio69948.refreshListView(this.activity, this.activity.getListView());
                Audio69948.updateModeIndicators(this.activity);
                // Only the LOADED path saves the playlist through the activity; the EXPANDED path
                // below does not.
                this.activity.savePlaylist();

                if (updatePlayer) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }

                this.activity.logTrackState();
                this.activity.updateSeekBar();
                this.activity.updateSeekBar();

                // A paused player keeps its timer stopped after the seek bar refresh above.
                if (this.activity.audioService != null && this.activity.serviceBound && 
                    this.activity.audioService.getPlayerState() == PlayerState.Paused)
                    Audio69948.stopProgressTimer(this.activity);

                this.activity.resumeOnConnect();
            }
            
        } else if ("com.dorterix.apps.Audio69948.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable file was loaded, so the activity builds the list by expansion instead.
            this.activity.expandPlaylist();
            
        } else if ("com.dorterix.apps.Audio69948.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // See if player needs playlist change:
            boolean updatePlayer =
                this.activity.audioService != null &&
                    (this.activity.audioService.getPlaylist() == null ||
                    this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));

            RepeatMode repeatMode =
                this.activity.getRepeatMode();

            PlaylistMode playlistMode =
                this.activity.getPlaylistMode();
                
            Playlist playlist =
                Audio69948_PlaylistManager.getCurrentPlaylist();
            
            if (playlist != null) {
                this.activity.playlist = playlist;
                
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);

                Audio69948.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio69948.refreshListView(this.activity, this.activity.getListView());
                Audio69948.updateModeIndicators(this.activity);

                if (updatePlayer) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
                
                this.activity.resumeOnConnect();
            }
            
            // Runs whether or not a playlist was found, so the refresh indicator is cleared after
            // every expansion result.
            this.activity.hideRefreshProgress();
            
        } else if ("com.dorterix.apps.Audio69948.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing for now:
        } else if ("com.dorterix.apps.Audio69948.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status =
                intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.STATUS");
            
            if (status != null) {
                // valueOf throws on a name that matches no PlaylistStatus. Only ERROR_EXPANDING
                // has an effect here: it clears the refresh indicator.
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                        
                    default:
                        // nothing for now:
                        break;
                }
            }
        }
    }
}
