/*
 * Forwards player-service broadcasts to the activity it was built with, updating the now-playing
 * text, play/pause button, progress timer, seek bar and list. Nothing happens unless
 * activity.serviceBound is true, so broadcasts arriving before binding or after unbinding are
 * dropped. A state change arrives as a PlayerState name and selects one of four UI updates, after
 * which the list adapter is refreshed.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio69951$AudioServiceReceiver extends BroadcastReceiver {
    
	final Audio69951 activity;

	public Audio69951$AudioServiceReceiver(final Audio69951 activity) {		
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {	
		final String action = intent.getAction();	
		if (activity.serviceBound) {
			if ("com.dorterix.apps.broadcast.STATE_CHANGED".equals(action)) {
				final String stateExtra = intent.getStringExtra(
						"com.dorterix.apps.extra.STATE");
				intent.getIntExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold a valid constant name; a missing extra gives null, and
				// valueOf throws NullPointerException on null.
				PlayerState playerState = PlayerState.valueOf(stateExtra);
				switch (playerState) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setNowPlayingText(
								activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButton(true);
					activity.startProgressTimer();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
	
					break; 
				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButton(false);
					activity.startProgressTimer();
					// Clears the label only when it differs from the no-track string, so that
					// placeholder stays visible after stopping.
					if (activity.statusText != null && 
							!activity.statusText.equals(activity.getString(
									R.string.no_track))) {
						activity.setNowPlayingText("");
					}
					break;
				case Playing:
					Audio69951.logTrackState();
					activity.updatePlayerControls();
					activity.updatePlayPauseButton(true);
					activity.startProgressTimer();
					break;
				case Paused:
					activity.updatePlayPauseButton(false);
					activity.stopProgressTimer();
					break;
				}
				
				// Runs after every state change, whichever case matched, so list rows redraw.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.dorterix.apps.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing extra gives 0, moving the seek bar and time display back to the
					// start.
					final int newPos = intent.getIntExtra(
							"com.dorterix.apps.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(newPos);
					activity.setCurrentTime(TimeFormatter.format(newPos));
				} else {
					Audio69951.logPosition();
				}
			} else if ("com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio69951.logNowPlayingText();
				String text = intent.getStringExtra(
						"com.dorterix.apps.extra.NOW_PLAYING_TEXT");
				// Empty or missing text shows the no-track string; otherwise, if the player is
				// Stopped and the label is not already that string, the text is blanked, the same
				// rule as the Stopped case above.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null &&
						activity.audioService.getPlayerState() == PlayerState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals(activity.getString(
								R.string.no_track))) {
					text = "";
				}
				activity.setNowPlayingText(text);
			} else if ("com.dorterix.apps.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.dorterix.apps.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra(
						"com.dorterix.apps.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setNowPlayingText(message);
				}
			}
		}
	}
	
}
