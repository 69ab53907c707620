package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection
{

    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService)((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.refreshPlaybackUi();
        Audio69921.access$3900();
        if(activity.audioService.getState() == PlayerState.Paused)
            Audio69921.access$6400(activity);
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if(servicePlaylist == null || servicePlaylist.getCount() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.applySettings(Audio69921.access$4600());
            } else
            if(activity.playlist.hasSameItems(servicePlaylist))
            {
                activity.playlist = servicePlaylist;
                activity.audioService.preparePlaylist();
                activity.audioService.applySettings(Audio69921.access$4600());
                Audio69921.access$4600();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            Audio69921.access$4600();
            if(activity.initialLoad)
            {
                Audio69921.access$7200(activity);
                Audio69921.access$7300(activity);
            }
        }
        Audio69921.access$6700(activity);
    }

    PlayerServiceConnection(Audio69921 param)
    {
        activity = param;
    }

    final Audio69921 activity;

    public void onServiceDisconnected(ComponentName className) {
        activity.serviceBound = false;
    }
}
