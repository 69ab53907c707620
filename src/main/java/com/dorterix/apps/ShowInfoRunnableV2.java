/*
 * Shows track info for an item without fetched details: it removes dialog 3, clears the info item
 * and task, fills the info fields with the item's title and address, resets the info scroll and
 * shows dialog 2.
 */
package com.dorterix.apps;

final class ShowInfoRunnableV2 implements Runnable
{
         final Audio69951 activity;
         final AudioItem item;

         ShowInfoRunnableV2(Audio69951 audio69951activity, AudioItem audioitem)
         {
                activity = audio69951activity;
                item = audioitem;
         }

          public final void run()
          {
                activity.removeDialog(3);
                Audio69951.clearTrackInfoItem(activity);
                Audio69951.clearTrackInfoTask(activity);
                activity.trackInfoTitle = item.getTitle();
                // Cleared so values from an earlier lookup do not appear in the dialog.
                activity.trackInfoArtist = "";
                activity.trackInfoAlbum = "";
                activity.trackInfoYear = "";
                activity.trackInfoShoutcast = "";
                activity.trackInfoDescription = item.getAddress();
                Audio69951.resetTrackInfoScroll(activity);
                activity.showingTrackInfo = true;
                activity.showDialog(2);
          }
}
