/*
 * Fills the Audio69911 track-info fields from stream metadata and then shows the track info
 * dialog. When no metadata came back, it falls back to the item's title and a blank status text.
 */
package com.dorterix.apps;

/**
 * Shows the track info dialog once the stream metadata of an audio item has been retrieved.
 */
final class AudioInfoCallback implements MetadataListener {

  final AudioItem audioItem;
  final Audio69911 audio;

  AudioInfoCallback(final Audio69911 audio, final AudioItem audioItem) {
    this.audio = audio;
    this.audioItem = audioItem;
  }

  @Override
  public final void onMetadataLoaded(final StreamMetadata metadata) {
    audio.removeDialog(Audio69911.PROGRESS_DIALOG);

    Audio69911.clearTrackInfoItem(audio);

    // != compares references, so only null or the exact object that StreamMetadata.empty() returns
    // counts as missing metadata.
    if (metadata != null && metadata != StreamMetadata.empty()) {
      final String newline = System.getProperty("line.separator");

      if (metadata.getSongTitle().length() > 0) {
        // For example, item "Station" and song "Song" give "Station", a blank line, then "Song".
        audio.trackInfoTitle = audioItem.getTitle() + newline + newline + metadata.getSongTitle();
      } else {
        audio.trackInfoTitle = audioItem.getTitle();
      }

      // Any non-zero status counts as online. The lines after it give listener counts, peak,
      // maximum and bitrate, one per line.
      audio.trackInfoShoutcast =
          (metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) :
              audio.getString(R.string.metadata_status_offline))
          + newline
          + audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
          metadata.getUniqueListeners())
          + newline
          + audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newline
          + audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline
          + audio.getString(R.string.metadata_bitrate, metadata.getBitrate());

    } else {
      audio.trackInfoTitle = audioItem.getTitle();
      audio.trackInfoShoutcast = "";
    }

    // Artist, album and year are always blanked here, and the description shows the item's address
    // instead.
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";

    audio.trackInfoDescription = audioItem.getAddress();

    Audio69911.resetTrackInfoScroll(audio);

    audio.showingTrackInfo = true;

    Audio69911.clearTrackInfoTask(audio);

    audio.showDialog(Audio69911.TRACK_INFO_DIALOG);
  }

}
