/*
 * Opens the track info dialog with no fetched details. It closes the loading dialog and clears the
 * pending item and task. It keeps only the item's title and address and blanks every other field.
 */
package com.dorterix.apps;

final class FetchErrorRunnable implements Runnable {

	final Audio69956 audio;
	final AudioItem item;

	FetchErrorRunnable(Audio69956 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void run() {
		audio.removeDialog(Audio69956.DIALOG_GETTING_TRACK_INFO);
		Audio69956.clearTrackInfoItem(audio);
		Audio69956.clearTrackInfoTask(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getAddress();
		Audio69956.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(Audio69956.DIALOG_TRACK_INFO);
	}
}
