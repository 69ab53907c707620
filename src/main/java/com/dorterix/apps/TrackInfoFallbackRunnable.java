/*
 * Removes dialog 3, clears the pending item and task, and opens dialog 2 showing only the item's
 * title and address. All other fields are blanked and the scroll is reset.
 */
package com.dorterix.apps;

final class TrackInfoFallbackRunnable implements Runnable {

	final Audio69954 audio;
	final AudioItem item;

	TrackInfoFallbackRunnable(Audio69954 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void run() {
		audio.removeDialog(3);
		Audio69954.clearTrackInfoItem(audio);
		Audio69954.clearTrackInfoTask(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getAddress();
		Audio69954.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
