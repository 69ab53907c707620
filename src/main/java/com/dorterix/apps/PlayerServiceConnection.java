/*
 * Connects Audio69921 to the playback service. On connect it stores the service, refreshes the
 * playback controls and starts the progress timer if the player is paused. It then reconciles the
 * activity's playlist with the service's and may start the first track, and finally updates the
 * mode indicators. On disconnect it only clears serviceBound.
 */
package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection
{

    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService)((LocalBinder) binder).getService();
        activity.serviceBound = true;
        activity.refreshPlaybackUi();
        Audio69921.logPosition();
        if(activity.audioService.getPlayerState() == PlayerState.Paused)
            activity.startProgressTimer();
        if(activity.audioList != null && activity.audioService != null)
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist means the service has nothing loaded, so the
            // activity's list is handed to it.
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.audioList);
                activity.audioService.syncPlaylist();
                activity.audioService.applySavedState(Audio69921.resumeOnConnect());
            } else
            if(activity.audioList.hasSameOrderAs(servicePlaylist))
            {
                activity.audioList = servicePlaylist;
                activity.audioService.syncPlaylist();
                activity.audioService.applySavedState(Audio69921.resumeOnConnect());
                Audio69921.resumeOnConnect();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            Audio69921.resumeOnConnect();
            // initialLoad starts playback at track 0, and clearFirstLoad is called right after.
            if(activity.initialLoad)
            {
                activity.playTrack(0);
                Audio69921.clearFirstLoad(activity);
            }
        }
        // Runs whether or not the activity had a playlist.
        activity.updateModeIndicators();
    }

    PlayerServiceConnection(Audio69921 audio)
    {
        activity = audio;
    }

    final Audio69921 activity;

    public void onServiceDisconnected(ComponentName className) {
        activity.serviceBound = false;
    }
}
