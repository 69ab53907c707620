/*
 * Runs on IntentService's single worker thread, one request at a time. For each intent it creates
 * a media store entry, fills it with the track's bytes and then makes it the default for the
 * requested type. Every intent ends in exactly one broadcast.
 */
package com.dorterix.apps;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification or alarm sound: adds a copy of it (an asset,
 * or a remote file from the download cache where it is there, else from its address) to the
 * media store's shared storage and sets it with RingtoneManager. Broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

	/**
	 * Request keys: the track as a parcelable AudioItem, the assets folder (read only for asset
	 * tracks), and the RingtoneManager type, which defaults to TYPE_RINGTONE.
	 */
	static final String EXTRA_AUDIO_ITEM = "com.dorterix.apps.SetRingtoneService.AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = "com.dorterix.apps.SetRingtoneService.AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = "com.dorterix.apps.SetRingtoneService.RINGTONE_TYPE";
	static final String BROADCAST_RINGTONE_SET = "com.dorterix.apps.SetRingtoneService.RINGTONE_SET";
	static final String BROADCAST_ERROR = "com.dorterix.apps.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		// The name is given to the worker thread.
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		// Starts as the error result, so any path that does not reach the end of the try
		// broadcasts ERROR.
		String result = BROADCAST_ERROR;
		// With no track, or with shared storage not mounted, nothing is done and ERROR is sent.
		if (item != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			try {
				ContentValues values = new ContentValues();
				// The file name is the address's last path segment, e.g. "sounds/bell.mp3" gives
				// "bell.mp3"; the MIME type is always audio/mpeg.
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, Uri.parse(item.getAddress()).getLastPathSegment());
				values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
				// The folder follows the type: TYPE_ALARM goes to Alarms, TYPE_NOTIFICATION to
				// Notifications, and any other value to Ringtones.
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, type == RingtoneManager.TYPE_ALARM
						? Environment.DIRECTORY_ALARMS : type == RingtoneManager.TYPE_NOTIFICATION
						? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
				// One flag is true for each of the three known types; any other type value sets
				// all three false.
				values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
				values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
				values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
				Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				// A null insert result becomes an IOException, so it ends in the same ERROR
				// broadcast.
				if (uri == null) {
					throw new IOException("the media store took no entry for " + item.getAddress());
				}
				// Looked up for every track, but read only for tracks that are not assets.
				File cached = AudioCacheService.getCacheFile(this, item.getAddress());
				// An asset is opened at the folder extra plus "/" plus the address.
				InputStream in = item.isAsset()
						? getAssets().open(intent.getStringExtra(EXTRA_AUDIO_FOLDER) + "/" + item.getAddress())
						: cached.exists() ? new FileInputStream(cached) : new URL(item.getAddress()).openStream();
				OutputStream out = getContentResolver().openOutputStream(uri);
				try {
					Streams.copy(in, out);
				} finally {
					out.close();
				}
				// Set only after the copy finishes, so a failed copy leaves the default sound
				// unchanged.
				RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
				result = BROADCAST_RINGTONE_SET;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The broadcast carries the requested type in both outcomes, so a receiver can tell which
		// sound it concerns.
		sendBroadcast(new Intent(result).putExtra(EXTRA_RINGTONE_TYPE, type));
	}
}
