/*
 * Updates the Audio69945 screen from player broadcasts, acting only while the activity's bound
 * flag is set. The action chooses the work: state changes set the play/pause buttons, progress
 * timer, seek bar and status text; position changes move the seek bar and time label; text changes
 * and errors set the status text. After any state change the list adapter is told to redraw.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class Audio69945$AudioServiceReceiver extends BroadcastReceiver {

	final Audio69945 activity;

	public Audio69945$AudioServiceReceiver(Audio69945 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (activity.bound) {
			if ("com.dorterix.apps.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.dorterix.apps.extra.STATE");
				intent.getIntExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
				// valueOf throws when the STATE extra is missing or names no PlayerState.
				switch (PlayerState.valueOf(state)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setStatusText(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.startProgressTimer();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					Audio69945.logTrackState();
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.startProgressTimer();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.stopProgressTimer();
					break;
				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.startProgressTimer();
					// After a stop the status text is blanked unless it already shows the no-track
					// message, which is kept.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setStatusText("");
					}
					break;
				}
				ListAdapter adapter = activity.getListAdapter();
				if (adapter != null) {
					// The cast expects the list adapter to be a BaseAdapter; notifyDataSetChanged
					// redraws the rows for the new state.
					BaseAdapter baseAdapter = (BaseAdapter)adapter;
					baseAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.dorterix.apps.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.dorterix.apps.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					// One int drives both the seek bar and, formatted by TimeFormatter, the time
					// label, so the two stay in step.
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
				else {
					Audio69945.logPosition();
				}
			}
			else if ("com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio69945.logNowPlayingText();
				String statusText = intent.getStringExtra("com.dorterix.apps.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string; while the player is stopped,
				// any other text is blanked unless the no-track message is already shown.
				if (statusText == null || statusText.length() == 0) {
					statusText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						statusText = "";
					}
				}
				activity.setStatusText(statusText);
			}
			else if ("com.dorterix.apps.broadcast.TRACK_CHANGED".equals(action)) {

			}
			else if ("com.dorterix.apps.broadcast.ERROR".equals(action)) {
				String statusText = intent.getStringExtra("com.dorterix.apps.extra.ERROR_MESSAGE");
				if (statusText != null) {
					activity.setStatusText(statusText);
				}
			}
		}
	}
}
