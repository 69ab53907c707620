/*
 * Turns player broadcasts into UI updates on the owning Audio69913 activity, and ignores all of
 * them while the activity's playlist is not active. State changes drive the play/pause buttons,
 * progress timer, seek bar and title, then refresh the list adapter; position broadcasts move the
 * seek bar and time text; now-playing text updates the title, falling back to the no_track string;
 * and error broadcasts show their message as the title.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio69913$AudioServiceReceiver

    extends BroadcastReceiver

{

    private static final String BROADCAST_STATE_CHANGED = "com.dorterix.apps.broadcast.STATE_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = "com.dorterix.apps.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.dorterix.apps.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = "com.dorterix.apps.broadcast.ERROR";
    private static final String EXTRA_STATE = "com.dorterix.apps.extra.STATE";
    private static final String EXTRA_PLAYER_TYPE = "com.dorterix.apps.extra.PLAYER_TYPE";
    private static final String EXTRA_SEEK_POSITION = "com.dorterix.apps.extra.SEEK_POSITION";
    private static final String EXTRA_NOW_PLAYING_TEXT = "com.dorterix.apps.extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_ERROR_MESSAGE = "com.dorterix.apps.extra.ERROR_MESSAGE";

    final Audio69913 owner;


    /**
     * Keeps the activity whose views and service reference every handler updates.
     */
    public Audio69913$AudioServiceReceiver(Audio69913 activity) {
        super();
        owner = activity;
    }
    
    @Override

    public void onReceive(Context context, Intent intent)

    {

        // Handles player state, position, now-playing text and error broadcasts
        String action = intent.getAction();
        // Every action is dropped while the activity's playlist is not the active one.
        if (owner.isPlaylistActive()) {
            if (BROADCAST_STATE_CHANGED.equals(action)) {
                String state = intent.getStringExtra(EXTRA_STATE);
                // The player type is read but not used.
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
                // The state extra has to be a PlayerState constant name; a missing extra (null) or
                // an unknown name makes valueOf throw.
                switch (PlayerState.valueOf(state)) {
                    // A new track starts from zero, so the seek bar and time text are reset while
                    // the timer starts.
                    case Preparing:
                    {
                        if (owner.audioService != null) {
                            owner.setTrackTitle(owner.audioService.getNowPlayingText());
                        }
                        owner.updatePlayPauseButtons(true);
                        owner.startProgressTimer();
                        if (owner.seekBar != null) {
                            owner.seekBar.setProgress(0);
                        }
                        owner.setCurrentTimeText("0:00");
                    }
                    break;
                
                    case Playing:
                    {
                        owner.logTrackState();
                        owner.refreshSeekBarState();
                        owner.updatePlayPauseButtons(true);
                        owner.startProgressTimer();
                    }
                    break;
                
                    case Paused:
                    {
                        owner.updatePlayPauseButtons(false);
                        owner.stopProgressTimer();
                    }
                    break;
                
                    // The title is cleared only when statusText differs from the no_track string,
                    // so that placeholder stays visible once shown.
                    case Stopped:
                    {
                        owner.resetProgress();
                        owner.updatePlayPauseButtons(false);
                        owner.startProgressTimer();
                        if (owner.statusText != null) {
                            if (!owner.statusText.equals(owner.getString(R.string.no_track))) {
                                owner.setTrackTitle("");
                            }
                        }
                    }
                    break;
                
                    default:
                    break;
                }

                // Runs after every state change, including unmatched states, so the list can
                // redraw whatever depends on the player state.
                BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (BROADCAST_POSITION_CHANGED.equals(action)) {
                if (owner.seekBar != null) {
                    // A missing position extra moves the bar to 0.
                    int seekPosition = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
                    owner.seekBar.setProgress(seekPosition);
                    owner.setCurrentTimeText(Audio69913.formatTime(seekPosition));
                } else {
                    // With no seek bar there is nothing to move, so the position is only logged.
                    owner.logPosition();
                }
            } else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                owner.logNowPlayingText();
                String text = intent.getStringExtra(EXTRA_NOW_PLAYING_TEXT);
                // Null or empty text shows the no_track string; otherwise, when the player is
                // stopped and statusText is not already that string, the title is blanked.
                if ((text == null) || (text.length() == 0)) {
                    text = owner.getString(R.string.no_track);
                } else if ((owner.audioService != null) && (owner.audioService.getPlayerState() == PlayerState.Stopped)) {
                    if (owner.statusText != null) {
                        if (!owner.statusText.equals(owner.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
                owner.setTrackTitle(text);
            } else if (BROADCAST_TRACK_CHANGED.equals(action)) {
            } else if (BROADCAST_ERROR.equals(action)) {
                // A broadcast with no message leaves the current title as it is.
                String errorMessage = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                if (errorMessage != null) {
                    owner.setTrackTitle(errorMessage);
                }
            }
        }
    }

}
