/*
 * Takes the player service binding for an Audio69954 screen. On connect it stores the
 * AudioService, updates the seek bar and syncs playlists: a missing or empty service playlist gets
 * the screen's playlist, an equal one is taken over by the screen and its adapter, and a different
 * non-empty one is kept. A pending needsInitialSelection then plays track 0 once, and the mode
 * indicators are refreshed. Disconnecting only clears serviceBound.
 */
package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionV3 implements ServiceConnection
{
            final Audio69954 activity;

            PlayerServiceConnectionV3(Audio69954 audio69954activity)
            {
                activity = audio69954activity;
            }

             public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
             {
                activity.audioService = (AudioService)((LocalBinder)ibinder).getService();
                activity.serviceBound = true;
                activity.updateSeekBar();
                Audio69954.logPosition();
                // A paused player starts the progress ticker through
                // Audio69954.startProgressTicker.
                if(activity.audioService.getPlayerState() == PlayerState.Paused)
                    Audio69954.startProgressTicker(activity);
                // With no screen playlist the sync is skipped, but the mode indicators are still
                // refreshed.
                if(activity.playlist != null && activity.audioService != null)
                {
                    Playlist playlist = activity.audioService.getPlaylist();
                    // Size 0 counts as no playlist, so the screen's playlist is pushed to the
                    // service.
                    if(playlist == null || playlist.size() == 0)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                        activity.audioService.applySavedState(Audio69954.resumeOnConnect());
                    } else
                       if(activity.playlist.isSameAs(playlist))
                       {
                            // The screen then shares the service's Playlist instance, and the
                            // adapter is pointed at it too.
                            activity.playlist = playlist;
                            activity.audioService.syncPlaylist();
                            activity.audioService.applySavedState(Audio69954.resumeOnConnect());
                            Audio69954.resumeOnConnect();
                            PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                            if(playlistadapter != null)
                            playlistadapter.setPlaylist(playlist);
                       }
                    Audio69954.resumeOnConnect();
                    // Reached in every sync case, even when the service kept another playlist.
                    if(activity.needsInitialSelection)
                    {
                        activity.playTrack(0);
                        // Cleared right after playTrack(0), so a later reconnect does not restart
                        // the first track.
                        activity.needsInitialSelection = false;
                    }
                }
                Audio69954.updateModeIndicators(activity);
            }

            public final void onServiceDisconnected(ComponentName componentname)
            {
                activity.serviceBound = false;
            }
}
