/*
 * Fills Audio69936's track info fields from a loader's result, clears its pending item and task,
 * then shows the track info dialog. Title and address always come from the AudioItem; only artist,
 * album and year come from the TrackInfo.
 */
package com.dorterix.apps;

/**
 * Shows the track info dialog once the metadata of an asset or remote file has been read.
 */
final class TrackInfoLoadCallback2 implements TrackInfoListener {

	final Audio69936 activity;
	final AudioItem item;

	TrackInfoLoadCallback2(Audio69936 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(Audio69936.GETTING_INFO_DIALOG);
		Audio69936.clearTrackInfoItem(activity);
		activity.trackInfoTitle = item.getTitle();
		// A null result still shows the dialog, with blank artist, album and year.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// The SHOUTcast field is always left blank on this path.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getAddress();
		Audio69936.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		Audio69936.clearTrackInfoTask(activity);
		activity.showDialog(Audio69936.TRACK_INFO_DIALOG);
	}
}
