package com.dorterix.apps;

final class FetchErrorRunnable implements Runnable {

	final Audio69956 audio;
	final AudioItem item;

	FetchErrorRunnable(Audio69956 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void run() {
		audio.removeDialog(3);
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
		audio.showDialog(2);
	}
}
