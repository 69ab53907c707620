/*
 * Receives fetched track details for an item and shows them in an Audio69951 screen's track info
 * dialog: it removes dialog 3, clears the info item, fills the title from the item and artist,
 * album and year from the details, blanks the status text, sets the address as description, resets
 * the scroll, clears the info task and shows dialog 2.
 */
package com.dorterix.apps;

final class TrackInfoCallbackV2 implements TrackInfoListener
{
         final Audio69951 activity;
         final AudioItem item;

         TrackInfoCallbackV2(Audio69951 audio69951activity, AudioItem audioitem)
         {
                activity = audio69951activity;
                item = audioitem;
         }

           @Override
           public final void onTrackInfo(TrackInfo trackinfo)
           {
                activity.removeDialog(3);
                Audio69951.clearTrackInfoItem(activity);
                activity.trackInfoTitle = item.getTitle();
                // A null result leaves artist, album and year empty, so the dialog still opens
                // with the title and address.
                if(trackinfo != null)
                {
                    activity.trackInfoArtist = trackinfo.getArtist();
                    activity.trackInfoAlbum = trackinfo.getAlbum();
                    activity.trackInfoYear = trackinfo.getYear();
                } else
                {
                    activity.trackInfoArtist = "";
                    activity.trackInfoAlbum = "";
                    activity.trackInfoYear = "";
                }
                // Track details never fill the status text, so it is blanked to drop any earlier
                // stream status.
                activity.trackInfoShoutcast = "";
                activity.trackInfoDescription = item.getAddress();
                Audio69951.resetTrackInfoScroll(activity);
                activity.showingTrackInfo = true;
                Audio69951.clearTrackInfoTask(activity);
                activity.showDialog(2);
           }
}
