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
		if (activity.isServiceBound()) {
			if ("com.example.apps.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.example.apps.extra.STATE");
				intent.getIntExtra("com.example.apps.extra.PLAYER_TYPE", 0);
				switch (PlayerState.valueOf(state)) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setStatusText(activity.audioService.getNowPlayingText());
					}
					Audio69945.access$3800(activity, true);
					Audio69945.access$5900(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Audio69945.access$5600(activity, "0:00");
					break;
				case Playing:
					Audio69945.access$3200();
					activity.updateTrackInfo();
					Audio69945.access$3800(activity, true);
					Audio69945.access$5900(activity);
					break;
				case Paused:
					Audio69945.access$3800(activity, false);
					Audio69945.access$6400(activity);
					break;
				case Stopped:
					Audio69945.access$6100(activity);
					Audio69945.access$3800(activity, false);
					Audio69945.access$5900(activity);
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setStatusText("");
					}
					break;
				}
				ListAdapter adapter = activity.getListAdapter();
				if (adapter != null) {
					BaseAdapter baseAdapter = (BaseAdapter)adapter;
					baseAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.example.apps.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.example.apps.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					Audio69945.access$5600(activity, Audio69945.access$3000(seekPosition));
				}
				else {
					Audio69945.access$3900();
				}
			}
			else if ("com.example.apps.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio69945.access$4200();
				String statusText = intent.getStringExtra("com.example.apps.extra.NOW_PLAYING_TEXT");
				if (statusText == null || statusText.length() == 0) {
					statusText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						statusText = "";
					}
				}
				activity.setStatusText(statusText);
			}
			else if ("com.example.apps.broadcast.TRACK_CHANGED".equals(action)) {

			}
			else if ("com.example.apps.broadcast.ERROR".equals(action)) {
				String statusText = intent.getStringExtra("com.example.apps.extra.ERROR_MESSAGE");
				if (statusText != null) {
					activity.setStatusText(statusText);
				}
			}
		}
	}
}
