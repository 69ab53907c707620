/*
 * Attaches the activity to the player service. On connect it stores the service, refreshes the
 * seek bar and stops the progress timer if the player is paused. When the activity holds a
 * playlist, it either hands that playlist to a service that has none or adopts the service's equal
 * playlist. It may then start the first track on an initial load and refreshes the mode
 * indicators. On disconnect only the bound flag is cleared.
 */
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
            activity.audioService = (AudioService)((LocalBinder)ibinder).getService();
            activity.serviceBound = true;
            activity.updateSeekBar();
            Audio69962.logPosition();
            // A paused player's position does not move, so the progress timer is stopped.
            if(activity.audioService.getPlayerState() == PlayerState.Paused)
                activity.stopProgressTimer();
            if(activity.playlist != null && activity.audioService != null)
            {
                Playlist playlist = activity.audioService.getPlaylist();
                // A service with no playlist, or an empty one, takes the activity's playlist and
                // is synced to it.
                if(playlist == null || playlist.size() == 0)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                    activity.audioService.applySavedState(Audio69962.resumeOnConnect());
                } else
                if(activity.playlist.isSameAs(playlist))
                {
                    // When isSameAs reports equal playlists, the activity switches to the
                    // service's instance, so both share one object and the adapter is pointed at
                    // it. Playlists that differ are left alone.
                    activity.playlist = playlist;
                    activity.audioService.syncPlaylist();
                    activity.audioService.applySavedState(Audio69962.resumeOnConnect());
                    Audio69962.resumeOnConnect();
                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if(adapter != null)
                        adapter.setPlaylist(playlist);
                }
                Audio69962.resumeOnConnect();
                // The first track plays only on the initial load, and the flag is cleared so it
                // happens once.
                if(activity.initialLoad)
                {
                    Audio69962.playFirstTrack(activity);
                    Audio69962.clearFirstLoad(activity);
                }
            }
            activity.updateModeIndicators();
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
