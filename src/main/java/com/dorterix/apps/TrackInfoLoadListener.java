/*
 * Receives fetched details for one item. It removes dialog 3 and fills the track-info fields, with
 * artist, album and year from the result or empty when it is null. It then opens dialog 2.
 */
package com.dorterix.apps;

final class TrackInfoLoadListener implements TrackInfoListener {

	final Audio69954 audio;
	final AudioItem item;

	TrackInfoLoadListener(Audio69954 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo trackInfo) {
		audio.removeDialog(3);
		Audio69954.clearTrackInfoItem(audio);
		// The title always comes from the item.
		audio.trackInfoTitle = item.getTitle();

		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}

		audio.trackInfoShoutcast = "";
		// The description holds the item's address.
		audio.trackInfoDescription = item.getAddress();
		Audio69954.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		Audio69954.clearTrackInfoTask(audio);
		audio.showDialog(2);
	}
}
