/*
 * Turns player broadcasts into updates of the activity's screen: track title, play/pause buttons,
 * progress timer, seek bar and current time. It acts only while the activity reports that a
 * playlist is playing. Each action name picks one branch, and a state change also refreshes the
 * list adapter.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio69936$AudioServiceReceiver extends BroadcastReceiver {
    final Audio69936 activity;
public Audio69936$AudioServiceReceiver(Audio69936 activity) {
        super();
        this.activity = activity;
    }
@Override
public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // Every broadcast is ignored while no playlist is playing.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.dorterix.apps.broadcast.STATE_CHANGED".equals(intentAction)) {
                String stateValue = intent.getStringExtra("com.dorterix.apps.extra.STATE");
                int playerTypeValue = intent.getIntExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
                // The STATE extra must be present and name a PlayerState constant, or valueOf
                // throws.
                PlayerState state = PlayerState.valueOf(stateValue);
                switch (state) {
                    // Preparing shows the service's now-playing text, puts the buttons in playing
                    // mode, starts the timer, and resets the progress to 0 and "0:00".
                    case Preparing:
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.startProgressTimer();
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setCurrentTime("0:00");
                    break;
                    // Stopped resets progress, and clears the title unless it already shows the
                    // no-track text.
                    case Stopped:
                    this.activity.resetProgress();
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.startProgressTimer();
                    if (!(this.activity.statusText == null) && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        this.activity.setTrackTitle("");
                    }
                    break;
                    case Playing:
                    Audio69936.logTrackState();
                    this.activity.updateSeekBar();
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.startProgressTimer();
                    break;
                    // Paused stops the timer, so the shown progress stays where it was.
                    case Paused:
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.stopProgressTimer();
                    break;
                    default:
                    break;
                }
                // The list is refreshed after every state change, whatever the state.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (!(adapter == null)) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.dorterix.apps.broadcast.POSITION_CHANGED".equals(intentAction)) {
                if (!(this.activity.seekBar == null)) {
                    // A missing position gives 0; the same value drives the bar and, through
                    // formatTime, the time label.
                    int seekPosition = intent.getIntExtra("com.dorterix.apps.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTime(Audio69936.formatTime(seekPosition));
                } else {
                    Audio69936.logPosition();
                }
            } else if ("com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                Audio69936.logNowPlayingText();
                String nowPlayingText = intent.getStringExtra("com.dorterix.apps.extra.NOW_PLAYING_TEXT");
                // Example: a missing or empty text shows the no_track string. A non-empty text
                // while the service is Stopped and the title is not the no-track text becomes "",
                // which clears the title.
                if (!(nowPlayingText == null) && !(nowPlayingText.length() == 0)) {
                    // a stopped player keeps the title cleared
                    if (this.activity.audioService != null && this.activity.audioService.getPlayerState() == PlayerState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(nowPlayingText);
            } else if ("com.dorterix.apps.broadcast.TRACK_CHANGED".equals(intentAction)) {
            } else if ("com.dorterix.apps.broadcast.ERROR".equals(intentAction)) {
                String errorMessage = intent.getStringExtra("com.dorterix.apps.extra.ERROR_MESSAGE");
                // A broadcast with no message leaves the title unchanged.
                if (!(errorMessage == null)) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
