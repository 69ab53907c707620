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
        
        if ("com.samplestudio.apps.Audio69948.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // See if player needs playlist change:
            boolean simpleChanged =
                this.activity.audioService != null &&
                    (this.activity.audioService.getPlaylist() == null ||
                    this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
            
            PlaylistLoadedListener loadedListener =
                this.activity.getPlaylistLoadedListener();

            PlaylistChangeListener changeListener =
                this.activity.getPlaylistChangeListener();

            Playlist playlist =
                Audio69948_PlaylistManager.getCurrentPlaylist();
            
            if (playlist != null) {
                this.activity.playlist = playlist;
                
                this.activity.playlist.setLoadedListener(loadedListener);
                this.activity.playlist.setChangeListener(changeListener);

                this.activity.bindPlaylist(this.activity.playlist);
                this.activity.setupListView(this.activity.getListView());
                this.activity.updatePlaylistInfo();
                this.activity.onPlaylistLoaded();

                if (simpleChanged) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reloadPlaylist();
                }

                this.activity.startProgressUpdates();
                this.activity.updateNowPlayingText();
                this.activity.updateSeekBar();

                if (this.activity.audioService != null && this.activity.isBound() && 
                    this.activity.audioService.getState() == PlayerState.Paused)
                    this.activity.updatePausedState();

                this.activity.updateCacheStatus();
            }
            
        } else if ("com.samplestudio.apps.Audio69948.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.activity.onPlaylistNotLoaded();
            
        } else if ("com.samplestudio.apps.Audio69948.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // See if player needs playlist change:
            boolean simpleChanged =
                this.activity.audioService != null &&
                    (this.activity.audioService.getPlaylist() == null ||
                    this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));

            PlaylistLoadedListener loadedListener =
                this.activity.getPlaylistLoadedListener();

            PlaylistChangeListener changeListener =
                this.activity.getPlaylistChangeListener();
                
            Playlist playlist =
                Audio69948_PlaylistManager.getCurrentPlaylist();
            
            if (playlist != null) {
                this.activity.playlist = playlist;
                
                this.activity.playlist.setLoadedListener(loadedListener);
                this.activity.playlist.setChangeListener(changeListener);

                this.activity.bindPlaylist(this.activity.playlist);
                this.activity.setupListView(this.activity.getListView());
                this.activity.updatePlaylistInfo();

                if (simpleChanged) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.reloadPlaylist();
                }
                
                this.activity.updateCacheStatus();
            }
            
            this.activity.onExpandingFinished();
            
        } else if ("com.samplestudio.apps.Audio69948.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing for now:
        } else if ("com.samplestudio.apps.Audio69948.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status =
                intent.getStringExtra("com.samplestudio.apps.PlaylistManager.extra.STATUS");
            
            if (status != null) {
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING:
                        this.activity.onExpandingFinished();
                        break;
                        
                    default:
                        // nothing for now:
                        break;
                }
            }
        }
    }
}
