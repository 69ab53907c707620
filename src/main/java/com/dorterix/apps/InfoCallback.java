/*
 * Fills Audio69945's track info fields from a file's TrackInfo and opens the info dialog, after
 * removing the loading dialog and clearing the pending item and infoTask.
 */
package com.dorterix.apps;

/** Shows the track info dialog once the metadata of an asset or remote file has been read. */
final class InfoCallback implements TrackInfoListener {

	final Audio69945 activity;
	final AudioItem item;

	InfoCallback(Audio69945 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(Audio69945.TRACK_INFO_LOAD_DIALOG_ID);
		activity.pendingTrackInfoItem = null;
		activity.trackInfoTitle = item.getTitle();
		// A null info gives empty artist, album and year; the title always comes from the item.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Files have no stream statistics; the description is the file's address.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getAddress();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.infoTask = null;
		activity.showDialog(Audio69945.TRACK_INFO_DIALOG_ID);
	}
}
