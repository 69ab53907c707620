/*
 * Opens Audio69913's track info dialog without loaded tags. It drops the progress dialog, clears
 * the pending item and task, fills only the title and address, blanks the other fields and resets
 * the scroll.
 */
package com.dorterix.apps;

/**
 * Runnable that shows the TrackInfo dialog with only the title and path filled in.
 */
final class ShowTrackInfoDirectRunnable implements Runnable {
    final Audio69913 audio;
    final AudioItem item;

    ShowTrackInfoDirectRunnable(Audio69913 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(Audio69913.PROGRESS_DIALOG);
        Audio69913.clearTrackInfoItem(audio);
        Audio69913.clearTrackInfoTask(audio);

        audio.trackInfoTitle = item.getTitle();
        // Blanked so values left by a previously shown track do not carry over.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoFile = item.getAddress();

        Audio69913.resetTrackInfoScroll(audio);

        audio.showingTrackInfo = true;
        audio.showDialog(Audio69913.TRACK_INFO_DIALOG);
    }
}
