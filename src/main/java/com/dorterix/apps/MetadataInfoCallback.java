/*
 * Receives stream metadata for an internet item, fills Audio69913's track info fields and opens
 * the track info dialog. It first drops the progress dialog and the pending item. It then builds
 * the title and a listener summary, blanks the file tag fields and resets the scroll.
 */
package com.dorterix.apps;

/**
 * Callback for stream metadata loaded from an internet stream.
 * Updates UI fields and shows the TrackInfo dialog.
 */
final class MetadataInfoCallback implements MetadataListener {
    final Audio69913 audio;
    final AudioItem item;

    MetadataInfoCallback(Audio69913 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        audio.removeDialog(Audio69913.PROGRESS_DIALOG);
        Audio69913.clearTrackInfoItem(audio);

        // Metadata equal to the empty instance is handled like null: only the title is shown and
        // there is no listener summary.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSep = System.getProperty("line.separator");

            // Example: item title A with song title B gives A, a blank line, then B; an empty song
            // title leaves just A.
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + lineSep + lineSep
                    + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }

            // Any nonzero status reads as online.
            String statusStr = metadata.getStatus() != 0
                ? audio.getString(R.string.metadata_status_online)
                : audio.getString(R.string.metadata_status_offline);

            audio.trackInfoShoutcast = statusStr + lineSep
                + audio.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())
                + lineSep
                + audio.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())
                + lineSep
                + audio.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())
                + lineSep
                + audio.getString(R.string.metadata_bitrate,
                    metadata.getBitrate());
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }

        // Streams carry no file tags, so these are blanked to keep values from an earlier track
        // from showing.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoFile = item.getAddress();

        Audio69913.resetTrackInfoScroll(audio);

        audio.showingTrackInfo = true;
        Audio69913.clearTrackInfoTask(audio);
        audio.showDialog(Audio69913.TRACK_INFO_DIALOG);
    }
}
