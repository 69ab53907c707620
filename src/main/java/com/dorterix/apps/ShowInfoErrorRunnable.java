package com.dorterix.apps;

/** Shows the track info dialog with only the title and address, when the track's metadata can't be read. */
final class ShowInfoErrorRunnable implements Runnable {

	final Audio69945 activity;
	final AudioItem item;

	ShowInfoErrorRunnable(Audio69945 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void run() {
		// The load ends here: its dialog, pending item and task are cleared before the info dialog
		// opens.
		activity.removeDialog(Audio69945.TRACK_INFO_LOAD_DIALOG_ID);
		activity.pendingTrackInfoItem = null;
		activity.infoTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		// The address takes the description's place, and the other fields are empty instead of
		// left from an earlier track.
		activity.trackInfoDescription = item.getAddress();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(Audio69945.TRACK_INFO_DIALOG_ID);
	}
}
