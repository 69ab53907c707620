/*
 * Receives stream metadata for an item and shows it in the track info dialog of an Audio69951
 * screen. It removes dialog 3, builds the title and a five-line status block from the metadata,
 * blanks the artist, album and year, sets the address as description, resets the scroll, clears
 * the info task and shows dialog 2. Missing metadata leaves only the item title and address.
 */
package com.dorterix.apps;

final class StreamMetadataCallbackV2 implements MetadataListener
{
       final Audio69951 activity;
       final AudioItem item;
       
       StreamMetadataCallbackV2(Audio69951 audio69951activity, AudioItem audioitem)
       {
             activity = audio69951activity;
             item = audioitem;
       }

       @Override
       public final void onMetadataLoaded(StreamMetadata streammetadata)
       {
             activity.removeDialog(3);
             Audio69951.clearTrackInfoItem(activity);
             // Null and the StreamMetadata.empty() instance both count as no data; the check
             // compares by identity.
             if(streammetadata != null && streammetadata != StreamMetadata.empty())
             {
                 String newline = System.getProperty("line.separator");
                 // Example: item title "A" with song title "B" gives "A", two line separators,
                 // then "B"; an empty song title leaves just "A".
                 if(streammetadata.getSongTitle().length() > 0)
                    activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(newline).append(newline).append(streammetadata.getSongTitle()).toString();
                 else
                    activity.trackInfoTitle = item.getTitle();
                 String status;
                 // Any nonzero status selects the online text, zero the offline text.
                 if(streammetadata.getStatus() != 0)
                     status = activity.getString(R.string.metadata_status_online);
                 else
                     status = activity.getString(R.string.metadata_status_offline);
                 // Five lines joined by the system line separator: status, current and unique
                 // listeners, peak, maximum, bitrate; the string resources supply the layout of
                 // each.
                 activity.trackInfoShoutcast = (new StringBuilder())
                               .append(status).append(newline)
                               .append(activity.getString(R.string.metadata_current_listeners, new Object[] {
                                       Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
                               }))
                                 .append(newline)
                                 .append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
                                         Integer.valueOf(streammetadata.getPeakListeners())
                                 }))
                                 .append(newline)
                                 .append(activity.getString(R.string.metadata_max_listeners, new Object[] {
                                         Integer.valueOf(streammetadata.getMaxListeners())
                                 }))
                                 .append(newline)
                                 .append(activity.getString(R.string.metadata_bitrate, new Object[] {
                                         Integer.valueOf(streammetadata.getBitrate())
                                 })).toString();
             } else
             {
                 // No status block is shown without metadata.
                 activity.trackInfoTitle = item.getTitle();
                 activity.trackInfoShoutcast = "";
             }
             activity.trackInfoArtist = "";
             activity.trackInfoAlbum = "";
             activity.trackInfoYear = "";
             activity.trackInfoDescription = item.getAddress();
             Audio69951.resetTrackInfoScroll(activity);
             activity.showingTrackInfo = true;
             // The info task is cleared before dialog 2 is shown.
             Audio69951.clearTrackInfoTask(activity);
             activity.showDialog(2);
       }
}
