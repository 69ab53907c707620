/*
 * Takes the player service binding for an Audio69951 screen and reconciles playlists. On connect
 * it stores the AudioService, refreshes the controls and compares playlists: an empty or missing
 * service playlist is replaced by the screen's; an equal one is adopted by the screen and its
 * adapter; a different non-empty one is left in place. Then a pending firstLoad plays track 0 and
 * the mode indicators are refreshed. Disconnecting only clears serviceBound.
 */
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
                activity.audioService = (AudioService)((LocalBinder)ibinder).getService();
                activity.serviceBound = true;
                activity.updatePlayerControls();
                Audio69951.logPosition();
                // A paused player has its progress timer stopped here.
                if(activity.audioService.getPlayerState() == PlayerState.Paused)
                        activity.stopProgressTimer();
                // Without a screen playlist the reconciling below is skipped, but the mode
                // indicators are still updated.
                if(activity.playlist != null && activity.audioService != null)
                {
                    Playlist playlist = activity.audioService.getPlaylist();
                    // A service playlist of size 0 is handled like a missing one.
                    if(playlist == null || playlist.size() == 0)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                        activity.audioService.applySavedState(Audio69951.resumeOnConnect());
                    } else
                    if(activity.playlist.isSameAs(playlist))
                    {
                        // After this the screen and the service refer to the same Playlist object,
                        // and the adapter is switched to it as well.
                        activity.playlist = playlist;
                        activity.audioService.syncPlaylist();
                        activity.audioService.applySavedState(Audio69951.resumeOnConnect());
                        Audio69951.resumeOnConnect();
                        PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                        if(playlistadapter != null)
                            playlistadapter.setPlaylist(playlist);
                    }
                    Audio69951.resumeOnConnect();
                    // Runs in all three playlist cases, including when the service kept a
                    // different playlist, as long as the screen has one.
                    if(activity.firstLoad)
                    {
                        activity.playTrack(0);
                        Audio69951.clearFirstLoad(activity);
                    }
                }
                activity.updateModeIndicators();
            }

            public final void onServiceDisconnected(ComponentName componentname)
            {
                activity.serviceBound = false;
            }
}
