/*
 * Mirrors player broadcasts onto the Audio69962 screen it was created with. State changes drive
 * the play/pause buttons, the progress timer, the seek bar and the list. Position updates move the
 * seek bar and the time label, and now-playing text and error messages update the label. Nothing
 * happens unless the activity is playing its current playlist.
 */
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
        // The gate comes before any action check, so every broadcast type is ignored while another
        // playlist plays.
        if (!activity.isPlayingCurrentPlaylist()) {
            return;
        }
        if ("com.dorterix.apps.broadcast.STATE_CHANGED".equals(action)) {
            String s = intent.getStringExtra("com.dorterix.apps.extra.STATE");
            int playerType = intent.getIntExtra("com.dorterix.apps.extra.PLAYER_TYPE",
                    0);
            // valueOf throws if the STATE extra is missing or is not a PlayerState name.
            PlayerState state = PlayerState.valueOf(s);

            switch (state) {

                case Playing:
                    Audio69962.logTrackState();
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.startProgressTimer();
                    break;

                // Preparing a new track resets the seek bar and the time label to zero and starts
                // the timer.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setNowPlayingText(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.startProgressTimer();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    Audio69962.setCurrentTime(activity, "0:00");
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.stopProgressTimer();
                    break;

                case Stopped:
                    activity.resetProgress();
                    activity.updatePlayPauseButtons(false);
                    activity.startProgressTimer();
                    // The label is cleared only when it shows real text, so the "no track"
                    // placeholder stays visible after a stop.
                    if (activity.nowPlayingText != null
                            && !activity.nowPlayingText.equals(activity.getString(R.string.no_track))) {
                        activity.setNowPlayingText("");
                    }
                    break;

                default:
                    break;

            }
            // Runs after every state change so list rows redraw for the new state. The cast
            // requires the list adapter to be a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        } else if ("com.dorterix.apps.broadcast.POSITION_CHANGED".equals(action)) {

            if (activity.seekBar != null) {
                int position = intent.getIntExtra(
                        "com.dorterix.apps.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(position);
                Audio69962.setCurrentTime(activity, Audio69962.formatTime(position));
            } else {
                Audio69962.logPosition();
            }

        } else if ("com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED"
                .equals(action)) {
            Audio69962.logNowPlayingText();

            String s = intent
                    .getStringExtra("com.dorterix.apps.extra.NOW_PLAYING_TEXT");

            // Empty text becomes the placeholder. While the player is stopped, any incoming text
            // is replaced by an empty string if the label shows something other than the
            // placeholder.
            if (s == null || s.length() == 0) {
                s = activity.getString(R.string.no_track);
            } else if (activity.audioService != null
                    && activity.audioService.getPlayerState() == PlayerState.Stopped) {
                if (activity.nowPlayingText != null
                        && !activity.nowPlayingText.equals(activity.getString(R.string.no_track))) {
                    s = "";
                }
            }
            activity.setNowPlayingText(s);

        } else if ("com.dorterix.apps.broadcast.TRACK_CHANGED".equals(action)) {

        } else if ("com.dorterix.apps.broadcast.ERROR".equals(action)) {
            String s = intent
                    .getStringExtra("com.dorterix.apps.extra.ERROR_MESSAGE");
            if (s != null) {
                activity.setNowPlayingText(s);
            }
        }

    }
}
