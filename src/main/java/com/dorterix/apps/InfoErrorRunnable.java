package com.dorterix.apps;

/** Shows Audio69948's track info dialog with only the title and address, when the track's metadata can't be read. */
final class InfoErrorRunnable implements Runnable {

	final Audio69948 activity;
	final AudioItem item;

	InfoErrorRunnable(Audio69948 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void run() {
		// Same steps as a successful read, with every metadata field left empty.
		activity.removeDialog(Audio69948.DIALOG_GETTING_TRACK_INFO);
		Audio69948.clearTrackInfoItem(activity);
		Audio69948.clearTrackInfoTask(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getAddress();
		// The dialog opens scrolled to the top.
		Audio69948.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(Audio69948.DIALOG_TRACK_INFO);
	}
}
