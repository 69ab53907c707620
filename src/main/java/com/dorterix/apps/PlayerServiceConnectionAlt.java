/*
 * Connects Audio69936 to the playback service. On connect it stores the service, updates the seek
 * bar, stops the progress timer if the player is paused, and reconciles playlists, possibly
 * starting the first track. On disconnect it only clears serviceBound.
 */
package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection
{

    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioService = (AudioService)((LocalBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio69936.logPosition();
        if(activity.audioService.getPlayerState() == PlayerState.Paused)
            activity.stopProgressTimer();
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // With no playlist loaded in the service, or an empty one, the activity's playlist is
            // given to the service and synced.
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();
                activity.audioService.applySavedState(Audio69936.resumeOnConnect());
            } else
            if(activity.playlist.hasSameOrderAs(servicePlaylist))
            {
                activity.playlist = servicePlaylist;
                activity.audioService.syncPlaylist();
                activity.audioService.applySavedState(Audio69936.resumeOnConnect());
                Audio69936.resumeOnConnect();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            Audio69936.resumeOnConnect();
            // freshStart triggers playback from track 0, followed by clearFirstLoad.
            if(activity.freshStart)
            {
                activity.playTrack(0);
                Audio69936.clearFirstLoad(activity);
            }
        }
        // Called even when the activity had no playlist to reconcile.
        activity.updateModeIndicators();
    }

    PlayerServiceConnectionAlt(Audio69936 activity)
    {
        this.activity = activity;
    }

    final Audio69936 activity;

    public void onServiceDisconnected(ComponentName name)
    {
        activity.serviceBound = false;
    }
}
