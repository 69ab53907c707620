/*
 * Receives the fetched details for one item. It closes the loading dialog and fills the activity's
 * track-info fields. Artist, album and year come from the result, or are empty when it is null. It
 * then opens the track info dialog.
 */
package com.dorterix.apps;

final class FetchCallback implements TrackInfoListener {

	final Audio69956 audio;
	final AudioItem item;

	FetchCallback(Audio69956 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo trackInfo) {
		audio.removeDialog(Audio69956.DIALOG_GETTING_TRACK_INFO);
		Audio69956.clearTrackInfoItem(audio);
		// The title always comes from the item, not from the fetched info.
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
		// The description shows the item's address.
		audio.trackInfoDescription = item.getAddress();
		Audio69956.resetTrackInfoScroll(audio);
		// The flag is set before `showDialog`.
		audio.showingTrackInfo = true;
		Audio69956.clearTrackInfoTask(audio);
		audio.showDialog(Audio69956.DIALOG_TRACK_INFO);
	}
}
