/*
 * Opens the track-info dialog using only what the item itself provides, its title and address, and
 * leaves artist, album, year and status blank. Before that it removes the progress dialog and
 * clears the pending item and task. It touches dialogs, so it must run on the main thread.
 */
package com.dorterix.apps;

    final class ShowInfoRunnable
        implements Runnable
    {

        @Override
        public final void run()
        {
            activity.removeDialog(Audio69962.PROGRESS_DIALOG);
            Audio69962.clearTrackInfoItem(activity);
            Audio69962.clearTrackInfoTask(activity);
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            activity.trackInfoShoutcast = "";
            activity.trackInfoFile = item.getAddress();
            Audio69962.resetTrackInfoScroll(activity);
            activity.showingTrackInfo = true;
            activity.showDialog(Audio69962.TRACK_INFO_DIALOG);
        }

        final Audio69962 activity;
        final AudioItem item;

        ShowInfoRunnable(Audio69962 audio69962, AudioItem audioitem)
        {
            activity = audio69962;
            item = audioitem;
        }
    }
