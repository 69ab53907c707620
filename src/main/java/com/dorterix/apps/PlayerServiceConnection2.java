package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

    final class PlayerServiceConnection2
        implements ServiceConnection
    {

        @Override
        public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
        {
            activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
            activity.serviceBound = true;
            activity.updateSeekBar();
            Audio69962.refreshPlayerState();
            if(activity.audioService.getPlayerState() == PlayerState.Paused)
                Audio69962.ensurePlaying(activity);
            if(activity.playlist != null && activity.audioService != null)
            {
                Playlist playlist = activity.audioService.getPlaylist();
                if(playlist == null || playlist.size() == 0)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                    activity.audioService.setCurrentIndex(Audio69962.syncPlaybackState());
                } else
                if(activity.playlist.replaceWith(playlist))
                {
                    activity.playlist = playlist;
                    activity.audioService.prepare();
                    activity.audioService.setCurrentIndex(Audio69962.syncPlaybackState());
                    Audio69962.syncPlaybackState();
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(playlist);
                }
                Audio69962.syncPlaybackState();
                if(activity.needsListRefresh)
                {
                    Audio69962.refreshPlaylistView(activity);
                    Audio69962.restoreListPosition(activity);
                }
            }
            Audio69962.onServicesBound(activity);
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentname)
        {
            activity.serviceBound = false;
        }

        final Audio69962 activity;

        PlayerServiceConnection2(Audio69962 audio69962)
        {
            activity = audio69962;
        }
    }
