package com.dorterix.apps;

final class InfoReadyRunnable implements Runnable{

    final Audio69921 activity;
    final AudioItem item;

    public final void run()
    {
        activity.removeDialog(3);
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
        activity.showDialog(2);
    }

    InfoReadyRunnable(Audio69921 audio, AudioItem param)
    {
        activity = audio;
        item = param;
    }



}
