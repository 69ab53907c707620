/*
 * Receives stream metadata for one item and fills the track info dialog from it. The title becomes
 * the item's title, with the current song added when there is one. A multi-line block holds the
 * status and the listener and bitrate figures. Artist, album and year are blanked, and the item's
 * address goes in the description. With null or empty metadata, only the title is kept.
 */
package com.dorterix.apps;

final class RemoteFetchCallback implements MetadataListener {

	final Audio69956 audio;
	final AudioItem item;

	RemoteFetchCallback(Audio69956 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void onMetadataLoaded(StreamMetadata metadata) {
		audio.removeDialog(Audio69956.DIALOG_GETTING_TRACK_INFO);
		Audio69956.clearTrackInfoItem(audio);

		// The metadata is compared by reference to the `StreamMetadata.empty()` value.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			// Lines are joined with the platform's line separator.
			String newline = System.getProperty("line.separator");
			String streamInfoLabel;

			if (metadata.getSongTitle().length() > 0) {
				// Example: title "Radio X" and song "Song" give "Radio X", a blank line, then
				// "Song".
				streamInfoLabel = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				streamInfoLabel = item.getTitle();
			}

			audio.trackInfoTitle = streamInfoLabel;

			// `streamInfoLabel` is reused here: any non-zero status reads as online and zero as
			// offline.
			if ((metadata.getStatus() != 0)) {
				streamInfoLabel = audio.getString(R.string.metadata_status_online);
			} else {
				streamInfoLabel = audio.getString(R.string.metadata_status_offline);
			}

			// Five lines in order: status, current with unique listeners, peak, max and bitrate.
			audio.trackInfoShoutcast =
				streamInfoLabel + newline
				+ audio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), 
					Integer.valueOf(metadata.getUniqueListeners()))
				+ newline + audio.getString(R.string.metadata_peak_listeners, 
					Integer.valueOf(metadata.getPeakListeners()))
				+ newline + audio.getString(R.string.metadata_max_listeners, 
					Integer.valueOf(metadata.getMaxListeners()))
				+ newline + audio.getString(R.string.metadata_bitrate, 
					Integer.valueOf(metadata.getBitrate()));
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}

		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getAddress();
		Audio69956.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		Audio69956.clearTrackInfoTask(audio);
		audio.showDialog(Audio69956.DIALOG_TRACK_INFO);
	}
}
