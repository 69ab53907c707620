/*
 * An IntentService that loads, expands and saves a playlist on its worker thread and reports each
 * outcome as a broadcast. Every status change is stored both in a volatile field and in private
 * SharedPreferences, so static helpers such as readStatus can report progress to other components.
 * A loaded or expanded playlist goes into a static field, which receivers read through
 * getCurrentPlaylist after the matching broadcast. A CANCEL intent is handled in onStartCommand on
 * the main thread, where it flags the service and cancels the file task or builder that the worker
 * thread may still be running.
 */
package com.dorterix.apps;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio69954_PlaylistManager extends IntentService {
	/**
	 * Actions accepted by onHandleIntent; CANCEL is acted on in onStartCommand before the intent
	 * is queued.
	 */
	public static final String ACTION_LOAD		=	
			"com.dorterix.apps.Audio69954.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND	=	
			"com.dorterix.apps.Audio69954.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE		=	
			"com.dorterix.apps.Audio69954.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL	=	
			"com.dorterix.apps.Audio69954.PlaylistManager.action.CANCEL";
	
	/**
	 * Result broadcasts, each sent with CATEGORY_DEFAULT; receivers compare against these exact
	 * strings.
	 */
	public static final String PLAYLIST_LOADED_BROADCAST_ACTION		=
			"com.dorterix.apps.Audio69954.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION	=
			"com.dorterix.apps.Audio69954.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED_BROADCAST_ACTION	=
			"com.dorterix.apps.Audio69954.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED_BROADCAST_ACTION		=
			"com.dorterix.apps.Audio69954.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ERROR_BROADCAST_ACTION				=
			"com.dorterix.apps.Audio69954.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Extra keys use a different prefix from the actions, and receivers match them as literal
	 * strings, so a change here must be made in both places.
	 */
	public static final String EXTRA_FILENAME		=
			"com.dorterix.apps.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID	=	
			"com.dorterix.apps.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID	=	
			"com.dorterix.apps.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID	=	
			"com.dorterix.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID		=	
			"com.dorterix.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING	=	
			"com.dorterix.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Read with a default of 86400000 ms, which is 24 hours.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS		=	
			"com.dorterix.apps.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID	=	
			"com.dorterix.apps.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS			=	
			"com.dorterix.apps.PlaylistManager.extra.STATUS";
	
	/**
	 * The status is stored under this key as the enum constant's name.
	 */
	public static final String SHARED_PREFERENCES	=	
			"com.dorterix.apps.Audio69954.PlaylistManager";
	public static final String SHARED_PREFERENCES_STATUS	=	
			"STATUS";
	/**
	 * Shared between the worker thread that writes it and the receivers that read it; it must be
	 * set before the broadcast that announces it.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled = false;
	/**
	 * Hold the task in progress so that a cancel or onDestroy can reach it.
	 */
	private volatile PlaylistFile cache = null;
	private volatile PlaylistBuilder expander = null;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
    /**
     * Returns the playlist only if the file loaded and is fresh enough; otherwise it returns null
     * and leaves status NOT_FOUND, ERROR_LOADING or STALE. If the load is cancelled or fails
     * without an exception, status stays LOADING as the caller set it. Example: with maxAge
     * 86400000 and a timestamp 90000000 behind the start time, age exceeds maxAge, so the result
     * is STALE and null.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist pl = null;

		cache = new PlaylistFile();
		if (cache != null) {
			try {
				// Age is measured from the moment just before loading begins.
				long time = System.currentTimeMillis();
				cache.load(this, fileName);
				if (!cache.isCancelled() && !cache.hasFailed()) {
					// A timestamp later than the start time gives a negative age, which counts as
					// stale unless maxAge is zero or less.
					long age = time - cache.timestamp;
					// A maxAge of zero or less accepts a cached playlist of any age.
					if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
						pl = cache.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return pl;
    }
     
	/**
	 * Returns UNKNOWN when the key is absent. A stored value must name a PlaylistStatus constant,
	 * because valueOf throws IllegalArgumentException for any other string.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus ps = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = 
        		context.getSharedPreferences(SHARED_PREFERENCES, 
        				                     MODE_PRIVATE);
        if ((sp != null) && sp.contains(SHARED_PREFERENCES_STATUS)) {
			ps = 
				PlaylistStatus.valueOf(
						sp.getString(SHARED_PREFERENCES_STATUS,
								     PlaylistStatus.UNKNOWN.name()));
        }
        return ps;
	}

	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}
	
    /**
     * Needs a non-null playlist and a non-empty file name. Any failure, including bad arguments,
     * ends in ERROR_SAVING and an error broadcast carrying the file name, which may be null.
     */
    private void savePlaylist(Playlist pl, String fileName) {
    	boolean saved = false;
    	
    	if ((pl != null) && (fileName != null) && (!"".equals(fileName))) {
    		setStatus(PlaylistStatus.SAVING);
            cache = new PlaylistFile(pl);
    		if (cache != null) {
    			try {
    				cache.save(this, fileName);    					
					// Status is set before the broadcast so a receiver that reads it sees SAVED.
					setStatus(PlaylistStatus.SAVED);
					saved = true;
					broadcastPlaylistSaved(fileName);
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}

    	if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
    	}
    }
     
	/**
	 * commit writes synchronously, so a readStatus call made right after this from another
	 * component sees the new value.
	 */
	private void setStatus(PlaylistStatus ps) {
		status = ps;
        SharedPreferences sp = 
        		getSharedPreferences(SHARED_PREFERENCES, 
        				             MODE_PRIVATE);
        if (sp != null) {
        	SharedPreferences.Editor spe = sp.edit();
        	if (spe != null) {
        		spe.putString(SHARED_PREFERENCES_STATUS, 
        				      ps.name());
        		spe.commit();
        	}
        }
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}

	/**
	 * Callers set the status first, since the broadcast carries its current name so receivers can
	 * tell the kind of error.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ERROR_BROADCAST_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

    static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus ps = readStatus(context);
    	return (ps == PlaylistStatus.LOADING) || 
    		   (ps == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus ps = readStatus(context);
    	return (ps == PlaylistStatus.SAVING) || 
    		   (ps == PlaylistStatus.EXPANDING);
    }

	/**
	 * The name passed to super is used for the IntentService worker thread.
	 */
	public Audio69954_PlaylistManager() {
		super("Audio69954_PlaylistManager");
	}
	 
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Runs on the main thread, so a cancel takes effect at once instead of waiting behind a
	 * running load or expand. The cancel intent is still passed on to super and queued, and
	 * onHandleIntent then ignores it.
	 */
	@Override
    public int onStartCommand(Intent intent, 
    		                  int flags, 
    		                  int startId) {
        if (intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_CANCEL.equals(action)) {
	        	cancelled = true;
				if (cache != null) {
					cache.state = TaskState.CANCELLED;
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
	 * Stops unfinished work, except for a file task during SAVING, which is left to complete.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if ((cache != null) && (cache.isPending() || cache.isRunning())) {
				cache.state = TaskState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();			
			}
		}
		super.onDestroy();
	}
		 
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String fileName =	
						intent.getStringExtra(EXTRA_FILENAME);
				long maxAge = 
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
								            86400000L);
				if ((fileName != null) && (!"".equals(fileName))) {
					Playlist playlist = loadPlaylist(fileName, maxAge);
					// A cancellation outranks success, so a playlist that did load is still
					// reported as CANCELLED_LOADING.
					if (cancelled || 
						((cache != null) && cache.isCancelled()) ||
						((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before sending so the receiver's getCurrentPlaylist returns
							// this playlist.
							currentPlaylist = playlist;
							loadedIntent.putExtra(EXTRA_FILENAME, fileName);
							sendBroadcast(loadedIntent);
						}
					} else {
						// Status here is NOT_FOUND, STALE, ERROR_LOADING or LOADING, and the app's
						// receiver answers this broadcast by starting an expansion.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
						sendBroadcast(notLoadedIntent);
					}
				}else{
					// Reached when the file name extra is null or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion builds on the playlist already in memory; without one it fails with no
				// file name or id.
				Playlist playlist = currentPlaylist;
				String playlistId = null;
				if (playlist != null) {
					playlistId = playlist.getId();
					// All four resource ids must be supplied, because the default of 0 is not a
					// valid resource and getStringArray would throw.
					int titlesResId =
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descsResId =
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					Playlist pl = null;
					int filesResId =
							intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					String fileName =	
							intent.getStringExtra(EXTRA_FILENAME);
					// A null file name passes this test; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = 
							(!"".equals(fileName)) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						pl = null;
						return;
					} else if ((playlist != null) && (getResources() != null)) {
						// The builder copies the description, modes and existing tracks, then
						// appends tracks from the four resource arrays. It is kept in a field so
						// that a cancel can reach it while build runs.
						expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
						if (expander != null) {
							String[] filenames =
			                         getResources().getStringArray(filesResId);
			                 String[] titles =
			                         getResources().getStringArray(titlesResId);
			                 String[] descriptions =
			                         getResources().getStringArray(descsResId);
			                 String[] trackTypes =
			                         getResources().getStringArray(trackTypesResId);
							pl = 
									expander
									.setDescription(playlist.getDescription())
		                            .setRepeatMode(playlist.getRepeatMode())
									.setPlaylistMode(playlist.getPlaylistMode())
									.setTracks(playlist.getTracks())
									.addTracks(filenames, titles, descriptions, trackTypes)
			 						.build();
		                }
					}
					
					// Checked after building, so a cancel that arrives during build gives
					// CANCELLED_EXPANDING even if pl is non-null.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (pl != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (pl != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers read the expanded playlist.
							currentPlaylist = pl;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, pl.getId());
							sendBroadcast(expandedIntent);
						}
						// The save runs after the EXPANDED broadcast, so status moves from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(pl, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String fileName =	
						intent.getStringExtra(EXTRA_FILENAME);
				// With no current playlist this ends in ERROR_SAVING.
				savePlaylist(playlist, fileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
}
