package com.dorterix.apps;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

        final class DownloadTask extends AsyncTask {

	    Audio69913 activity;

	    protected final Object doInBackground(Object params[])
	    {
	        boolean playlistChanged;
	        if(activity.playlist != null && activity.audioCacheService != null)
	        {
	            boolean autoCache = CacheSettings.isAutoCacheEnabled();
	            boolean delCompleted = CacheSettings.isDeleteCompletedEnabled();
	            if(activity.audioService != null)
	            {
	                boolean trackSelected = activity.playlist.isSameAs(activity.audioService.getPlaylist());
	                AudioItem currentTrack = trackSelected ? activity.audioService.getCurrentItem() : AudioItem.empty();
	                int maxItems = activity.playlist.getCount();
	                playlistChanged = false;
	                for(int i = 0; i < maxItems && !isCancelled(); i++)
	                {
	                    AudioItem track = activity.playlist.getItem(i);
	                    if(track != null)
	                    {
	                        String url = track.getUrl();
	                        boolean isCurrentTrack = track.isSameTrack(currentTrack);
	                        if(activity.audioCacheService.contains(url))
	                        {
	                            CacheItem cacheInfo = activity.audioCacheService.getItem(url);
	                            if(cacheInfo.isCached())
	                            {
	                                boolean inNonCachePlaylist = autoCache ? Audio69913.access$3300(activity, url) : false;
	                                if(!inNonCachePlaylist)
	                                {
	                                    activity.audioCacheService.setCached(url, false);
	                                    playlistChanged = true;
	                                }
	                            }
	                            CacheState cacheState = cacheInfo.getState();
	                            if(delCompleted && cacheState == CacheState.QUEUED)
	                            {
	                                if(track.isDownloadable() && !track.getSource().isLocal())
	                                    activity.audioCacheService.remove(track.getUrl(), false, false);
	                            } else
	                            if(cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
	                            {
	                                if(!trackSelected || !isCurrentTrack)
	                                {
	                                    activity.audioCacheService.setState(url, CacheState.STOPPED);
	                                    playlistChanged = true;
	                                }
	                            }
	                        }
	                        if(trackSelected && isCurrentTrack)
	                            if(activity.audioService.isPlaying())
	                            {
	                                if(activity.audioService.isStreaming())
	                                {
	                                    activity.audioCacheService.setState(url, CacheState.STREAMING);
	                                    playlistChanged = true;
	                                } else
	                                {
	                                    activity.audioCacheService.setState(url, CacheState.PLAYING);
	                                    playlistChanged = true;
	                                }
	                            } else
	                            if(activity.audioService.isPaused())
	                            {
	                                activity.audioCacheService.setState(url, CacheState.PAUSED);
	                                playlistChanged = true;
	                            }
	                    }
	                }

	            } else
	            {
	                int maxItems = activity.playlist.getCount();
	                playlistChanged = false;
	                for(int i = 0; i < maxItems && !isCancelled(); i++)
	                {
	                    AudioItem track = activity.playlist.getItem(i);
	                    if(track != null)
	                    {
	                        String url = track.getUrl();
	                        if(activity.audioCacheService.contains(url))
	                        {
	                            CacheItem cacheInfo = activity.audioCacheService.getItem(url);
	                            if(cacheInfo.isCached())
	                            {
	                                boolean inNonCachePlaylist = autoCache ? Audio69913.access$3300(activity, url) : false;
	                                if(!inNonCachePlaylist)
	                                {
	                                    activity.audioCacheService.setCached(url, false);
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
	        if(!isCancelled() && result.booleanValue())
	        {
	            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	            if(adapter != null)
	                adapter.notifyDataSetChanged();
	        }
	    }




	}
