/*
 * Takes tag data for a local file and shows it in Audio69911's track info dialog after removing
 * the progress dialog and the pending item. Title comes from the item, its address goes into
 * trackInfoDescription, and artist, album and year come from the loaded info. The scroll is reset
 * and the task reference cleared before the dialog opens.
 */
package com.dorterix.apps;

/**
 * Callback for track info loaded from a local file.
 * Updates UI fields and shows the TrackInfo dialog.
 */
final class TrackInfoResultCallback implements TrackInfoListener {
    final Audio69911 audio;
    final AudioItem item;

    TrackInfoResultCallback(Audio69911 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(Audio69911.PROGRESS_DIALOG);
        Audio69911.clearTrackInfoItem(audio);

        audio.trackInfoTitle = item.getTitle();

        // A null info still opens the dialog, with empty tag fields rather than an error.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        // Cleared so listener figures from an earlier stream do not show for a file.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getAddress();

        Audio69911.resetTrackInfoScroll(audio);

        audio.showingTrackInfo = true;
        Audio69911.clearTrackInfoTask(audio);
        audio.showDialog(Audio69911.TRACK_INFO_DIALOG);
    }
}
