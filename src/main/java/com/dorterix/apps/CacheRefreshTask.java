/*
 * Runs in the background to bring the cache entries of the activity's playlist in line with the
 * player. Entries that are kept get unpinned when caching is off or the track is not protected.
 * Queued remote non-live items are downloaded when auto-cache is on. Stale playing or streaming
 * states are set to stopped, and the current item gets its live state. Without the playback
 * service only the unpinning pass runs. `onPostExecute` then refreshes the list adapter on the UI
 * thread if anything changed.
 */
package com.dorterix.apps;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

	/**
	 * Must be set before `execute`, since `doInBackground` reads it with no null check.
	 */
	Audio69954 audio;
	
	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		// Unboxes the `Boolean` returned by `doInBackground`.
		Boolean changed = (Boolean) result;
		
		// A cancelled task leaves the list untouched even if the background pass changed states.
		if (!isCancelled()) {
			if (changed) {
				BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	// Brings the cache states of the playlist items in line with the player; returns whether anything changed.
	protected final Object doInBackground(Object[] params) {
		boolean changed;
		
		if ((audio.playlist != null) && (audio.audioCacheService != null)) {
			boolean cacheEnabled = CacheSettings.isCacheEnabled();
			boolean autoCacheEnabled = CacheSettings.isAutoCacheEnabled();
			int len;
			
			if (audio.audioService != null) {
				// Only when our playlist is identical to the service's can an item count as the
				// one now playing; otherwise `currentItem` is the empty item.
				boolean playingPlaylist = audio.playlist.isIdenticalTo(audio.audioService.getPlaylist());
				AudioItem currentItem = playingPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
				
				changed = false;
				len = audio.playlist.size();

				// Cancellation is checked on each pass, so a cancelled task stops partway through
				// the list.
				for (int i = 0; (i < len) && (!isCancelled()); i++) {
					AudioItem item = audio.playlist.getTrack(i);
					
					if (item != null) {
						String path = item.getAddress();
						boolean playing = AudioItem.matches(item, currentItem);
						
						if (audio.audioCacheService.contains(path)) {
							CacheItem cacheItem = audio.audioCacheService.getCacheItem(path);
							
							if (cacheItem.isKept()) {
								// Example: with caching enabled and the track protected, the pin
								// stays; if either fails, the pin is dropped and a change is
								// recorded.
								if (!cacheEnabled || !Audio69954.isTrackProtected(audio, path)) {
									audio.audioCacheService.setPinned(path, false);
									changed = true;
								}
							}
							
							CacheState state = cacheItem.getState();
							
							// Starting a download does not set `changed`; only pin and state
							// changes do.
							if (autoCacheEnabled && (state == CacheState.QUEUED)) {
								if (item.isRemote() && !item.getTrackType().isLiveStream()) {
									audio.audioCacheService.download(item.getAddress(), false, false);
								}
							} else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && (!playingPlaylist || !playing)) {
								// Marks entries left in a playing or streaming state as stopped
								// when they are not the item now playing.
								audio.audioCacheService.setCacheState(path, CacheState.STOPPED);
								changed = true;
							}
						}

						// The current item is set to streaming, playing or paused on every run, so
						// while a track plays or pauses each run reports a change; a stopped
						// player leaves its state as is.
						if (playingPlaylist && playing) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.audioCacheService.setCacheState(path, CacheState.STREAMING);
									changed = true;
								} else {
									audio.audioCacheService.setCacheState(path, CacheState.PLAYING);
									changed = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.audioCacheService.setCacheState(path, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// With no playback service bound, no state can be derived, so only the unpinning
				// pass runs.
				changed = false;
				len = audio.playlist.size();
				
				for (int i = 0; i < len && !isCancelled(); i++) {
					AudioItem item = audio.playlist.getTrack(i);
					
					if (item != null) {
						String path = item.getAddress();
						
						if (audio.audioCacheService.contains(path)) {
							CacheItem cacheItem = audio.audioCacheService.getCacheItem(path);
							
							if (cacheItem.isKept()) {
								if (!cacheEnabled || !Audio69954.isTrackProtected(audio, path)) {
									audio.audioCacheService.setPinned(path, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		} else {
			if (audio.playlist != null) {
				AudioCacheService audioCacheService1 = audio.audioCacheService;
			}

			// With no playlist or no cache service there is nothing to check, and no change is
			// reported.
			changed = false;
		}

		return new Boolean(changed);
	}
}
