/*
 * A receiver bound to one Audio69956 instance that turns audio-service broadcasts into screen
 * updates. It ignores everything while player.isPlaybackActive() is false. It dispatches on
 * literal action strings: state changes set the play/pause controls, the seek bar, time blinking
 * and the title, then refresh the list adapter. Position changes move the seek bar and time text,
 * now-playing text changes set the title, and errors show their message as the title.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio69956$AudioServiceReceiver extends BroadcastReceiver {
	final Audio69956 player;
	
	public Audio69956$AudioServiceReceiver(Audio69956 player) {
		super();
		this.player = player;
	}
	
	@Override
	public void onReceive(Context context, 
                	      Intent intent) {
        String intentAction = intent.getAction();
        // Every action is dropped while playback is not active.
        if (player.isPlaybackActive()) {
        	BaseAdapter adapter;
            if ("com.dorterix.apps.broadcast.STATE_CHANGED"
            		.equals(intentAction)) {
            	String state =
            			intent.getStringExtra("com.dorterix.apps.extra.STATE");
            	intent.getIntExtra("com.dorterix.apps.extra.PLAYER_TYPE", 0);
            	// The STATE extra must be the name of a PlayerState constant; a null or unknown
            	// value makes valueOf throw.
            	switch (PlayerState.valueOf(state)) {
            		// Preparing resets progress to zero and shows 0:00.
            		case Preparing:
            			if (player.audioService != null) {
            				player.setTrackTitle(player.audioService.getNowPlayingText());
            			}
            			player.updatePlayPauseVisibility(true);
            			player.startTimeBlink();
            			if (player.seekBar != null) {
            				player.seekBar.setProgress(0);
            			}
            			player.setCurrentTime("0:00");
            			break;
            		// The title is cleared only when statusText is non-null and does not equal the
            		// no_track string.
            		case Stopped:
            			player.resetSeekBar();
            			player.updatePlayPauseVisibility(false);
            			player.startTimeBlink();
            			if (player.statusText != null) {
            				if (!player.statusText.equals(player.getString(R.string.no_track))) {
            					player.setTrackTitle("");
            				}
            			}
            			break;
            		case Playing:
            			Audio69956.logTrackState();
            			player.updateSeekBar();
            			player.updatePlayPauseVisibility(true);
            			player.startTimeBlink();
            			break;
            		case Paused:
            			player.updatePlayPauseVisibility(false);
            			player.stopTimeBlink();
            			break;
            		default:
            			break;
            	}
            	// Runs after every state change so the list rows can reflect the new state.
            	adapter = (BaseAdapter)player.getListAdapter();
            	if (adapter != null) {
            		adapter.notifyDataSetChanged();
            	}
            } else if ("com.dorterix.apps.broadcast.POSITION_CHANGED"
            		  .equals(intentAction)) {
            	// With no seek bar, the position is only logged.
            	if (player.seekBar != null) {
                	int seekPosition =
                			intent.getIntExtra("com.dorterix.apps.extra.SEEK_POSITION", 0);
                	if (player.seekBar != null) {
                		player.seekBar.setProgress(seekPosition);
                		player.setCurrentTime(Audio69956.formatTimeValue(seekPosition));
                	}
            	} else {
            		Audio69956.logPosition();
            	}
            } else if ("com.dorterix.apps.broadcast.NOW_PLAYING_TEXT_CHANGED"
            		  .equals(intentAction)) {
            	Audio69956.logNowPlayingText();
            	String nowPlaying =
            			intent.getStringExtra("com.dorterix.apps.extra.NOW_PLAYING_TEXT");
            	// Null or empty text falls back to the no_track string. When the service is
            	// stopped, the title is blanked unless statusText equals no_track.
            	if ((nowPlaying == null) || 
            		(nowPlaying.length() == 0)) {
            		nowPlaying = player.getString(R.string.no_track);
            	}else if((player.audioService != null) &&
                     (player.audioService.getPlayerState() == PlayerState.Stopped) &&
                     (player.statusText != null)) {
                 if (!player.statusText.equals(player.getString(R.string.no_track))) {
                	 nowPlaying = "";
                 }
            	}
            	player.setTrackTitle(nowPlaying);
            } else if ("com.dorterix.apps.broadcast.TRACK_CHANGED"
            		   .equals(intentAction)) {
            	// Track changes need no handling here.
            } else if ("com.dorterix.apps.broadcast.ERROR"
            		   .equals(intentAction)) {
            	String errorMessage =
            			intent
            			.getStringExtra("com.dorterix.apps.extra.ERROR_MESSAGE");
            	// A broadcast without a message leaves the title as it is.
            	if (errorMessage != null) {
            		player.setTrackTitle(errorMessage);
            	}
            }
        }
	}
}
