/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time, and reports progress in two ways: by broadcasts and by a status string kept in
 * shared preferences. onHandleIntent dispatches on the LOAD, EXPAND or SAVE action. LOAD reads a
 * cached file through loadPlaylist. EXPAND builds a full playlist from string-array resources,
 * starting from the static currentPlaylist. SAVE writes currentPlaylist to a file. Broadcasts
 * carry only a filename or id, so the playlist itself is handed over through currentPlaylist.
 * CANCEL is caught in onStartCommand on the main thread, which is why the flags and task fields
 * are volatile.
 */
package com.dorterix.apps;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio69951_PlaylistManager extends IntentService {
	/**
	 * Set to true only by a CANCEL intent in onStartCommand (main thread). It is read by
	 * onHandleIntent on the worker thread.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value given to setStatus. broadcastError copies it into its STATUS extra,
	 * so setStatus must run before broadcastError.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Holds the file task of the latest load or save, so onStartCommand and onDestroy can mark it
	 * cancelled from another thread.
	 */
	private volatile PlaylistFile storage;
	private volatile PlaylistBuilder expander;
	
	/**
	 * Hand-off point between this service and its receivers. LOAD and EXPAND store their result
	 * here before broadcasting, and EXPAND and SAVE read from here.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Audio69951_PlaylistManager() {
		super("Audio69951_PlaylistManager");
	}
	
	/**
	 * Returns the playlist only when the file loads and is fresh enough. Otherwise it returns
	 * null. A cancelled or failed load leaves the status unchanged, so it stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {	
		final Playlist result = null;
		
		storage = new PlaylistFile();
		if (null == storage) return result;
		
		try {
			// Taken before load so the time spent reading does not count toward the file's age.
			long now = System.currentTimeMillis();
			
			storage.load(this, filename);
			if (storage.isCancelled() || storage.hasFailed()) {
				return result;
			}
			
			final long age = now - storage.timestamp;
			// A maxAge of zero or less turns the check off. A negative age, meaning a timestamp in
			// the future, also counts as stale. Example: maxAge 86400000 and a timestamp 90000000
			// ms before now gives age 90000000 > maxAge, so STALE and null.
			if ((0 < maxAge) && (0 > age || age > maxAge)) { 
				// cache is stale
				setStatus(PlaylistStatus.STALE);				
			} else {
				Playlist playlist = storage.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				return playlist;
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		
		return result;
	}

	/**
	 * Static, so other components can read the status through any context from the same
	 * preferences file. Enum.valueOf throws IllegalArgumentException if the stored text is not a
	 * constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		final PlaylistStatus defaultValue = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences("com.dorterix.apps.Audio69951.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			final PlaylistStatus status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			return status;
		} else {
			return defaultValue;
		}
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty filename, ends in ERROR_SAVING plus an ERROR broadcast.
	 * Success ends in SAVED plus PLAYLIST_SAVED with the filename.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if (p == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		
		storage = new PlaylistFile(p);
		if (null == storage) return;
		
		try {
			storage.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			
			Intent intent = new Intent();
			intent.setAction("com.dorterix.apps.Audio69951.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(intent);

		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the field and the stored copy together.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;

		// update shared preferences
		final SharedPreferences prefs = getSharedPreferences("com.dorterix.apps.Audio69951.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", value.name());
				// commit writes synchronously, so the new status is stored before any broadcast
				// that follows. A receiver that calls getStatus therefore sees it.
				editor.commit();
			}
		}
	}
	
	/**
	 * Adds the filename and playlist-id extras only when they are non-null. The STATUS extra is
	 * always present.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction("com.dorterix.apps.Audio69951.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.dorterix.apps.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.dorterix.apps.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}		
		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus s = getStatus(contextWrapper); 
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus s = getStatus(contextWrapper); 
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// While saving, the file task is left alone so a write in progress is not cut off. The
		// expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if (storage != null && (storage.isPending() || storage.isRunning())) {
				storage.state = TaskState.CANCELLED;
			}
		}		
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.dorterix.apps.Audio69951.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME");
				// one day by default
				long maxAge = 86400000L;
				maxAge = intent.getLongExtra("com.dorterix.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					
					// Cancellation is checked before the result, so a cancelled load reports
					// CANCELLED_LOADING even if a playlist came back.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent bc = new Intent();
							bc.setAction("com.dorterix.apps.Audio69951.PlaylistManager.broadcast.PLAYLIST_LOADED");
							bc.addCategory(Intent.CATEGORY_DEFAULT);
							
							setCurrentPlaylist(playlist);
							bc.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);

							sendBroadcast(bc);
						}
					} else {					
						// The STATUS extra tells listeners why: STALE, NOT_FOUND, ERROR_LOADING,
						// or still LOADING after a cancelled or failed load.
						final Intent bc = new Intent();
						bc.setAction("com.dorterix.apps.Audio69951.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						bc.addCategory(Intent.CATEGORY_DEFAULT);
						bc.putExtra("com.dorterix.apps.PlaylistManager.extra.STATUS", status.name());
						bc.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);

						sendBroadcast(bc);						
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.dorterix.apps.Audio69951.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works only after a playlist has been placed in currentPlaylist, for
				// example by an earlier LOAD.
				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.getId();
					// All four resource ids default to 0, so callers must supply them for
					// getStringArray to find the arrays.
					final int filesResId = intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME");
					// An empty filename turns off saving. A null filename passes this test, and
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.dorterix.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					final Playlist result;
					// Checked before any resource work, so a cancel that arrives first skips the
					// build and returns at once.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						result = null;
						return;
					} else if (playlist != null) {					
						final Resources r = getResources();
						if (r != null) {
							expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								final String[] files = r.getStringArray(filesResId);
								final String[] titles = r.getStringArray(titlesResId);
								final String[] descriptions = r.getStringArray(descriptionsResId);
								final String[] trackTypes = r.getStringArray(trackTypesResId);						
								
								// The folder and description come from the loaded playlist. The
								// tracks come from the four parallel arrays.
								result = expander
									.setPath(playlist.getAudioFolder())
									.setDescription(playlist.getDescription())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
							} else {
								result = null;
							}
						} else {
							result = null;
						}
					} else {
						result = null;
					}
					// A cancelled builder wins over any partial result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (result != null) {
						
						setStatus(PlaylistStatus.EXPANDED);
						if (result != null) {
							Intent bc = new Intent();
							bc.setAction("com.dorterix.apps.Audio69951.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							bc.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Stored before the broadcast so receivers calling getCurrentPlaylist
							// get the expanded playlist. The optional save follows after.
							setCurrentPlaylist(result);
							bc.putExtra("com.dorterix.apps.PlaylistManager.extra.PLAYLIST_ID", result.getId());

							sendBroadcast(bc);
						}
						
						if (saveAfterExpanding) {
							savePlaylist(result, filename);
						}
						
					} else {					
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			} else if ("com.dorterix.apps.Audio69951.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME");
				// Saves whatever currentPlaylist holds. A null playlist or a missing filename
				// becomes ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if ("com.dorterix.apps.Audio69951.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.dorterix.apps.Audio69951.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		int result = super.onStartCommand(intent, flags, startId);
		return result;
	}

}
