package com.dorterix.apps;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

    final class CacheSyncTaskAlt extends AsyncTask {

        // Brings the cache entries in line with the playlist and the player's state; the result tells whether anything changed.
        @Override
        protected final Object doInBackground(Object[] paramArrayOfObject) {
            boolean changed;
            if ((this.activity.playlist != null) && (this.activity.audioCacheService != null)) {
                boolean preloadEnabled = CacheSettings.isPreloadEnabled();
                boolean offlineOnly = CacheSettings.isOfflineOnly();
                if (this.activity.audioService != null) {
                    boolean samePlaylist = this.activity.playlist.contains(this.activity.audioService.getPlaylist());

                    AudioItem currentItem;
                    if (samePlaylist) {
                        currentItem = this.activity.audioService.getCurrentItem();
                    } else {
                        currentItem = AudioItem.empty();
                    }

                    int count = this.activity.playlist.size();
                    changed = false;
                    for (int n = 0; (n < count) && (!(isCancelled())); n++) {
                        AudioItem audioItem = this.activity.playlist.getItem(n);

                        if (audioItem != null) {
                            String url = audioItem.getUrl();
                            boolean isCurrent = audioItem.isSameAs(currentItem);
                            if (this.activity.audioCacheService.contains(url)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(url);
                                if (cacheItem.isCached() && !(preloadEnabled && Audio69962.isTrackActive(this.activity, url))) {
                                    this.activity.audioCacheService.setCached(url, false);
                                    changed = true;
                                }
                                CacheState cacheState = cacheItem.getState();
                                if (offlineOnly && (cacheState == CacheState.QUEUED)) {
                                    if ((audioItem.isRemote()) && (!audioItem.getSource().isEmpty())) {
                                        this.activity.audioCacheService.cacheItem(audioItem.getUrl(), false, false);
                                    }
                                } else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && (!samePlaylist || !isCurrent)) {
                                    this.activity.audioCacheService.setState(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            if ((samePlaylist) && (isCurrent)) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.audioCacheService.setState(url, CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        this.activity.audioCacheService.setState(url, CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else if (this.activity.audioService.isPaused()) {
                                    this.activity.audioCacheService.setState(url, CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    int count = this.activity.playlist.size();
                    changed = false;
                    for (int l = 0; (l < count) && (!(isCancelled())); l++) {
                        AudioItem audioItem = this.activity.playlist.getItem(l);

                        if (audioItem != null) {
                            String url = audioItem.getUrl();
                            if (this.activity.audioCacheService.contains(url) && this.activity.audioCacheService.getCacheItem(url).isCached()
                                    && !(preloadEnabled && Audio69962.isTrackActive(this.activity, url))) {
                                this.activity.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                if (this.activity.playlist != null) {
                    AudioCacheService service = this.activity.audioCacheService;
                }
                changed = false;
            }
            return new Boolean(changed);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object localObject) {
            Boolean result = (Boolean) localObject;
            if (!isCancelled() && result) {
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        Audio69962 activity;
    }
