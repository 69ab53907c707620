/*
 * Runs off the UI thread to bring the cache service's entry for each playlist track in line with
 * the settings and the player. It unpins kept entries that no longer qualify, starts queued
 * downloads when auto-caching is on, and sets cache states to match the player. Its boolean result
 * reaches onPostExecute on the UI thread, which refreshes the list only when something changed and
 * the task was not cancelled. The activity field must be set before execute, since doInBackground
 * dereferences it.
 */
package com.dorterix.apps;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

    final class CacheSyncTask2 extends AsyncTask
    {

        // Brings the cache entries in line with the playlist and the player's state; the result tells whether anything changed.
        @Override
        protected final Object doInBackground(Object params[])
        {
            boolean changed;
            // Without a playlist or a cache service nothing is done and the result is false.
            if(activity.playlist != null && activity.audioCacheService != null)
            {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoCacheEnabled = CacheSettings.isAutoCacheEnabled();
                // With the player bound, entry states follow the player; without it, the else
                // branch only applies the unpin rule.
                if(activity.audioService != null)
                {
                    // When the player holds a different playlist, currentItem is the empty item,
                    // so no track counts as current and any PLAYING or STREAMING entry here
                    // becomes STOPPED.
                    boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentItem;
                    if(samePlaylist)
                        currentItem = activity.audioService.getCurrentItem();
                    else
                        currentItem = AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    // isCancelled is checked for each track, so a cancel stops the loop early and
                    // the result covers only the tracks already seen.
                    for(int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem audioitem = activity.playlist.getTrack(i);
                        if(audioitem == null)
                            continue;
                        String url = audioitem.getAddress();
                        boolean isCurrent = AudioItem.matches(audioitem, currentItem);
                        if(activity.audioCacheService.contains(url))
                        {
                            CacheItem cacheitem = activity.audioCacheService.getCacheItem(url);
                            // A kept entry is unpinned unless caching is on and the activity still
                            // reports the URL as cached; with caching off, every kept entry in the
                            // playlist is unpinned.
                            if(cacheitem.isKept() && !(cacheEnabled && activity.isCached(url)))
                            {
                                activity.audioCacheService.setPinned(url, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // QUEUED entries are downloaded only for remote tracks that are not
                            // live streams. Starting a download does not set changed, so on its
                            // own it does not refresh the list.
                            if(autoCacheEnabled && cachestate == CacheState.QUEUED)
                            {
                                if(audioitem.isRemote() && !audioitem.getTrackType().isLiveStream())
                                    activity.audioCacheService.download(audioitem.getAddress(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // An entry still marked PLAYING or STREAMING that is not the
                                // current track of the player's playlist is set to STOPPED.
                                activity.audioCacheService.setCacheState(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track becomes STREAMING or PLAYING while the player plays,
                        // or PAUSED while it is paused, and is left alone in any other state. Each
                        // of these sets marks changed even when the state was already the same, so
                        // a playing track refreshes the list on every run.
                        if(samePlaylist && isCurrent)
                        {
                            if(activity.audioService.isPlaying())
                            {
                                if(activity.audioService.isStreaming())
                                {
                                    activity.audioCacheService.setCacheState(url, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    activity.audioCacheService.setCacheState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setCacheState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                } else
                {
                    // Same unpin rule as above, for when no player is bound.
                    int count = activity.playlist.size();
                    changed = false;
                    for(int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem audioitem = activity.playlist.getTrack(i);
                        if(audioitem != null)
                        {
                            String url = audioitem.getAddress();
                            if(activity.audioCacheService.contains(url) && activity.audioCacheService.getCacheItem(url).isKept() && !(cacheEnabled && activity.isCached(url)))
                            {
                                activity.audioCacheService.setPinned(url, false);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                if(activity.playlist != null)
                {
                    AudioCacheService service = activity.audioCacheService;
                }
                changed = false;
            }
            // Boxed because this AsyncTask passes its result as an Object.
            return new Boolean(changed);
        }

        @Override
        protected final void onCancelled()
        {
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            Boolean changed = (Boolean)result;
            // The adapter may be null before the list is set up, so the refresh is skipped then.
            if(!isCancelled() && changed)
            {
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

        Audio69956 activity;
    }
