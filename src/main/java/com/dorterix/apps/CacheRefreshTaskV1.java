/*
 * Off the UI thread, walks every track of the activity's playlist and brings each track's entry in
 * the audio cache service in line with the cache settings and the player. Kept entries that are no
 * longer protected are unpinned, QUEUED entries are downloaded when auto caching is on, and
 * PLAYING, STREAMING and PAUSED marks follow the player's current track. doInBackground returns
 * whether anything was changed, and onPostExecute uses that flag to redraw the list on the UI
 * thread. The activity field must be assigned before execute, because every step reads the
 * playlist and services through it.
 */
package com.dorterix.apps;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskV1 extends AsyncTask
{
    /**
     * Screen whose playlist, services and list adapter the task reads; the class has no
     * constructor, so the creator assigns this field directly.
     */
    Audio69948 activity;
    
    // Brings the cache state of each playlist item in line with the settings and the player's current item.
    protected final Object doInBackground(Object params[])
    {
        // Set whenever an entry is unpinned or given a new state, and returned as the task result.
        boolean changed = false;
        // With no playlist or no bound cache service, nothing is touched and the task returns
        // false.
        if(activity.playlist == null || activity.audioCacheService == null)
        {
            if(activity.playlist != null)
            {
                AudioCacheService audiocacheservice = activity.audioCacheService;
            }
        } else
        {
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean autoCacheEnabled = CacheSettings.isAutoCacheEnabled();
            // Without the player service, only the unpinning pass in the else branch runs and no
            // playback state is changed.
            if(activity.audioService != null)
            {
                boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                // When the screen shows another playlist than the player, the empty item is used,
                // so no track counts as current.
                AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int i = activity.playlist.size();
                for(int j = 0; j < i; j++)
                {
                    // Checked once per track; tracks handled before a cancel keep their changes.
                    if(isCancelled())
                        break;
                    AudioItem item = activity.playlist.getTrack(j);
                    if(item != null)
                    {
                        String s = item.getAddress();
                        boolean isCurrent = AudioItem.matches(item, currentItem);
                        if(activity.audioCacheService.contains(s))
                        {
                            CacheItem cacheitem = activity.audioCacheService.getCacheItem(s);
                            // A kept entry stays pinned only when caching is enabled and
                            // Audio69948.isTrackProtected returns true; with caching off, every
                            // kept entry in the playlist is unpinned.
                            if(cacheitem.isKept())
                            {
                                boolean keepCached = false;
                                if(cacheEnabled)
                                    keepCached = Audio69948.isTrackProtected(activity, s);
                                if(!keepCached)
                                {
                                    activity.audioCacheService.setPinned(s, false);
                                    changed = true;
                                }
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Example: with auto caching on and state QUEUED, the else branch
                            // starts a download if the item is cacheable and not a live stream;
                            // every other combination only checks for a stale playing mark.
                            if(!autoCacheEnabled || cachestate != CacheState.QUEUED)
                            {
                                // A PLAYING or STREAMING mark is reset to STOPPED on any track
                                // that is not the player's current track, including every track
                                // when the playlists differ.
                                if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                                {
                                    activity.audioCacheService.setCacheState(s, CacheState.STOPPED);
                                    changed = true;
                                }
                            } else
                            if(item.isCacheable() && !item.getTrackType().isLiveStream())
                                activity.audioCacheService.download(item.getAddress(), false, false);
                        }
                        // Runs whether or not the address was found in the cache above, so the
                        // current track gets a state even without an existing entry.
                        if(samePlaylist && isCurrent)
                            if(activity.audioService.isPlaying())
                            {
                                if(activity.audioService.isStreaming())
                                {
                                    activity.audioCacheService.setCacheState(s, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    activity.audioCacheService.setCacheState(s, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setCacheState(s, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                }

            } else
            {
                // Same unpinning rule as above, applied to every non-null track when no player
                // service is bound.
                int k = activity.playlist.size();
                for(int l = 0; l < k; l++)
                {
                    if(isCancelled())
                        break;
                    AudioItem item = activity.playlist.getTrack(l);
                    if(item != null)
                    {
                        String s = item.getAddress();
                        if(activity.audioCacheService.contains(s) && activity.audioCacheService.getCacheItem(s).isKept())
                        {
                            boolean keepCached = false;
                            if(cacheEnabled)
                                keepCached = Audio69948.isTrackProtected(activity, s);
                            if(!keepCached)
                            {
                                activity.audioCacheService.setPinned(s, false);
                                changed = true;
                            }
                        }
                    }
                }

            }
        }
        // Boxed so AsyncTask can hand it to onPostExecute.
        return new Boolean(changed);
    }

    /**
     * Nothing is done on cancel; changes already made stay, and the list is not redrawn.
     */
    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // The list is redrawn only when the task was not cancelled and at least one entry changed.
        if(!isCancelled() && changed.booleanValue())
        {
            // The cast needs the list adapter to be a BaseAdapter; a null adapter is skipped.
            BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }
}
