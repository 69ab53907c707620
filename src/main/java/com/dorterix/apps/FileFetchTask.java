/*
 * Reads a track's metadata off the main thread with MediaMetadataRetriever and builds a TrackInfo
 * through TrackMetadataBuilder. The listener receives it on the main thread unless the task was
 * cancelled first.
 */
package com.dorterix.apps;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/** Reads the metadata of a remote file (its URL) or of a cached one (its path) in the background and passes it to the listener. */
final class FileFetchTask extends AsyncTask<String, Void, TrackInfo> implements MetadataTask {

	private TrackInfoListener listener;

	FileFetchTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected final TrackInfo doInBackground(String... params) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			String address = params[0];
			// http and https addresses use the overload that takes request headers (here none);
			// any other string is opened as a file path.
			if (address.startsWith("http://") || address.startsWith("https://")) {
				retriever.setDataSource(address, new HashMap<String, String>());
			} else {
				retriever.setDataSource(address);
			}
			// When no artist is tagged, the album artist is used instead.
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			return new TrackMetadataBuilder()
					.title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.artist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.build();
		} catch (RuntimeException e) {
			// An unreadable or unsupported source throws a RuntimeException from setDataSource or
			// extraction; the listener then gets TrackInfo.empty() rather than null.
			return TrackInfo.empty();
		} finally {
			try {
				// Runs on both paths, freeing the retriever; a failure to release is only logged.
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected final void onCancelled() {
		// Dropping the listener makes sure a cancelled task never calls back.
		listener = null;
	}

	@Override
	protected final void onPostExecute(TrackInfo info) {
		if (!isCancelled() && listener != null) {
			listener.onTrackInfo(info);
		}
	}
}
