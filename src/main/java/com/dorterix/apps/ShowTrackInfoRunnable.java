package com.dorterix.apps;

/**
 * Runnable that shows the TrackInfo dialog on the UI thread,
 * with only the title and path filled in.
 */
final class ShowTrackInfoRunnable implements Runnable {
    final Audio69911 audio;
    final AudioItem item;

    ShowTrackInfoRunnable(Audio69911 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // The progress dialog, pending item and task are all cleared before the fields are filled.
        audio.removeDialog(Audio69911.PROGRESS_DIALOG);
        Audio69911.clearTrackInfoItem(audio);
        Audio69911.clearTrackInfoTask(audio);

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        // On this class the address goes into trackInfoDescription; all other fields except the
        // title are blanked.
        audio.trackInfoDescription = item.getAddress();

        Audio69911.resetTrackInfoScroll(audio);

        // The flag is raised before showDialog, as on the other track info paths.
        audio.showingTrackInfo = true;
        audio.showDialog(Audio69911.TRACK_INFO_DIALOG);
    }
}
