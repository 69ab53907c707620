package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio69962$AudioServiceReceiver extends BroadcastReceiver {
    final Audio69962 activity;

    public Audio69962$AudioServiceReceiver(Audio69962 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (!activity.isServiceBound()) {
            return;
        }
        if ("com.example.apps.broadcast.STATE_CHANGED".equals(action)) {
            String s = intent.getStringExtra("com.example.apps.extra.STATE");
            int playerType = intent.getIntExtra("com.example.apps.extra.PLAYER_TYPE",
                    0);
            PlayerState state = PlayerState.valueOf(s);

            switch (state) {

                case Playing:
                    Audio69962.refreshTrackViews();
                    activity.updateNowPlaying();
                    activity.updatePlayButton(true);
                    activity.refreshControls();
                    break;

                case Preparing:
                    if (activity.player != null) {
                        activity.setNowPlayingText(activity.player.getNowPlayingText());
                    }
                    activity.updatePlayButton(true);
                    activity.refreshControls();
                    if (activity.progressBarSeek != null) {
                        activity.progressBarSeek.setProgress(0);
                    }
                    activity.setElapsedTimeText("0:00");
                    break;

                case Paused:
                    activity.updatePlayButton(false);
                    activity.showPausedState();
                    break;

                case Stopped:
                    activity.onPlayerStopped();
                    activity.updatePlayButton(false);
                    activity.refreshControls();
                    if (activity.nowPlayingText != null
                            && !activity.nowPlayingText.equals(activity.getString(R.string.no_track))) {
                        activity.setNowPlayingText("");
                    }
                    break;

                default:
                    break;

            }
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        } else if ("com.example.apps.broadcast.POSITION_CHANGED".equals(action)) {

            if (activity.progressBarSeek != null) {
                int position = intent.getIntExtra(
                        "com.example.apps.extra.SEEK_POSITION", 0);
                activity.progressBarSeek.setProgress(position);
                activity.setElapsedTimeText(Audio69962.formatTime(position));
            } else {
                Audio69962.setupSeekBar();
            }

        } else if ("com.example.apps.broadcast.NOW_PLAYING_TEXT_CHANGED"
                .equals(action)) {
            Audio69962.refreshNowPlaying();

            String s = intent
                    .getStringExtra("com.example.apps.extra.NOW_PLAYING_TEXT");

            if (s == null || s.length() == 0) {
                s = activity.getString(R.string.no_track);
            } else if (activity.player != null
                    && activity.player.getState() == PlayerState.Stopped) {
                if (activity.nowPlayingText != null
                        && !activity.nowPlayingText.equals(activity.getString(R.string.no_track))) {
                    s = "";
                }
            }
            activity.setNowPlayingText(s);

        } else if ("com.example.apps.broadcast.TRACK_CHANGED".equals(action)) {

        } else if ("com.example.apps.broadcast.ERROR".equals(action)) {
            String s = intent
                    .getStringExtra("com.example.apps.extra.ERROR_MESSAGE");
            if (s != null) {
                activity.setNowPlayingText(s);
            }
        }

    }
}
