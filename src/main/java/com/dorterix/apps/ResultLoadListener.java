/*
 * Receives the result of a track-info lookup: it removes the progress dialog, copies the title,
 * artist, album and year into the activity's fields and opens the track-info dialog. A null result
 * keeps the item's title and leaves the other three blank. The stream status text is always blank
 * here.
 */
package com.dorterix.apps;

    final class ResultLoadListener
        implements TrackInfoListener
    {

        @Override
        public final void onTrackInfo(TrackInfo trackinfo)
        {
            activity.removeDialog(Audio69962.PROGRESS_DIALOG);
            Audio69962.clearTrackInfoItem(activity);
            activity.trackInfoTitle = item.getTitle();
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
            activity.trackInfoShoutcast = "";
            activity.trackInfoFile = item.getAddress();
            Audio69962.resetTrackInfoScroll(activity);
            activity.showingTrackInfo = true;
            // The task reference is cleared before the dialog opens, so a later cancel finds no
            // task to stop.
            Audio69962.clearTrackInfoTask(activity);
            activity.showDialog(Audio69962.TRACK_INFO_DIALOG);
        }

        final Audio69962 activity;
        final AudioItem item;

        ResultLoadListener(Audio69962 audio69962, AudioItem audioitem)
        {
            activity = audio69962;
            item = audioitem;
        }
    }
