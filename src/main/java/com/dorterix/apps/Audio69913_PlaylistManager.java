package com.dorterix.apps;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService handles queued intents one at a time on a single worker thread. onStartCommand and
 * onDestroy run on the main thread, so CANCEL is acted on there.
 */
public class Audio69913_PlaylistManager extends IntentService {
	/**
	 * This is static so the playlist outlives this service instance. Receivers read it with
	 * getSharedPlaylist after a LOADED or EXPANDED broadcast.
	 */
	private static Playlist sharedPlaylist = null; ///< Current playlist
	
	/**
	 * These fields are volatile because the worker thread and the main thread (onStartCommand,
	 * onDestroy) both read and write them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; ///< Current status of PlaylistManager
	private volatile PlaylistFile store; ///< Object for loading and saving playlist
	private volatile PlaylistBuilder expander; ///< Object for expanding a playlist
	/**
	 * Only a CANCEL intent sets this, and nothing here clears it. Every later intent handled by
	 * this instance therefore sees it as set.
	 */
	private volatile boolean cancelled; ///< Set when the service is asked to cancel

	public Audio69913_PlaylistManager() {
		super("Audio69913_PlaylistManager");
	}

	
	/**
	 * Gets the persistent playlist.
	 */
	static Playlist getSharedPlaylist() { return sharedPlaylist; }
	
	/**
	 * Returns null unless the file loaded and is within maxAge. Status becomes FRESH, STALE,
	 * NOT_FOUND or ERROR_LOADING, and stays as it was if the load was cancelled or failed without
	 * throwing.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)  {
		Playlist playlist = null;
		long timeNow = 0;
		long fileAge = 0;
		
		store = new PlaylistFile();
		
		if (store != null) {
			try {
				// The time is taken before loading so that a slow read does not add to the file's
				// age.
				timeNow = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.hasFailed()) {
					fileAge = timeNow - store.timestamp;
					// A maxAge of zero or less turns the age check off. A negative age (timestamp
					// in the future) counts as stale. Example: maxAge 86,400,000 and a file
					// written 25 hours ago gives an age of 90,000,000, so it is stale.
					if (maxAge > 0 && (fileAge < 0 || fileAge > maxAge)) { // Check max age
						// Playlist file is stale
						updateStatus(PlaylistStatus.STALE);					
					} else {						
						playlist = store.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);	
					}				
				}
			} catch (FileNotFoundException e) {
				// Playlist file doesn't exist.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Tells the caller what the manager was most recently doing.
	 * Gets current status from shared preferences.
	 */
	
	static PlaylistStatus readStatus(ContextWrapper c) {
		SharedPreferences sp = null;
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		String s = status.name();
		
		sp = c.getSharedPreferences("com.dorterix.apps.Audio69913.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains("STATUS")) {
				String name = status.name();
				s = sp.getString("STATUS", name);
				status = PlaylistStatus.valueOf(s);
			}
		}
		return status;
	}
	
	
	/**
	 * Sets the current playlist to be persistent while the app runs.
	 */
	static void setSharedPlaylist(Playlist playlist) { sharedPlaylist = playlist; }
	
	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING and an ERROR broadcast
	 * carrying that filename, which may be null. On success the status becomes SAVED and
	 * PLAYLIST_SAVED carries the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			updateStatus(PlaylistStatus.SAVING);
			store = new PlaylistFile(playlist);
			
			if (store != null) {
				try {
					store.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);
					
					// Create an Intent to broadcast
					Intent b = new Intent();
					b.setAction("com.dorterix.apps.Audio69913.PlaylistManager.broadcast.PLAYLIST_SAVED");
					b.addCategory(Intent.CATEGORY_DEFAULT);
					b.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);
					
					sendBroadcast(b);
				} catch (IOException e) {
					e.printStackTrace();
					updateStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			} else {
				updateStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * Updates the current status.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.dorterix.apps.Audio69913.PlaylistManager", Context.MODE_PRIVATE);
		
		if (sp != null){
			// Write status to shared preferences so that it can persist
			SharedPreferences.Editor e = sp.edit(); 
			
			if (e != null){
				e.putString("STATUS", status.name());
				e.commit(); 
			}
		}
	}
	
	/**
	 * Broadcast Intent with ACTION ERROR.
	 * Only one of args should be supplied. 
	 * Used to tell the caller about an error.
	 */
	private void broadcastError(String filename, String playlist_id) {
		// Create an Intent to broadcast
		Intent b = new Intent();
		b.setAction("com.dorterix.apps.Audio69913.PlaylistManager.broadcast.ERROR");
		b.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Put error details in Intent
		b.putExtra("com.dorterix.apps.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			b.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlist_id != null) {
			b.putExtra("com.dorterix.apps.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
		}
		// Send message to whoever is listening.
		sendBroadcast(b);
	}
	
	/**
	 * Tells the caller if the manager is expanding a playlist.
	 */
	static boolean isExpanding(ContextWrapper c) {
		boolean result = false;		
		PlaylistStatus status = readStatus(c);
		if (status == PlaylistStatus.EXPANDING) result = true;
		return result;
	}
	
	/**
	 * Tells the caller if the manager is loading a playlist.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper c) {
		boolean result = false;		
		PlaylistStatus status = readStatus(c);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) result = true;
		return result;
	}
	
	/**
	 * Tells the caller if the manager is saving a playlist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper c) {
		boolean result = false;		
		PlaylistStatus status = readStatus(c);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) result = true;
		return result;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Called before destroying the service. 
	 * Stops whatever the service is doing, except a save in progress.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (store != null) {
				// If store is loading or saving, use the shared variable to force it to stop
				if (store.isPending() || store.isRunning()) { store.state = TaskState.CANCELLED; }
			}
		}
		if (expander != null) {
			// Cancel the expansion if it is still in progress
			if (expander.isPending() || expander.isRunning()) expander.cancel();
		}
		super.onDestroy();
	}
	
	// Gets called when Intent starts Service 
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// Which operation is being requested?
			String action = intent.getAction();
			if ("com.dorterix.apps.Audio69913.PlaylistManager.action.LOAD".equals(action)) { // Action == LOAD
				updateStatus(PlaylistStatus.LOADING);
				// Extract extra
				String f = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME"); // File name of playlist to load
				Playlist playlist = null;
				long maxFileAge = intent.getLongExtra("com.dorterix.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);
				// One day = 24 * 60 * 60 * 1000 milliseconds

				if (f == null || "".equals(f)) { // File name not supplied
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(f, null);
				} else {
					playlist = loadPlaylist(f, maxFileAge);
					// The cancel check comes before the success branch so that a playlist read
					// just before a cancel is not published.
					if (cancelled == true || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(f, null);
					} else if (playlist != null) {
						// Built playlist from file.
						if (playlist != null) { // Playlist loaded successfully.
							// Create an Intent to broadcast
							Intent b = new Intent();
							// The shared playlist is set before sendBroadcast, so receivers
							// calling getSharedPlaylist get this one.
							b.setAction("com.dorterix.apps.Audio69913.PlaylistManager.broadcast.PLAYLIST_LOADED");
							b.addCategory(Intent.CATEGORY_DEFAULT);
							// Add playlist to static variable
							setSharedPlaylist(playlist);
							// Send message to whoever is listening.
							b.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", f);
							sendBroadcast(b);
						}
					} else { // Failed to load playlist
						// Create an Intent to broadcast
						Intent b = new Intent();
						b.setAction("com.dorterix.apps.Audio69913.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						b.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever status loadPlaylist left, such as STALE or NOT_FOUND.
						// It is still LOADING if the load failed or was cancelled without an
						// exception.
						b.putExtra("com.dorterix.apps.PlaylistManager.extra.STATUS", status.name());
						b.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", f);
						// Send message to whoever is listening.
						sendBroadcast(b);					
					}
					
				}
			} else if ("com.dorterix.apps.Audio69913.PlaylistManager.action.EXPAND".equals(action)) { // Action EXPAND
				// Expands the shared playlist loaded earlier. If none is loaded, the result is
				// ERROR_EXPANDING and an ERROR broadcast with no filename or id.
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = sharedPlaylist;
				Playlist p = null;
				String playlist_id = null; // ID of playlist to expand.
				int files_id = 0; // Resource identifier of string array of file names.
				int titles_id = 0; // Resource identifier of string array of titles.
				int descriptions_id = 0; // Resource identifier of string array of descriptions.
				int track_types_id = 0; // Resource identifier of string array of track types.
				String f = null; // File name to save playlist to.
				boolean saveAfterExpanding = false;
				Resources r;
				String[] s_files;
				String[] s_titles;
				String[] s_descriptions;
				String[] s_track_types;
				
				if (playlist == null) { 
					// Playlist not loaded.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					playlist_id = playlist.getId(); // ID of playlist to expand.
					// Which resources?
					files_id = intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.FILES_RES_ID", 0); // Resource identifier of string array of file names.
					titles_id = intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.TITLES_RES_ID", 0); // Resource identifier of string array of titles.
					descriptions_id = intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0); // Resource identifier of string array of descriptions.
					track_types_id = intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0); 
					// Get file name to save expanded playlist to as extra.
					f = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME");
					// Save playlist to file after expanding?
					if (!("".equals(f))) {
						// This is reached for a null filename too, since "".equals(null) is false.
						// A save then ends in ERROR_SAVING.
						saveAfterExpanding = intent.getBooleanExtra("com.dorterix.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					if (cancelled == true) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						// Expand playlist.

						r = getResources();
						if (r != null) {
							// Ready to expand playlist.
							expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								// A missing resource id extra defaults to 0, and getStringArray(0)
								// throws Resources.NotFoundException.
								s_files = r.getStringArray(files_id);
								s_titles = r.getStringArray(titles_id);
								s_descriptions = r.getStringArray(descriptions_id);
								s_track_types = r.getStringArray(track_types_id);
								
								p = expander.setDescription(playlist.getDescription()).
										setRepeatMode(playlist.getRepeatMode()).
										setPlaylistMode(playlist.getPlaylistMode()).
										setCategory(playlist.getCategory()).
										addTracks(	s_files,
											s_titles,
											s_descriptions,
											s_track_types).
										build();
							}
						}
					} // Get playlist
					// Cancellation is checked before p, so a cancel during build wins even if
					// build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					} else if (p != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						
						// Broadcast Intent that will tell listeners playlist was expanded.
						if (p != null) { // Playlist expanded successfully.
							// Create an Intent to broadcast
							Intent b = new Intent();
							// The shared playlist is replaced before the broadcast, so listeners
							// see the expanded one.
							b.setAction("com.dorterix.apps.Audio69913.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							b.addCategory(Intent.CATEGORY_DEFAULT);
							// Add playlist to static variable
							setSharedPlaylist(p);
							// Send message to whoever is listening.
							b.putExtra("com.dorterix.apps.PlaylistManager.extra.PLAYLIST_ID", p.getId());
							sendBroadcast(b);
						}
						// Save playlist to file?
						if (saveAfterExpanding) {
							// Saving happens after the EXPANDED broadcast, so listeners hear of
							// the expansion even if the save fails.
							savePlaylist(p, f);
						}
						
						
					} else {
						// Error expanding playlist.
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
					}
					
				}
			} else if ("com.dorterix.apps.Audio69913.PlaylistManager.action.SAVE".equals(action)) {
				// Action == SAVE
				updateStatus(PlaylistStatus.SAVING);
				// Saves whatever shared playlist is current. With none loaded, savePlaylist
				// reports ERROR_SAVING.
				Playlist playlist = sharedPlaylist;
				String f = null; // File name to save playlist to.
				
				// Get file name from extra.
				f = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME");
				
				savePlaylist(playlist, f);
			} else if ("com.dorterix.apps.Audio69913.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		} // Process Intent
	}
	
	/**
	 * Cancels whatever the service was doing.
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		// This runs on the main thread when the intent arrives, so a CANCEL reaches work already
		// running on the worker thread. The CANCEL intent is still queued and later does nothing
		// in onHandleIntent.
		if (intent != null) {
			if ("com.dorterix.apps.Audio69913.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				// Playlist manager was asked to cancel
				cancelled = true;
				if (store != null) { store.state = TaskState.CANCELLED; }
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf() with no start id stops the service even with intents still queued.
				// onDestroy then cancels any running expansion.
				stopSelf();
			}
		}
		// The super call queues the intent for onHandleIntent. Without it no intent would be
		// handled.
		return super.onStartCommand(intent, flags, startId);
	}
}
