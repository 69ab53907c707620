/*
 * Runs off the UI thread to bring the cache service's per-track records in line with the
 * activity's playlist and the playback service's state. It then refreshes the list on the UI
 * thread if any record changed. doInBackground walks every playlist track and unpins kept records
 * that are no longer protected. It re-requests downloads for queued ones, resets stale PLAYING or
 * STREAMING records to STOPPED, and stamps the current track as STREAMING, PLAYING or PAUSED. It
 * returns a Boolean that onPostExecute reads to decide whether to call notifyDataSetChanged. The
 * activity field must be assigned before execute, since both steps read it.
 */
package com.dorterix.apps;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that updates the cache states of playlist items:
 * releases pinned tracks, re-requests queued items and marks the
 * playback state of the current track.
 */
final class CacheStateRefreshTask extends AsyncTask {
    /**
     * Activity whose playlist, services and list adapter the task reads and updates; this class
     * never assigns it.
     */
    Audio69911 activity;

    /**
     * Nothing to undo on cancel; changes already made to the cache service stay in place.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Becomes true once any cache record is changed; it stays false when the playlist or the
        // cache service is missing, so no refresh follows.
        boolean needsUpdate = false;

        if (activity.playlist == null || activity.audioCacheService == null) {
            needsUpdate = false;
        } else {
            // Read the current cache settings once per cycle
            boolean cacheEnabled = CacheSettings.isCacheEnabled();
            boolean autoCacheEnabled = CacheSettings.isAutoCacheEnabled();

            if (activity.audioService != null) {
                // Determine if the service plays this playlist and which track is current
                boolean playlistsMatch = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                // When the playlists differ this is only a placeholder; every later current-track
                // check also requires playlistsMatch, so nothing is stamped as current.
                AudioItem currentTrack = playlistsMatch
                    ? activity.audioService.getCurrentItem()
                    : AudioItem.empty();

                int size = activity.playlist.size();

                // The loop stops early once the task is cancelled.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getTrack(i);
                    if (item != null) {
                        // The track address is the key under which the cache service keeps its
                        // record.
                        String key = item.getAddress();
                        boolean isCurrentTrack = AudioItem.matches(item, currentTrack);

                        if (activity.audioCacheService.contains(key)) {
                            CacheItem cacheItem = activity.audioCacheService.getCacheItem(key);

                            // Release pinned state for tracks no longer protected
                            if (cacheItem.isKept()
                                && !(cacheEnabled && Audio69911.isTrackProtected(activity, key))) {
                                // Reached when caching is off or the track is not protected; with
                                // cacheEnabled false every kept record is unpinned and
                                // isTrackProtected is never called.
                                activity.audioCacheService.setPinned(key, false);
                                needsUpdate = true;
                            }

                            // Worked case: track 3 was playing, then playback moved to track 4 of
                            // the same playlist; track 3's PLAYING record fails isCurrentTrack and
                            // becomes STOPPED, while track 4 is stamped below.
                            CacheState cacheState = cacheItem.getState();

                            // With auto-caching off, a QUEUED record falls to the else-if, which
                            // does not match QUEUED, so it is left as it is.
                            if (autoCacheEnabled && cacheState == CacheState.QUEUED) {
                                // Re-request caching for queued tracks that are
                                // cacheable and not yet complete
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    // A re-request does not set needsUpdate, so on its own it
                                    // triggers no list refresh.
                                    activity.audioCacheService.download(item.getAddress(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                && (!playlistsMatch || !isCurrentTrack)) {
                                // Reset stale playing/streaming states
                                activity.audioCacheService.setCacheState(key, CacheState.STOPPED);
                                needsUpdate = true;
                            }
                        }

                        // Update cache state if this is the currently playing/streaming track
                        if (playlistsMatch && isCurrentTrack) {
                            // This block sits outside the contains() check, so it runs for the
                            // current track whether or not it has a cache record; a player that is
                            // neither playing nor paused leaves the record unchanged.
                            if (activity.audioService.isPlaying()) {
                                // Streaming is tested first, so a playing stream is marked
                                // STREAMING rather than PLAYING.
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setCacheState(key, CacheState.STREAMING);
                                    needsUpdate = true;
                                } else {
                                    activity.audioCacheService.setCacheState(key, CacheState.PLAYING);
                                    needsUpdate = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setCacheState(key, CacheState.PAUSED);
                                needsUpdate = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service no track can be current, so only the unpin rule runs;
                // stale PLAYING or STREAMING records are not reset in this branch.
                int size = activity.playlist.size();

                // No audio service active — just release pinned tracks
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getTrack(i);
                    if (item != null) {
                        String key = item.getAddress();
                        if (activity.audioCacheService.contains(key) && activity.audioCacheService.getCacheItem(key).isKept()
                            && !(cacheEnabled && Audio69911.isTrackProtected(activity, key))) {
                            activity.audioCacheService.setPinned(key, false);
                            needsUpdate = true;
                        }
                    }
                }
            }
        }

        // Boxed because onPostExecute receives the result as an Object and casts it back.
        return new Boolean(needsUpdate);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean needsUpdate = (Boolean) result;
        // Runs on the UI thread; the list is redrawn only when something changed and the task was
        // not cancelled.
        if (!isCancelled() && needsUpdate) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            // getListAdapter can return null when no adapter is set.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
