package com.dorterix.apps;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskV2 extends AsyncTask
{
           Audio69951 activity;


           // Brings the cache state of each playlist item in line with the settings and the player's current item.
           protected final Object doInBackground(Object params[])
           {
               boolean changed = false;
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
                   if(activity.audioService != null)
                   {
                            boolean samePlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                            AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                            int i = activity.playlist.size();
                            for(int j = 0; j < i; j++)
                            {
                                    if(isCancelled())
                                         break;
                                    AudioItem item = activity.playlist.get(j);
                                    if(item != null)
                                    {
                                         String s = item.getUrl();
                                         boolean isCurrent = item.matches(currentItem);
                                         if(activity.audioCacheService.contains(s))
                                         {
                                                  CacheItem cacheitem = activity.audioCacheService.get(s);
                                                  if(cacheitem.isCached())
                                                  {
                                                       boolean keepCached = false;
                                                       if(cacheEnabled)
                                                            keepCached = Audio69951.access$3300(activity, s);
                                                       if(!keepCached)
                                                       {
                                                           activity.audioCacheService.setCached(s, false);
                                                           changed = true;
                                                       }
                                                  }
                                                  CacheState cachestate = cacheitem.getState();
                                                  if(!autoCacheEnabled || cachestate != CacheState.QUEUED)
                                                  {
                                                        if((cachestate == CacheState.PLAYING 
                                                          || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                                                        {
                                                            activity.audioCacheService.setState(s, CacheState.STOPPED);
                                                            changed = true;
                                                        }
                                                  } else
                                                  if(item.isCacheable() && !item.getSource().isLocal())
                                                               activity.audioCacheService.cache(item.getUrl(), false, false);
                                            }
                                            if(samePlaylist && isCurrent)
                                                     if(activity.audioService.isPlaying())
                                                     {
                                                          if(activity.audioService.isStreaming())
                                                          {
                                                              activity.audioCacheService.setState(s, CacheState.STREAMING);
                                                              changed = true;
                                                          } else
                                                          {
                                                              activity.audioCacheService.setState(s, CacheState.PLAYING);
                                                              changed = true;
                                                          }
                                                     } else
                                                     if(activity.audioService.isPaused())
                                                     {
                                                         activity.audioCacheService.setState(s, CacheState.PAUSED);
                                                         changed = true;
                                                     }
                                    }
                            }
                   } else
                   {
                       int k = activity.playlist.size();
                       for(int l = 0; l < k; l++)
                       {
                                if(isCancelled())
                                    break;
                                AudioItem item = activity.playlist.get(l);
                                if(item == null)
                                      continue;
                                String s = item.getUrl();
                                if(activity.audioCacheService.contains(s) && activity.audioCacheService.get(s).isCached())
                                {
                                     boolean keepCached = false;
                                     if(cacheEnabled)
                                              keepCached = Audio69951.access$3300(activity, s);
                                     if(!keepCached)
                                     {
                                         activity.audioCacheService.setCached(s, false);
                                         changed = true;
                                     }
                                }
                       }
                    }
               }

               return new Boolean(changed);
           }

           protected final void onCancelled()
           {
           }

           protected final void onPostExecute(Object result)
           {
                    Boolean changed = (Boolean)result;
                    if(!isCancelled() && changed.booleanValue())
                    {
                        BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
                        if(baseadapter != null)
                           baseadapter.notifyDataSetChanged();
                    }
           }
}
