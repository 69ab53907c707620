/*
 * Fills Audio69948's track info fields from a file's TrackInfo and opens the info dialog, after
 * removing the loading dialog and clearing the pending item.
 */
package com.dorterix.apps;

/** Shows Audio69948's track info dialog once the metadata of an asset or remote file has been read. */
final class FileInfoListener implements TrackInfoListener {

	final Audio69948 activity;
	final AudioItem item;

	FileInfoListener(Audio69948 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(Audio69948.DIALOG_GETTING_TRACK_INFO);
		Audio69948.clearTrackInfoItem(activity);
		activity.trackInfoTitle = item.getTitle();
		// A null info leaves artist, album and year empty, and the title still comes from the
		// item.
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
		// Files have no stream statistics.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getAddress();
		Audio69948.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		Audio69948.clearTrackInfoTask(activity);
		activity.showDialog(Audio69948.DIALOG_TRACK_INFO);
	}
}
