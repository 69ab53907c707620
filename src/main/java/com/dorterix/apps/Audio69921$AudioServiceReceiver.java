/*
 * Updates the owning Audio69921's playback controls, progress bar and track title from
 * player-service broadcasts. Every broadcast is ignored unless owner.aListPlaying() returns true.
 * A state change sets the buttons, timer and progress for the new PlayerState, then refreshes the
 * list adapter. A position change moves the progress bar and time text, and a text change or error
 * sets the title.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio69921$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Each handler reads and writes this activity's fields directly, so the receiver must be built
	 * with a non-null owner.
	 */
	final Audio69921 owner;
	
	public Audio69921$AudioServiceReceiver(Audio69921 owner) {
		this.owner = owner;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// This method is called when the BroadcastReceiver is receiving an Intent broadcast.
		String action = intent.getAction();
		
		if (owner.aListPlaying()) { 
			// Only handle events while the playlist is playing.
			if ("com.dorterix.apps.broadcast.STATE_CHANGED".equals(action)) {
				// State of player changed.
				String state = intent.getStringExtra("com.dorterix.apps.extra.STATE");
				intent.getIntExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws if the STATE extra is missing or is not an exact PlayerState
				// constant name.
				switch (PlayerState.valueOf(state)) { // New player state?
				case Preparing:
					if (owner.audioService != null) {
						owner.setTrackTitle(owner.audioService.getNowPlayingText());
					}
					owner.updatePlayPauseButtons(true);
					owner.stopProgressTimer();
					if (owner.progressBar != null) {
						owner.progressBar.setProgress(0);
					}
					owner.setCurrentTimeText("0:00");
					break;

				case Playing:
					owner.logTrackState();
					owner.refreshPlaybackUi();
					owner.updatePlayPauseButtons(true);
					owner.stopProgressTimer();
					break;

				case Paused:
					owner.updatePlayPauseButtons(false);
					owner.startProgressTimer();
					break;

				case Stopped:
					owner.resetProgress();
					owner.updatePlayPauseButtons(false);
					owner.stopProgressTimer();
					// The title is cleared only when statusText is set and differs from the
					// no-track string, so that default text stays in place.
					if (!(owner.statusText == null) && !(owner.statusText.equals(owner.getString(R.string.no_track)))) {
						owner.setTrackTitle("");
					}
					break;
				}
				// This runs after every state case, so the list rows redraw with the new state.
				BaseAdapter ba = (BaseAdapter)owner.getListAdapter();
				if (ba != null) {
					ba.notifyDataSetChanged();
				}
			} else if ("com.dorterix.apps.broadcast.POSITION_CHANGED".equals(action)) {
				// Position within track changed.
				
				if (owner.progressBar != null) {
					// A missing extra gives position 0, and the same value drives both the bar and
					// the formatted time.
					int position = intent.getIntExtra("com.dorterix.apps.extra.SEEK_POSITION", 0);
					owner.progressBar.setProgress(position);
					owner.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					owner.logPosition();
				}
			} else if ("com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				owner.logNowPlayingText();
				String s = intent.getStringExtra("com.dorterix.apps.extra.NOW_PLAYING_TEXT");
				
				// Null or empty text becomes the no-track string. Non-empty text is blanked
				// instead when the bound service reports Stopped and statusText is set but is not
				// the default.
				if (s == null || s.length() == 0) {
					// Set default text if playlist does not provide any.
					s = owner.getString(R.string.no_track);
				} else if (owner.audioService != null && owner.audioService.getPlayerState() == PlayerState.Stopped 
						&& !(owner.statusText == null) && !(owner.statusText.equals(owner.getString(R.string.no_track)))) {
					// Clear the title once the player has stopped.
					s = "";
				}
				owner.setTrackTitle(s);
			} else if ("com.dorterix.apps.broadcast.TRACK_CHANGED".equals(action)) {
				// Now-playing track changed.
			} else if ("com.dorterix.apps.broadcast.ERROR".equals(action)) {
				// Playback error occurred.
				String errorMessage = intent.getStringExtra("com.dorterix.apps.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title unchanged.
				if (errorMessage != null) {
					owner.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
