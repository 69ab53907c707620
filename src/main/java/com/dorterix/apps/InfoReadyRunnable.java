/*
 * Closes the Audio69921 loading dialog and opens the track info dialog for an item without any
 * looked-up metadata. The title and address come from the item, and every other field is blanked.
 */
package com.dorterix.apps;

final class InfoReadyRunnable implements Runnable{

    final Audio69921 activity;
    final AudioItem item;

    public final void run()
    {
        // The pending item and task are cleared, and the scroll position reset, before showDialog,
        // so the dialog opens on these new fields rather than the previous ones.
        activity.removeDialog(Audio69921.DIALOG_GETTING_TRACK_INFO);
        Audio69921.clearTrackInfoItem(activity);
        Audio69921.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getAddress();
        Audio69921.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(Audio69921.DIALOG_TRACK_INFO);
    }

    InfoReadyRunnable(Audio69921 audio, AudioItem item)
    {
        activity = audio;
        this.item = item;
    }



}
