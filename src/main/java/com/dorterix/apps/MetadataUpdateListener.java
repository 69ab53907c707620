package com.dorterix.apps;

    final class MetadataUpdateListener
        implements MetadataListener
    {

        @Override
        public final void onMetadataLoaded(StreamMetadata streammetadata)
        {
            activity.removeDialog(Audio69962.PROGRESS_DIALOG);
            Audio69962.clearTrackInfoItem(activity);
            if(streammetadata == null || streammetadata == StreamMetadata.empty())
            {
                activity.trackInfoTitle = item.getTitle();
                activity.trackInfoShoutcast = "";
            } else
            {
                String s = System.getProperty("line.separator");
                if(streammetadata.getSongTitle().length() > 0)
                    activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getSongTitle()).toString();
                else
                    activity.trackInfoTitle = item.getTitle();
                Audio69962 audio69962 = activity;
                StringBuilder stringbuilder = new StringBuilder();
                String s1;
                if(streammetadata.getStatus() != 0)
                    s1 = activity.getString(R.string.metadata_status_online);
                else
                    s1 = activity.getString(R.string.metadata_status_offline);
                audio69962.trackInfoShoutcast = stringbuilder.append(s1).append(s).append(activity.getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
                })).append(s).append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getPeakListeners())
                })).append(s).append(activity.getString(R.string.metadata_max_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getMaxListeners())
                })).append(s).append(activity.getString(R.string.metadata_bitrate, new Object[] {
                    Integer.valueOf(streammetadata.getBitrate())
                })).toString();
            }
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            activity.trackInfoFile = item.getAddress();
            Audio69962.resetTrackInfoScroll(activity);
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
