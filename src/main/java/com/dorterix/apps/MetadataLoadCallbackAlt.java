/*
 * Presents stream metadata for one item in the Audio69936 track info dialog. The loading dialog is
 * removed and the pending item cleared first. The title and status text are then built from the
 * metadata, the remaining fields blanked, and the dialog shown. When no usable metadata came back,
 * the title is the item's own title and the status text is empty.
 */
package com.dorterix.apps;

final class MetadataLoadCallbackAlt implements MetadataListener {

    final AudioItem item;

    public final void onMetadataLoaded(StreamMetadata metadata)
    {
        activity.removeDialog(Audio69936.GETTING_INFO_DIALOG);
        Audio69936.clearTrackInfoItem(activity);
        // Identity comparison against the shared empty instance, so only that exact object or null
        // takes the fallback path.
        if(metadata == null || metadata == StreamMetadata.empty())
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else
        {
            String newLine = System.getProperty("line.separator");
            // Example: "City Radio" with song title "Intro" becomes "City Radio", a blank line,
            // then "Intro". With no song title, the title stays "City Radio".
            if(metadata.getSongTitle().length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(newLine).append(newLine).append(metadata.getSongTitle()).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            // Builds five lines separated by the platform line separator: online or offline (a
            // nonzero status reads as online), current and unique listeners, peak listeners,
            // maximum listeners, and bitrate, each via its format resource.
            activity.trackInfoShoutcast = (new StringBuilder()).append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)).append(newLine).append(activity.getString(R.string.metadata_current_listeners, new Object[] {
                    new Integer(metadata.getCurrentListeners()), new Integer(metadata.getUniqueListeners())
            })).append(newLine).append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
                    new Integer(metadata.getPeakListeners())
            })).append(newLine).append(activity.getString(R.string.metadata_max_listeners, new Object[] {
                    new Integer(metadata.getMaxListeners())
            })).append(newLine).append(activity.getString(R.string.metadata_bitrate, new Object[] {
                    new Integer(metadata.getBitrate())
            })).toString();
        }
        // Stream metadata carries no artist, album or year, so these stay empty.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getAddress();
        Audio69936.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        // The task is released only after all fields are written, immediately before the dialog is
        // shown.
        Audio69936.clearTrackInfoTask(activity);
        activity.showDialog(Audio69936.TRACK_INFO_DIALOG);
    }

    MetadataLoadCallbackAlt(Audio69936 audio, AudioItem item)
    {
        activity = audio;
        this.item = item;
    }

    final Audio69936 activity;

}
