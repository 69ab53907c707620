/*
 * Runs off the UI thread to bring the cache service's entry for each playlist track in line with
 * the settings and the player. It unpins kept entries whose track Audio69962.isTrackProtected no
 * longer reports, starts queued downloads when auto-caching is on, and sets cache states to match
 * the player. The boolean result goes to onPostExecute on the UI thread, which refreshes the list
 * adapter only on a change. The activity field must be set before execute, since doInBackground
 * dereferences it.
 */
package com.dorterix.apps;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

    final class CacheSyncTaskAlt extends AsyncTask {

        // Brings the cache entries in line with the playlist and the player's state; the result tells whether anything changed.
        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed;
            // Without a playlist or a cache service nothing is touched and the result is false.
            if ((this.activity.playlist != null) && (this.activity.audioCacheService != null)) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoCacheEnabled = CacheSettings.isAutoCacheEnabled();
                if (this.activity.audioService != null) {
                    // When the player holds a different playlist, currentItem is the empty item,
                    // so no track matches it and every PLAYING or STREAMING entry is stopped.
                    boolean samePlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());

                    AudioItem currentItem;
                    if (samePlaylist) {
                        currentItem = this.activity.audioService.getCurrentItem();
                    } else {
                        currentItem = AudioItem.empty();
                    }

                    int count = this.activity.playlist.size();
                    changed = false;
                    // Checking isCancelled on each pass lets a cancel end the loop early; the
                    // result then covers only the tracks already processed.
                    for (int n = 0; (n < count) && (!(isCancelled())); n++) {
                        AudioItem audioItem = this.activity.playlist.getTrack(n);

                        if (audioItem != null) {
                            String url = audioItem.getAddress();
                            boolean isCurrent = AudioItem.matches(audioItem, currentItem);
                            if (this.activity.audioCacheService.contains(url)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getCacheItem(url);
                                // With caching off, any kept entry is unpinned; with caching on,
                                // only one whose track is no longer protected is.
                                if (cacheItem.isKept() && !(cacheEnabled && Audio69962.isTrackProtected(this.activity, url))) {
                                    this.activity.audioCacheService.setPinned(url, false);
                                    changed = true;
                                }
                                CacheState cacheState = cacheItem.getState();
                                // Queued entries are downloaded only when auto-caching is on and
                                // the track is remote and not a live stream; this does not count
                                // as a change. A QUEUED entry with auto-caching off falls through
                                // to the next test and is left alone.
                                if (autoCacheEnabled && (cacheState == CacheState.QUEUED)) {
                                    if ((audioItem.isRemote()) && (!audioItem.getTrackType().isLiveStream())) {
                                        this.activity.audioCacheService.download(audioItem.getAddress(), false, false);
                                    }
                                } else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && (!samePlaylist || !isCurrent)) {
                                    // An entry still marked PLAYING or STREAMING that is not the
                                    // current track of the player's playlist is set to STOPPED.
                                    this.activity.audioCacheService.setCacheState(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current track becomes STREAMING or PLAYING while the player
                            // plays, or PAUSED while it is paused. Each set counts as a change
                            // even if the state is unchanged, so a playing track refreshes the
                            // list on every run.
                            if ((samePlaylist) && (isCurrent)) {
                                if (this.activity.audioService.isPlaying()) {
                                    if (this.activity.audioService.isStreaming()) {
                                        this.activity.audioCacheService.setCacheState(url, CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        this.activity.audioCacheService.setCacheState(url, CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else if (this.activity.audioService.isPaused()) {
                                    this.activity.audioCacheService.setCacheState(url, CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // With no player bound, only the unpin rule applies.
                    int count = this.activity.playlist.size();
                    changed = false;
                    for (int l = 0; (l < count) && (!(isCancelled())); l++) {
                        AudioItem audioItem = this.activity.playlist.getTrack(l);

                        if (audioItem != null) {
                            String url = audioItem.getAddress();
                            if (this.activity.audioCacheService.contains(url) && this.activity.audioCacheService.getCacheItem(url).isKept()
                                    && !(cacheEnabled && Audio69962.isTrackProtected(this.activity, url))) {
                                this.activity.audioCacheService.setPinned(url, false);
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
            // Boxed because this AsyncTask passes its result as an Object.
            return new Boolean(changed);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object changed) {
            Boolean result = (Boolean) changed;
            // Skips the refresh for a cancelled task, an unchanged result, or an adapter not yet
            // set.
            if (!isCancelled() && result) {
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        Audio69962 activity;
    }
