/*
 * Brings the cache service's per-track records in line with the Audio69921 playlist and player
 * state on a background thread, then refreshes the list if anything changed. For each track,
 * doInBackground unpins kept entries that should no longer be kept and starts downloads for queued
 * entries when auto-cache is on. It also resets stale playing or streaming marks and stamps the
 * current track with its live state. It returns whether any record was touched, and onPostExecute
 * uses that result on the UI thread to notify the adapter. The no-argument constructor leaves
 * activity null, so the caller must set it before execute.
 */
package com.dorterix.apps;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {

    protected final Object doInBackground(Object params[])
    {
        boolean playlistChanged;
        // With no playlist or no cache service there is nothing to reconcile, and the result is
        // false.
        if(activity.audioList != null && activity.audioCacheService != null)
        {
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean autoCacheEnabled = CacheSettings.isAutoCacheEnabled();
            if(activity.audioService != null)
            {
                // trackSelected is true only when the player holds this same playlist. Otherwise
                // the current item is the empty item, so no track matches it and every playing or
                // streaming mark is reset to STOPPED.
                boolean trackSelected = activity.audioList.isSameAs(activity.audioService.getPlaylist());
                AudioItem currentTrack = trackSelected ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int maxItems = activity.audioList.size();
                playlistChanged = false;
                // isCancelled is checked before each track, so a cancel stops the walk between
                // tracks. Changes already made stay in place.
                for(int i = 0; i < maxItems && !isCancelled(); i++)
                {
                    AudioItem track = activity.audioList.getTrack(i);
                    if(track != null)
                    {
                        String url = track.getAddress();
                        boolean isCurrentTrack = AudioItem.matches(track, currentTrack);
                        if(activity.audioCacheService.contains(url))
                        {
                            CacheItem cacheInfo = activity.audioCacheService.getCacheItem(url);
                            // A kept entry stays pinned only while caching is enabled and the
                            // activity still reports the URL as cached. With caching turned off,
                            // every kept entry in the list gets unpinned.
                            if(cacheInfo.isKept())
                            {
                                boolean keepPinned = cacheEnabled ? activity.isCached(url) : false;
                                if(!keepPinned)
                                {
                                    activity.audioCacheService.setPinned(url, false);
                                    playlistChanged = true;
                                }
                            }
                            CacheState cacheState = cacheInfo.getState();
                            // QUEUED entries start a download only when auto-cache is on, and only
                            // for cacheable tracks that are not assets. This branch never sets
                            // playlistChanged.
                            if(autoCacheEnabled && cacheState == CacheState.QUEUED)
                            {
                                if(track.isCacheable() && !track.isAsset())
                                    activity.audioCacheService.download(track.getAddress(), false, false);
                            } else
                            if(cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                            {
                                // A playing or streaming mark on any track other than the player's
                                // current one is reset. Example: after the player moves from track
                                // 2 to track 3, track 2's STREAMING mark becomes STOPPED here,
                                // while track 3 is stamped below.
                                if(!trackSelected || !isCurrentTrack)
                                {
                                    activity.audioCacheService.setCacheState(url, CacheState.STOPPED);
                                    playlistChanged = true;
                                }
                            }
                        }
                        // The current track's state is set whether or not contains found an entry
                        // for it. If the player is neither playing nor paused, the mark is left as
                        // it is.
                        if(trackSelected && isCurrentTrack)
                            if(activity.audioService.isPlaying())
                            {
                                if(activity.audioService.isStreaming())
                                {
                                    activity.audioCacheService.setCacheState(url, CacheState.STREAMING);
                                    playlistChanged = true;
                                } else
                                {
                                    activity.audioCacheService.setCacheState(url, CacheState.PLAYING);
                                    playlistChanged = true;
                                }
                            } else
                            if(activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setCacheState(url, CacheState.PAUSED);
                                playlistChanged = true;
                            }
                    }
                }

            } else
            {
                // Without a player service only the pin check runs, and play states are left
                // untouched.
                int maxItems = activity.audioList.size();
                playlistChanged = false;
                for(int i = 0; i < maxItems && !isCancelled(); i++)
                {
                    AudioItem track = activity.audioList.getTrack(i);
                    if(track != null)
                    {
                        String url = track.getAddress();
                        if(activity.audioCacheService.contains(url))
                        {
                            CacheItem cacheInfo = activity.audioCacheService.getCacheItem(url);
                            if(cacheInfo.isKept())
                            {
                                boolean keepPinned = cacheEnabled ? activity.isCached(url) : false;
                                if(!keepPinned)
                                {
                                    activity.audioCacheService.setPinned(url, false);
                                    playlistChanged = true;
                                }
                            }
                        }
                    }
                }

            }
        } else
        {
            playlistChanged = false;
        }
        return new Boolean(playlistChanged);
    }

    protected final void onCancelled() {}

    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // A cancelled task never refreshes the list, even if it changed records before stopping.
        // The cast requires the list adapter to be a BaseAdapter.
        if(!isCancelled() && result.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Set by the creator before execute; every step of doInBackground reads through it.
     */
    Audio69921 activity;

    CacheSyncTask()
    {
        super();
    }

}
