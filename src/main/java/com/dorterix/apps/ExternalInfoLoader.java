package com.dorterix.apps;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a live stream's SHOUTcast server for its statistics in the background: the page /7.html
 * of the stream's host, whose body is "current,status,peak,max,unique,bitrate,songtitle".
 * Passes them to the listener, or StreamMetadata.empty() when the server gives none.
 */
final class ExternalInfoLoader extends AsyncTask<String, Void, StreamMetadata> implements MetadataTask {

	private MetadataListener listener;

	ExternalInfoLoader(MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected final StreamMetadata doInBackground(String... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(new URL(params[0]), "/7.html").openConnection();
			// SHOUTcast servers send the stream itself to clients that aren't browsers.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			String body;
			try {
				body = Streams.readText(connection.getInputStream());
			} finally {
				connection.disconnect();
			}
			// Tags are stripped; the limit of 7 keeps commas inside the song title:
			// "5,1,9,100,4,128,A, B" gives the title "A, B".
			String[] fields = body.replaceAll("<[^>]*>", "").trim().split(",", 7);
			return new StreamMetadata(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]),
					Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]),
					Integer.parseInt(fields[5]), fields[6]);
		} catch (IOException | RuntimeException e) {
			return StreamMetadata.empty();
		}
	}

	@Override
	protected final void onCancelled() {
		// After a cancel the result reaches no listener.
		listener = null;
	}

	@Override
	protected final void onPostExecute(StreamMetadata metadata) {
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded(metadata);
		}
	}
}
