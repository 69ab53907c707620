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
        if (this.activity.isPlayingPlaylist()) {
            if ("com.examplevendor.apps.broadcast.STATE_CHANGED".equals(intentAction)) {
                String stateValue = intent.getStringExtra("com.examplevendor.apps.extra.STATE");
                int playerTypeValue = intent.getIntExtra("com.examplevendor.apps.extra.PLAYER_TYPE", 0);
                PlayerState state = PlayerState.valueOf(stateValue);
                switch (state) {
                    case Preparing:
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }
                    Audio69936.updatePlayPauseButtons(this.activity, true);
                    Audio69936.refreshPlaybackUi(this.activity);
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    Audio69936.setCurrentTime(this.activity, "0:00");
                    break;
                    case Stopped:
                    Audio69936.resetPlayback(this.activity);
                    Audio69936.updatePlayPauseButtons(this.activity, false);
                    Audio69936.refreshPlaybackUi(this.activity);
                    if (!(this.activity.statusText == null) && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        this.activity.setTrackTitle("");
                    }
                    break;
                    case Playing:
                    Audio69936.resetTrackInfo();
                    this.activity.updateSeekBar();
                    Audio69936.updatePlayPauseButtons(this.activity, true);
                    Audio69936.refreshPlaybackUi(this.activity);
                    break;
                    case Paused:
                    Audio69936.updatePlayPauseButtons(this.activity, false);
                    Audio69936.showPausedState(this.activity);
                    break;
                    default:
                    break;
                }
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (!(adapter == null)) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.examplevendor.apps.broadcast.POSITION_CHANGED".equals(intentAction)) {
                if (!(this.activity.seekBar == null)) {
                    int seekPosition = intent.getIntExtra("com.examplevendor.apps.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    Audio69936.setCurrentTime(this.activity, Audio69936.formatTime(seekPosition));
                } else {
                    Audio69936.clearNowPlaying();
                }
            } else if ("com.examplevendor.apps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
                Audio69936.clearNowPlayingText();
                String nowPlayingText = intent.getStringExtra("com.examplevendor.apps.extra.NOW_PLAYING_TEXT");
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
            } else if ("com.examplevendor.apps.broadcast.TRACK_CHANGED".equals(intentAction)) {
            } else if ("com.examplevendor.apps.broadcast.ERROR".equals(intentAction)) {
                String errorMessage = intent.getStringExtra("com.examplevendor.apps.extra.ERROR_MESSAGE");
                if (!(errorMessage == null)) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
