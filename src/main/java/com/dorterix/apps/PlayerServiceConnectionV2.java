package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionV2 implements ServiceConnection
{
            final Audio69951 activity;
    
            PlayerServiceConnectionV2(Audio69951 audio69951activity)
            {
                activity = audio69951activity;
            }

            public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
            {
                activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
                activity.serviceBound = true;
                activity.updateSeekBar();
                Audio69951.access$3900();
                if(activity.audioService.getState() == PlayerState.Paused)
                        Audio69951.access$6400(activity);
                if(activity.playlist != null && activity.audioService != null)
                {
                    Playlist playlist = activity.audioService.getPlaylist();
                    if(playlist == null || playlist.size() == 0)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                        activity.audioService.setClient(Audio69951.access$4600());
                    } else
                    if(activity.playlist.matches(playlist))
                    {
                        activity.playlist = playlist;
                        activity.audioService.refresh();
                        activity.audioService.setClient(Audio69951.access$4600());
                        Audio69951.access$4600();
                        PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                        if(playlistadapter != null)
                            playlistadapter.setPlaylist(playlist);
                    }
                    Audio69951.access$4600();
                    if(activity.needsInitialSelection)
                    {
                        Audio69951.access$7200(activity);
                        Audio69951.access$7300(activity);
                    }
                }
                Audio69951.access$6700(activity);
            }

            public final void onServiceDisconnected(ComponentName componentname)
            {
                activity.serviceBound = false;
            }
}
