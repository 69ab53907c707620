/*
 * Receives track info for one item and presents it in Audio69921. It removes the loading dialog,
 * fills the track info fields from the result and the item, and shows the track info dialog.
 */
package com.dorterix.apps;

    final class MetadataFetchCallback implements TrackInfoListener {
	    final AudioItem item;
	    MetadataFetchCallback(Audio69921 audio, AudioItem item)
	    {
	        activity = audio;
	        this.item = item;
	    }

	    public final void onTrackInfo(TrackInfo trackinfo)
	    {
	        activity.removeDialog(Audio69921.DIALOG_GETTING_TRACK_INFO);
	        Audio69921.clearTrackInfoItem(activity);
	        activity.trackInfoTitle = item.getTitle();
	        // A null result still opens the dialog, with the item's title and address and empty
	        // artist, album and year.
	        if(trackinfo != null)
	        {
	            activity.trackInfoArtist = trackinfo.getArtist();
	            activity.trackInfoAlbum = trackinfo.getAlbum();
	            activity.trackInfoYear = trackinfo.getYear();
	        } else
	        {
	            activity.trackInfoArtist = "";
	            activity.trackInfoAlbum = "";
	            activity.trackInfoYear = "";
	        }
	        // No stream status block is shown for this kind of lookup.
	        activity.trackInfoShoutcast = "";
	        activity.trackInfoDescription = item.getAddress();
	        Audio69921.resetTrackInfoScroll(activity);
	        activity.showingTrackInfo = true;
	        // The task is cleared only after the fields are filled, right before showDialog reads
	        // them.
	        Audio69921.clearTrackInfoTask(activity);
	        activity.showDialog(Audio69921.DIALOG_TRACK_INFO);
	    }

	    final Audio69921 activity;

	}
