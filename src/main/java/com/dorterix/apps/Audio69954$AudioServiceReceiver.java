/*
 * Reflects audio-service broadcasts in Audio69954's screen: the play/pause buttons, seek bar, time
 * label, track title and list. Every broadcast is ignored unless the activity reports
 * isPlayingPlaylist. STATE_CHANGED maps each PlayerState to button and ticker changes and then
 * redraws the list. POSITION_CHANGED moves the seek bar and time label. NOW_PLAYING_TEXT_CHANGED
 * sets the title, and ERROR shows its message there.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio69954$AudioServiceReceiver extends BroadcastReceiver {
	final Audio69954 activity;

	public Audio69954$AudioServiceReceiver(Audio69954 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if (activity.isPlayingPlaylist()) {
			if ("com.dorterix.apps.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent.getStringExtra("com.dorterix.apps.extra.STATE");
				intent.getIntExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
				// The STATE extra must be a PlayerState name. Enum.valueOf throws on a null or
				// unknown value.
				switch (PlayerState.valueOf(state)) {
				// A track being prepared starts from zero, so the seek bar and the time label are
				// reset to 0 and 0:00.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					Audio69954.stopProgressTicker(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					Audio69954.resetProgress(activity);
					activity.updatePlayPauseButtons(false);
					Audio69954.stopProgressTicker(activity);
					// Clears the title only when it does not already show the no_track text.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					Audio69954.logTrackState();
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					Audio69954.stopProgressTicker(activity);
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Of the four states, only Paused starts the progress ticker.
					Audio69954.startProgressTicker(activity);
					break;
				default:
					break;
				}		
				// refresh ListView
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			} else if ("com.dorterix.apps.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position goes to the seek bar as it arrives, and formatTime turns it
					// into the time label.
					int position = intent.getIntExtra("com.dorterix.apps.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(Audio69954.formatTime(position));				
				} else {
					Audio69954.logPosition();
				}
			} else if ("com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio69954.logNowPlayingText();
				String text = intent.getStringExtra("com.dorterix.apps.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to the no_track string.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					// While the player is stopped and the title is not no_track, non-empty text is
					// replaced by an empty title.
					if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.dorterix.apps.broadcast.TRACK_CHANGED".equals(action)) {
				// track changes need no handling here
			} else if ("com.dorterix.apps.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.dorterix.apps.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}			
		}
	}
	
}
