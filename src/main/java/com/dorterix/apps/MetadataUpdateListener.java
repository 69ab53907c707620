/*
 * Fills the activity's track-info fields from stream metadata once it arrives and opens the
 * track-info dialog. It first removes the progress dialog and clears the pending item. It then
 * builds the title and a multi-line status text and blanks the artist, album and year fields.
 * Finally it resets the scroll position, sets showingTrackInfo, clears the task reference and
 * shows the dialog.
 */
package com.dorterix.apps;

    final class MetadataUpdateListener
        implements MetadataListener
    {

        @Override
        public final void onMetadataLoaded(StreamMetadata streammetadata)
        {
            activity.removeDialog(Audio69962.PROGRESS_DIALOG);
            Audio69962.clearTrackInfoItem(activity);
            // Both null and the shared empty instance (compared by reference) give just the item's
            // title and an empty status text.
            if(streammetadata == null || streammetadata == StreamMetadata.empty())
            {
                activity.trackInfoTitle = item.getTitle();
                activity.trackInfoShoutcast = "";
            } else
            {
                String newLine = System.getProperty("line.separator");
                // A non-empty song title goes after a blank line, as in "Title", separator,
                // separator, "Song"; an empty one leaves the item title alone.
                if(streammetadata.getSongTitle().length() > 0)
                    activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(newLine).append(newLine).append(streammetadata.getSongTitle()).toString();
                else
                    activity.trackInfoTitle = item.getTitle();
                StringBuilder stringbuilder = new StringBuilder();
                String status;
                // Any non-zero status counts as online.
                if(streammetadata.getStatus() != 0)
                    status = activity.getString(R.string.metadata_status_online);
                else
                    status = activity.getString(R.string.metadata_status_offline);
                // Five lines joined by the platform line separator: online state, current and
                // unique listeners, peak listeners, maximum listeners and bitrate, each formatted
                // from a string resource.
                activity.trackInfoShoutcast = stringbuilder.append(status).append(newLine).append(activity.getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
                })).append(newLine).append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getPeakListeners())
                })).append(newLine).append(activity.getString(R.string.metadata_max_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getMaxListeners())
                })).append(newLine).append(activity.getString(R.string.metadata_bitrate, new Object[] {
                    Integer.valueOf(streammetadata.getBitrate())
                })).toString();
            }
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            // The address is shown as the file even for streams.
            activity.trackInfoFile = item.getAddress();
            Audio69962.resetTrackInfoScroll(activity);
            // The flag is set before showDialog, and the dismiss listeners clear it again.
            activity.showingTrackInfo = true;
            Audio69962.clearTrackInfoTask(activity);
            activity.showDialog(Audio69962.TRACK_INFO_DIALOG);
        }

        final Audio69962 activity;
        final AudioItem item;

        MetadataUpdateListener(Audio69962 audio69962, AudioItem audioitem)
        {
            activity = audio69962;
            item = audioitem;
        }
    }
