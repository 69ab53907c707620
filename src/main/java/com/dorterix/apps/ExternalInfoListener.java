/*
 * Turns a live stream's statistics into Audio69948's track info fields and opens the info dialog.
 * It removes the loading dialog and clears the pending item. It builds the title and status text
 * from the metadata, or uses the bare title when none came, then clears the task through the
 * activity's static helpers.
 */
package com.dorterix.apps;

/** Shows Audio69948's track info dialog once a live stream's statistics have been read. */
final class ExternalInfoListener implements MetadataListener {

	final Audio69948 activity;
	final AudioItem item;

	ExternalInfoListener(Audio69948 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void onMetadataLoaded(StreamMetadata metadata) {
		activity.removeDialog(Audio69948.DIALOG_GETTING_TRACK_INFO);
		Audio69948.clearTrackInfoItem(activity);
		// Compares by reference with StreamMetadata.empty(), the value ExternalInfoLoader passes
		// when the statistics can't be read.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// The song title goes under the stream's title after a blank line, but only when
				// the server sent one.
				activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else {
				activity.trackInfoTitle = item.getTitle();
			}
			// A nonzero status reads as online, followed by lines for listeners, peak, maximum and
			// bitrate.
			activity.trackInfoShoutcast =
				(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
					: activity.getString(R.string.metadata_status_offline))
				+ newline + activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
				+ newline + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
				+ newline + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
				+ newline + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Streams get no artist, album or year; the description is the stream's address.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getAddress();
		Audio69948.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		Audio69948.clearTrackInfoTask(activity);
		activity.showDialog(Audio69948.DIALOG_TRACK_INFO);
	}
}
