/*
 * Reconciles the cache service's per-track records with the Audio69913 playlist and player state
 * off the UI thread, then refreshes the list when a record changed. Each track is checked in turn:
 * a kept entry loses its pin unless caching is on and the activity still protects it, and a queued
 * entry is downloaded under auto-cache. Play marks left on tracks that are no longer current go
 * back to STOPPED, and the current track gets STREAMING, PLAYING or PAUSED. The boolean result
 * feeds onPostExecute. With no constructor shown, the activity field is null until the creator
 * assigns it, which must happen before execute.
 */
package com.dorterix.apps;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

        final class DownloadTask extends AsyncTask {

	    Audio69913 activity;

	    protected final Object doInBackground(Object params[])
	    {
	        boolean playlistChanged;
	        // Missing playlist or cache service: nothing is checked and the result is false.
	        if(activity.playlist != null && activity.audioCacheService != null)
	        {
	            boolean cacheEnabled = CacheSettings.isCacheEnabled();
	            boolean autoCacheEnabled = CacheSettings.isAutoCacheEnabled();
	            if(activity.audioService != null)
	            {
	                // playlistsMatch holds only when the player is working from this same
	                // playlist. If not, the empty item stands in as current, no track matches it,
	                // and any playing or streaming marks are cleared.
	                boolean playlistsMatch = activity.playlist.isSameAs(activity.audioService.getPlaylist());
	                AudioItem currentTrack = playlistsMatch ? activity.audioService.getCurrentItem() : AudioItem.empty();
	                int maxItems = activity.playlist.size();
	                playlistChanged = false;
	                // The cancel check runs before every track. A cancelled walk stops early but
	                // keeps the updates it has already made.
	                for(int i = 0; i < maxItems && !isCancelled(); i++)
	                {
	                    AudioItem track = activity.playlist.getTrack(i);
	                    if(track != null)
	                    {
	                        String url = track.getAddress();
	                        boolean isCurrentTrack = AudioItem.matches(track, currentTrack);
	                        if(activity.audioCacheService.contains(url))
	                        {
	                            CacheItem cacheInfo = activity.audioCacheService.getCacheItem(url);
	                            if(cacheInfo.isKept())
	                            {
	                                // Protection is consulted only while caching is enabled. Once
	                                // caching is off, no kept entry counts as protected and all of
	                                // them are unpinned.
	                                boolean isProtected = cacheEnabled ? Audio69913.isTrackProtected(activity, url) : false;
	                                if(!isProtected)
	                                {
	                                    activity.audioCacheService.setPinned(url, false);
	                                    playlistChanged = true;
	                                }
	                            }
	                            CacheState cacheState = cacheInfo.getState();
	                            if(autoCacheEnabled && cacheState == CacheState.QUEUED)
	                            {
	                                // Auto-cache downloads skip tracks that are not cacheable and
	                                // tracks whose type is a live stream. Starting a download does
	                                // not count as a change for the list refresh.
	                                if(track.isCacheable() && !track.getTrackType().isLiveStream())
	                                    activity.audioCacheService.download(track.getAddress(), false, false);
	                            } else
	                            if(cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
	                            {
	                                // Example: the player was on track 5 and is now on track 6, so
	                                // track 5's PLAYING mark is set to STOPPED here and track 6 is
	                                // stamped in the block below.
	                                if(!playlistsMatch || !isCurrentTrack)
	                                {
	                                    activity.audioCacheService.setCacheState(url, CacheState.STOPPED);
	                                    playlistChanged = true;
	                                }
	                            }
	                        }
	                        // The current track is stamped even when it has no cache entry yet. A
	                        // player that is neither playing nor paused leaves the mark unchanged.
	                        if(playlistsMatch && isCurrentTrack)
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
	                // With no player service bound, only the protection check applies, and play
	                // marks are not touched.
	                int maxItems = activity.playlist.size();
	                playlistChanged = false;
	                for(int i = 0; i < maxItems && !isCancelled(); i++)
	                {
	                    AudioItem track = activity.playlist.getTrack(i);
	                    if(track != null)
	                    {
	                        String url = track.getAddress();
	                        if(activity.audioCacheService.contains(url))
	                        {
	                            CacheItem cacheInfo = activity.audioCacheService.getCacheItem(url);
	                            if(cacheInfo.isKept())
	                            {
	                                boolean isProtected = cacheEnabled ? Audio69913.isTrackProtected(activity, url) : false;
	                                if(!isProtected)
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
	        // Handed to onPostExecute on the UI thread.
	        return new Boolean(playlistChanged);
	    }


	    protected final void onCancelled() {}

	    protected final void onPostExecute(Object result)
	    {
	        Boolean playlistChanged = (Boolean)result;
	        // A cancelled task skips the refresh even if it had already changed records. The cast
	        // requires the list adapter to be a BaseAdapter.
	        if(!isCancelled() && playlistChanged.booleanValue())
	        {
	            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	            if(adapter != null)
	                adapter.notifyDataSetChanged();
	        }
	    }




	}
