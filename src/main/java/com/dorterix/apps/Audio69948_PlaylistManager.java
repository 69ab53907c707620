/*
 * Runs load, expand and save requests for a playlist on the IntentService worker thread, one
 * intent at a time, and reports each outcome as a broadcast. Each step records a PlaylistStatus
 * both in a volatile field and in private shared preferences, so the static readers such as
 * readStatus can answer from any context without binding to the service. The loaded or expanded
 * playlist is held in a static field that later requests read: EXPAND and SAVE act on whatever an
 * earlier LOAD, EXPAND or setCurrentPlaylist left there. A CANCEL intent is caught in
 * onStartCommand before it is queued, where it flags the running task and stops the service.
 */
package com.dorterix.apps;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio69948_PlaylistManager extends IntentService {

	/**
	 * Mirrors the last value passed to setStatus; onDestroy reads it so that a save in progress is
	 * not cancelled.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The load or save task in progress; volatile because onStartCommand and onDestroy run on the
	 * main thread while onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistBuilder expander;
	/**
	 * Only ever set to true, by a CANCEL intent, so it stays true for the rest of this service
	 * instance's life.
	 */
	private volatile boolean cancelled;

	// The most recently loaded or expanded playlist
	private static Playlist currentPlaylist;

	/**
	 * IntentService uses the name passed to super for its worker thread.
	 */
	public Audio69948_PlaylistManager() {
		super("Audio69948_PlaylistManager");
	}
	
	/**
	 * Returns the playlist that is currently loaded or expanded.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Lets callers outside the service replace the playlist that a later EXPAND or SAVE will use.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Reads the status of the PlaylistManager, which is persisted in the
	 * shared preferences.
	 * 
	 * @param context the context to use for accessing the preferences
	 * @return The status of the PlaylistManager
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Falls back to UNKNOWN when the preference file has no STATUS key yet, for example before
		// the first setStatus.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.dorterix.apps.Audio69948.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String status = prefs.getString("STATUS", 
					PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException for a name that matches no constant;
			// setStatus only stores status.name(), so every value it writes reads back as the same
			// constant.
			result = PlaylistStatus.valueOf(status);											
		}
		return result;
	}

	/**
	 * Returns true if the PlaylistManager is loading or expanding.
	 */	 
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean result = false;
		// Uses the persisted status, so the answer reflects the last setStatus call even when
		// asked from another component: LOADING gives true, FRESH gives false.
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns true if the PlaylistManager is expanding.
	 */	 
	static boolean isExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns true if the PlaylistManager is saving or expanding.
	 */	 
	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean result = false;
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();	
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; a pending or running load is stopped by setting
		// its state to CANCELLED directly, while an expansion is cancelled through cancel()
		// whatever the status is.
		if (status != PlaylistStatus.SAVING) {
			// Forcibly cancel loading
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// LOAD reads a file name and a maximum age (default 86400000 ms, one day), loads, then
			// broadcasts PLAYLIST_LOADED, PLAYLIST_NOT_LOADED carrying the final status, or ERROR.
			if ("com.dorterix.apps.Audio69948.PlaylistManager.action.LOAD".equals(action)) {				
				setStatus(PlaylistStatus.LOADING);

				Playlist playlist = null;
				String fileName = intent.getStringExtra(
						"com.dorterix.apps.PlaylistManager.extra.FILENAME");
			
				long maxAgeInMillisecs = intent.getLongExtra(
						"com.dorterix.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
					
				// A null or empty name is reported before any file access; when the name is null,
				// the error broadcast carries no FILENAME extra.
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				playlist = loadPlaylist(fileName, maxAgeInMillisecs);

				// Checked after loadPlaylist returns because a CANCEL can arrive on the main
				// thread while the load is blocking; expander may still be left over from an
				// earlier EXPAND.
				boolean cancelling = (cancelled ||
						(playlistFile != null && playlistFile.isCancelled()) ||
						(expander != null && expander.isCancelled()));
				if (cancelling) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}
				
				if (playlist != null) {
					// Broadcast load completed
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(
								"com.dorterix.apps.Audio69948.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before sendBroadcast, so receivers that call getCurrentPlaylist see
						// the new playlist.
						currentPlaylist = playlist;
						broadcastIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", 
								fileName);
						sendBroadcast(broadcastIntent);
					}
				} else {
					// Broadcast that the playlist was not loaded
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(
							"com.dorterix.apps.Audio69948.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");						
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status here is whatever loadPlaylist left: STALE, NOT_FOUND,
					// ERROR_LOADING, FRESH when getPlaylist returned null, or still LOADING when
					// the file task failed without throwing.
					broadcastIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", 
							fileName);
					sendBroadcast(broadcastIntent);
				}
				
			} else if ("com.dorterix.apps.Audio69948.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPAND builds a new playlist from the current playlist's id, title and
				// description plus four string-array resources whose ids come from extras.
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist result = null;
				Playlist playlist = currentPlaylist;
				final String playlistId = playlist != null ? 
						playlist.getId() : null;
				// Needs a playlist from an earlier LOAD, EXPAND or setCurrentPlaylist; without one
				// it reports ERROR_EXPANDING with neither a file name nor an id.
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				// All four ids must be supplied, since the default 0 is not a valid resource id
				// and getStringArray throws Resources.NotFoundException for it.
				int trackFilesResourceID = intent.getIntExtra(
						"com.dorterix.apps.PlaylistManager.extra.FILES_RES_ID", 0);
				int trackTitlesResourceID = intent.getIntExtra(
						"com.dorterix.apps.PlaylistManager.extra.TITLES_RES_ID", 0);
				int trackDescriptionsResourceID = intent.getIntExtra(
						"com.dorterix.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResourceID = intent.getIntExtra(
						"com.dorterix.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String fileName = intent.getStringExtra(
						"com.dorterix.apps.PlaylistManager.extra.FILENAME");
				// A null name passes this test and is then rejected by savePlaylist with
				// ERROR_SAVING; only an empty name skips the save outright.
				boolean saveAfterExpansion = !"".equals(fileName) &&
						intent.getBooleanExtra("com.dorterix.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				
				boolean cancelling = cancelled;
				if (cancelling) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					return;
				} else if (playlist != null) {
					Resources resources = getResources();
					if (resources != null) {
						// Kept in the field so onStartCommand and onDestroy can cancel the build
						// while addTracks runs.
						expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
						if (expander != null) {
							String[] baseNames = resources.getStringArray(
									trackFilesResourceID);
							String[] titles = resources.getStringArray(
									trackTitlesResourceID);
							String[] description = resources.getStringArray(
									trackDescriptionsResourceID);
							String[] fileTypes = resources.getStringArray(
									trackTypesResourceID);
							result = expander
								.setDescription(playlist.getDescription())
								.addTracks(baseNames, titles, description, fileTypes)
								.build();
						}
					}
				}

				// A cancel that lands during the build is reported as CANCELLED_EXPANDING even if
				// build returned a result, and that result is dropped.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				
				if (result != null) {
					setStatus(PlaylistStatus.EXPANDED);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				
				// If we reach here we were successful
				if (result != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(
							"com.dorterix.apps.Audio69948.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Replaces the current playlist, so a following SAVE writes the expanded one.
					currentPlaylist = result;
					broadcastIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.PLAYLIST_ID", 
							result.getId());
					sendBroadcast(broadcastIntent);
				}
				if (saveAfterExpansion) {
					// Runs after the EXPANDED broadcast; savePlaylist moves the status to SAVING,
					// so isExpanding turns false while isSavingOrExpanding stays true.
					savePlaylist(result, fileName);
				} 	
			} else if ("com.dorterix.apps.Audio69948.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// SAVE writes whatever the static field holds; a null playlist or a missing or
				// empty name ends in ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				String fileName = intent.getStringExtra(
						"com.dorterix.apps.PlaylistManager.extra.FILENAME");
				
				savePlaylist(playlist, fileName);
				 
			} else if ("com.dorterix.apps.Audio69948.PlaylistManager.action.CANCEL".equals(action)) {

			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so CANCEL takes effect while
		// onHandleIntent is still busy; the CANCEL intent is still passed to super, which queues
		// it like any other intent.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.dorterix.apps.Audio69948.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();			
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Loads a playlist from the specified file. If the saved playlist is older
	 * than the specified number of millisecs it is not used, unless that number
	 * is 0 or less.
	 * 
	 * @param fileName The filename
	 * @param maxAgeInMillisecs The maximum age of the playlist in millisecs.
	 * @return The playlist if it was loaded successfully, or null
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAgeInMillisecs) {
		Playlist result = null;
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// Taken before the load, so the age is measured from when loading started.
				long now = System.currentTimeMillis();
				playlistFile.load(this, fileName);
				if (playlistFile.isCancelled() ||
						playlistFile.hasFailed()) {
					return null;
				}
				long age = now - playlistFile.timestamp;
				// With a maximum of 86400000 and a timestamp 90000000 ms before now, age exceeds
				// the maximum, the result is STALE and null is returned; a negative age, from a
				// timestamp in the future, also counts as stale, and a maximum of 0 or less
				// disables the check.
				if (maxAgeInMillisecs > 0 && (age < 0L || age > maxAgeInMillisecs)) {
					// Playlist is too old
					setStatus(PlaylistStatus.STALE);
				} else {
					result = playlistFile.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Checks the input, wraps the playlist in a new PlaylistFile held in the shared field, writes
	 * it and broadcasts PLAYLIST_SAVED with the file name or ERROR.
	 */
	private void savePlaylist(final Playlist playlist, final String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new PlaylistFile(playlist);
		if (playlistFile == null) {
			return;
		}
		try {
			playlistFile.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			// Broadcast save completed
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(
					"com.dorterix.apps.Audio69948.PlaylistManager.broadcast.PLAYLIST_SAVED");						
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", 
					fileName);
			sendBroadcast(broadcastIntent);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// commit() writes synchronously and blocks the worker thread until done, so a readStatus
		// call made right after sees the new value.
		SharedPreferences prefs = getSharedPreferences(
				"com.dorterix.apps.Audio69948.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Each error broadcast carries the current status name, which receivers use to tell failure
	 * kinds apart; FILENAME and PLAYLIST_ID are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(
				"com.dorterix.apps.Audio69948.PlaylistManager.broadcast.ERROR");				
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			broadcastIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", 
					fileName);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.PLAYLIST_ID", 
					playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
	
}
