package com.dorterix.apps;

/**
 * Shows the track info dialog with only the title and address when the metadata can't be read.
 */
final class InfoErrorPost implements Runnable {

	final Audio69936 activity;
	final AudioItem item;

	InfoErrorPost(Audio69936 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		// The same steps as a successful read, but the artist, album, year and statistics stay
		// empty.
		activity.removeDialog(Audio69936.GETTING_INFO_DIALOG);
		Audio69936.clearTrackInfoItem(activity);
		Audio69936.clearTrackInfoTask(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getAddress();
		// The dialog opens scrolled to the top.
		Audio69936.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(Audio69936.TRACK_INFO_DIALOG);
	}
}
