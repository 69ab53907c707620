/*
 * Updates the activity's player screen from player broadcasts. State changes drive the playing
 * flag, progress timer and seek bar; position updates move the seek bar and time text; text and
 * error broadcasts set the now-playing line. Every broadcast is ignored unless the activity
 * reports the service as bound.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class
Audio69948$AudioServiceReceiver
extends
BroadcastReceiver
{
    final
    Audio69948
    activity;
    
    @SuppressWarnings("Duplicates")
    public
    Audio69948$AudioServiceReceiver(Audio69948 $this)
    {
        super();
        activity = $this;
    }
    
    @SuppressWarnings({"ConstantConditions", "Duplicates"})
    @Override
    public
    void
    onReceive(Context context, Intent intent)
    {
        final String action =
            intent.getAction();
        
        // While unbound, every broadcast is dropped, errors included.
        if (this.activity.serviceBound) {
            if ("com.dorterix.apps.broadcast.STATE_CHANGED".equals(action)) {
                String state = 
                    intent.getStringExtra("com.dorterix.apps.extra.STATE");
                
                int playerType =
                    intent.getIntExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
                
                // valueOf throws if the STATE extra is missing or names no PlayerState.
                switch (PlayerState.valueOf(state)) {
                    // A track is being prepared, so the seek bar and time text are reset to zero
                    // and 0:00 and the timer started.
                    case Preparing:
                        // Show the text reported by the player.
                        if (this.activity.audioService != null)
                            this.activity.setNowPlayingText(this.activity.audioService.getNowPlayingText());
                        
                        this.activity.setPlaying(true);
                        Audio69948.startProgressTimer(this.activity);
                        // Reset seek bar.
                        if (this.activity.seekBar != null)
                           this.activity.seekBar.setProgress(0);
                        // Reset seek text.
                        Audio69948.setCurrentTime(this.activity, "0:00");
                        break;
                        
                    // Pausing stops the timer, so the shown position stays where it was.
                    case Paused:
                        this.activity.setPlaying(false);
                        Audio69948.stopProgressTimer(this.activity);
                        break;
                        
                    case Playing:
                        this.activity.logTrackState();
                        // Update now playing text.
                        this.activity.updateSeekBar();
                        this.activity.setPlaying(true);
                        Audio69948.startProgressTimer(this.activity);
                        break;
                        
                    // Progress is reset, then the timer started again. The now-playing text is
                    // cleared unless it already shows the no-track string.
                    case Stopped:
                        Audio69948.resetProgress(this.activity);
                        this.activity.setPlaying(false);
                        Audio69948.startProgressTimer(this.activity);
                        // Make sure now playing text is in correct state.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                            this.activity.setNowPlayingText("");
                        break;
                        
                    default:
                        break;
                }
                
                // notify the ListView that something is changed:
                BaseAdapter adapter =
                    (BaseAdapter)this.activity.getListAdapter();
                
                // Runs after every state, unmatched ones included, so the list rows redraw with
                // the new state.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                
            } else if ("com.dorterix.apps.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The position serves directly as seek bar progress and is also formatted as
                    // the time text, so both use the same unit.
                    int position =
                        intent.getIntExtra("com.dorterix.apps.extra.SEEK_POSITION", 0);
                    
                    this.activity.seekBar.setProgress(position);
                    
                    String timeText =
                        Audio69948.formatTime(position);
                    
                    Audio69948.setCurrentTime(this.activity, timeText);
                    
                } else {
                    // Without a seek bar, the activity refreshes through updateSeekBar instead of
                    // using the extra.
                    this.activity.updateSeekBar();
                }
                
            } else if ("com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                this.activity.logNowPlayingText();
                
                String text =
                    intent.getStringExtra("com.dorterix.apps.extra.NOW_PLAYING_TEXT");
                
                // An empty or missing text shows the no-track string. A non-empty text is blanked
                // when the player is stopped and the status line shows something other than
                // no-track.
                if (text == null || text.length() == 0) {
                    text = this.activity.getString(R.string.no_track);
                    
                } else if (this.activity.audioService != null && this.activity.audioService.getPlayerState() == PlayerState.Stopped) {
                    if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                
                this.activity.setNowPlayingText(text);
                
            } else if ("com.dorterix.apps.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
                
            } else if ("com.dorterix.apps.broadcast.ERROR".equals(action)) {
                String message =
                    intent.getStringExtra("com.dorterix.apps.extra.ERROR_MESSAGE");
                
                // A broadcast without a message leaves the current text as it is.
                if (message != null)
                    this.activity.setNowPlayingText(message);
            }
        }
    }
    
}
