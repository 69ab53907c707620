/*
 * Relays the audio service's broadcasts to an Audio69911 screen, keeping its track title, play and
 * pause buttons, progress timer, seek bar and time text in step with playback. A broadcast is
 * acted on only when the screen reports that it is playing its current playlist; the intent's
 * action then selects the branch for state changes, position updates, now-playing text or errors.
 * The receiver keeps the screen it was built with and reads and writes that screen's fields
 * directly, such as audioService, seekBar and statusText.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio69911$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen that every broadcast updates; it is set once, in the constructor.
	 */
	final Audio69911 activity;

	public Audio69911$AudioServiceReceiver(Audio69911 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This check gates every action, so broadcasts about a playlist other than the screen's
		// change nothing here.
		if (activity.isPlayingCurrentPlaylist()) {
			if ("com.dorterix.apps.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.dorterix.apps.extra.STATE");
				intent.getIntExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that is not a PlayerState
				// constant, and NullPointerException when the state extra is absent.
				switch (PlayerState.valueOf(state)) {
				// Preparing puts the bar back to 0 and the time to 0:00 before the new track
				// reports any position of its own.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					Audio69911.updatePlayPauseButtons(activity, true);
					Audio69911.startProgressTimer(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Audio69911.setCurrentTime(activity, "0:00");
					break;
				case Playing:
					Audio69911.logTrackState();
					activity.updateSeekBar();
					Audio69911.updatePlayPauseButtons(activity, true);
					Audio69911.startProgressTimer(activity);
					break;
				case Paused:
					Audio69911.updatePlayPauseButtons(activity, false);
					Audio69911.stopProgressTimer(activity);
					break;
				case Stopped:
					Audio69911.resetProgress(activity);
					Audio69911.updatePlayPauseButtons(activity, false);
					Audio69911.startProgressTimer(activity);
					// The title is blanked only when it is not already the no-track message, so
					// that message stays on screen after a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				}
				// The list is redrawn after every state change so that its rows can show the new
				// playback state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.dorterix.apps.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position defaults to 0 when the extra is missing, and the same value
					// drives both the bar and the time text.
					int position = intent.getIntExtra("com.dorterix.apps.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					Audio69911.setCurrentTime(activity, Audio69911.formatTime(position));
				} else {
					Audio69911.logPosition();
				}
			} else if ("com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio69911.logNowPlayingText();
				String text = intent.getStringExtra("com.dorterix.apps.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track message; a stopped player showing some
				// other title gets an empty title instead.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped
						&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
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
