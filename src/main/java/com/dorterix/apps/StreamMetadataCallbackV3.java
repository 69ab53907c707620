/*
 * Turns stream metadata for an item into the track info dialog of an Audio69954 screen. It removes
 * dialog 3 and clears the info item first, fills the title and a status block from the metadata,
 * blanks artist, album and year, uses the item address as description, resets the scroll, clears
 * the info task and shows dialog 2. Without metadata only the title and address are filled.
 */
package com.dorterix.apps;

final class StreamMetadataCallbackV3 implements MetadataListener
{
          final Audio69954 activity;
          final AudioItem item;
          
          StreamMetadataCallbackV3(Audio69954 audio69954activity, AudioItem audioitem)
          {
              activity = audio69954activity;
              item = audioitem;
          }

          @Override
          public final void onMetadataLoaded(StreamMetadata streammetadata)
          {
              activity.removeDialog(3);
              Audio69954.clearTrackInfoItem(activity);
              // Null and the StreamMetadata.empty() instance, compared by reference, both take the
              // no-data branch.
              if(streammetadata != null && streammetadata != StreamMetadata.empty())
              {
                  String s = System.getProperty("line.separator");
                  // Example: item title "A" and song title "B" give "A", a blank line and "B";
                  // with an empty song title the field is just "A".
                  if(streammetadata.getSongTitle().length() > 0)
                     activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).
                                                                             append(s).append(s).append(streammetadata.getSongTitle()).toString();
                  else
                     activity.trackInfoTitle = item.getTitle();
                  String status;
                  // A status of zero reads as offline, any other value as online.
                  if(streammetadata.getStatus() != 0)
                     status = activity.getString(R.string.metadata_status_online);
                  else
                     status = activity.getString(R.string.metadata_status_offline);
                  // Builds five lines separated by the system line separator: status, current with
                  // unique listeners, peak, maximum and bitrate, each worded by its string
                  // resource.
                  activity.trackInfoShoutcast = (new StringBuilder())
                                .append(status)
                                .append(s)
                                .append(activity.getString(R.string.metadata_current_listeners, new Object[] {
                                        Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
                                }))
                                .append(s)
                                .append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
                                        Integer.valueOf(streammetadata.getPeakListeners())
                                }))
                                .append(s)
                                .append(activity.getString(R.string.metadata_max_listeners, new Object[] {
                                        Integer.valueOf(streammetadata.getMaxListeners())
                                }))
                                .append(s)
                                .append(activity.getString(R.string.metadata_bitrate, new Object[] {
                                        Integer.valueOf(streammetadata.getBitrate())
                                }))
                                .toString();
              } else
              {
                  // Without metadata the status block is empty and the title is the item's own.
                  activity.trackInfoTitle = item.getTitle();
                  activity.trackInfoShoutcast = "";
              }
              activity.trackInfoArtist = "";
              activity.trackInfoAlbum = "";
              activity.trackInfoYear = "";
              activity.trackInfoDescription = item.getAddress();
              Audio69954.resetTrackInfoScroll(activity);
              activity.showingTrackInfo = true;
              // The info task is cleared before dialog 2 opens.
              Audio69954.clearTrackInfoTask(activity);
              activity.showDialog(2);
          }
}
