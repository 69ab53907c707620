/*
 * Runs playlist work off the main thread as an IntentService: LOAD reads a stored playlist and
 * rejects it if older than a maximum age, EXPAND rebuilds the current playlist with tracks from
 * string-array resources, and SAVE writes the current playlist to a file. The loaded or expanded
 * playlist is kept in a static field so other classes in the package can read it, and each outcome
 * is announced by a broadcast. Every step also writes its status into SharedPreferences so other
 * components can poll it through the static is…() helpers. CANCEL is handled in onStartCommand,
 * not in the work queue, so it can stop a task already running.
 */
package com.dorterix.apps;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Intents reach onHandleIntent one at a time on the service's worker thread, while onStartCommand
 * and onDestroy run on the main thread, so fields read from both sides are volatile.
 */
public class Audio69911_PlaylistManager extends IntentService {
    /**
     * Preferences file that stores the last status under the STATUS key, written by setStatus and
     * read by readStatus.
     */
    private static final String SHARED_PREF_NAME = "com.dorterix.apps.Audio69911.PlaylistManager";
    private static final String SHARED_PREF_STATUS = "STATUS";

    private static final String ACTION_LOAD = "com.dorterix.apps.Audio69911.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.dorterix.apps.Audio69911.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.dorterix.apps.Audio69911.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.dorterix.apps.Audio69911.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.dorterix.apps.Audio69911.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.dorterix.apps.Audio69911.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.dorterix.apps.Audio69911.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.dorterix.apps.Audio69911.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR = "com.dorterix.apps.Audio69911.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.dorterix.apps.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.dorterix.apps.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.dorterix.apps.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.dorterix.apps.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.dorterix.apps.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.dorterix.apps.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.dorterix.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.dorterix.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.dorterix.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * 24 hours (1000 × 60 × 60 × 24 = 86400000 ms), used when a LOAD intent carries no max-age
     * extra.
     */
    static final long MAX_AGE_DEFAULT_MILLISECS = 86400000L;

    /**
     * Mirrored into SharedPreferences by setStatus; broadcastError copies its name into error
     * broadcasts.
     */
    private volatile	PlaylistStatus			status = PlaylistStatus.UNKNOWN;
    private volatile	PlaylistFile			fileStore;
    private volatile	PlaylistBuilder			expander;
    /**
     * Set only by a CANCEL intent in onStartCommand and never cleared, so every later LOAD or
     * EXPAND handled by this instance reports cancellation.
     */
    private volatile	boolean					cancelled;
    
    /**
     * Static so the playlist outlives a single service instance; set after a successful load or
     * expand, read by EXPAND as the base and by SAVE as the playlist to write.
     */
    private	static	Playlist				currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    public Audio69911_PlaylistManager() {
        super("Audio69911_PlaylistManager");
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns the stored playlist only when the file loads without cancellation or failure and its
     * timestamp passes the age check; otherwise returns null after setting STALE, NOT_FOUND or
     * ERROR_LOADING, or leaves the caller's LOADING status unchanged when the file task was
     * cancelled or failed without throwing.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAge) {
        Playlist playlist = null;
        
        fileStore = new PlaylistFile();
        if (fileStore != null) {
            try {
                // The current time is taken before loading so the time the load itself takes is
                // not counted towards the playlist's age.
                long now = System.currentTimeMillis();
                fileStore.load(this, playlistFileName);
                if (!fileStore.isCancelled() && !fileStore.hasFailed()) {
                    // With maxAge 86400000 and a file stamped 90000000 ms ago, delta exceeds
                    // maxAge and the playlist is STALE; a maxAge of 0 or less turns the check off
                    // entirely.
                    long delta = now - fileStore.timestamp;
                    // A stored playlist older than maxAge (or dated in the future) is not used
                    if ((maxAge > 0) && ((delta < 0) || (delta > maxAge))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException exc) {
                // FileNotFoundException is a subclass of IOException, so this catch has to stay
                // ahead of the general one for a missing file to be reported as NOT_FOUND rather
                // than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exc) {
                exc.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Needs a non-null playlist and a non-null, non-empty file name; only a completed save sets
     * SAVED and broadcasts it, and every other path falls through to ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String playlistFileName) {
        if ((playlist != null) && (playlistFileName != null) && !"".equals(playlistFileName)) {
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistFile(playlist);
            if (fileStore != null) {
                try {
                    fileStore.save(this, playlistFileName);
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, playlistFileName);
                    sendBroadcast(broadcast);
                    // Leaving here skips the error reporting at the end of the method.
                    return;
                } catch (IOException exc) {
                    exc.printStackTrace();
                }
            }
        }
        // Reached for rejected arguments or for an IOException during the write.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFileName, null);
    }

    /**
     * Works from any ContextWrapper without a reference to the service; returns UNKNOWN when no
     * status has been stored yet, and valueOf throws IllegalArgumentException if the stored text
     * is not a PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = wrapper.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        if (sharedPref != null) {
            if (sharedPref.contains(SHARED_PREF_STATUS)) {
                ret = PlaylistStatus.valueOf(sharedPref.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return ret;
    }
    
    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * commit writes synchronously, so a readStatus call made after this returns already sees the
     * new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(SHARED_PREF_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The current status goes into every error broadcast so receivers can tell which step failed;
     * the file name and playlist id are added only when known.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            broadcast.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * An in-progress save is left to finish, while a pending or running load is marked cancelled;
     * the expander is cancelled in either case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null) {
                if (fileStore.isPending() || fileStore.isRunning()) {
                    fileStore.state = TaskState.CANCELLED;
                }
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
                // LOADING is recorded before the file name is checked, so pollers see the request
                // as started even if it is rejected straight away.
                setStatus(PlaylistStatus.LOADING);

                String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_DEFAULT_MILLISECS);
            
                Playlist playlist = null;
                if ((playlistFileName == null) || "".equals(playlistFileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFileName, null);
                } else {
                    playlist = loadPlaylist(playlistFileName, maxAge);
                    // Cancellation is checked after the load returns, so a cancelled load is
                    // reported as CANCELLED_LOADING even if a playlist came back.
                    if (cancelled || 
                        ((fileStore != null) && fileStore.isCancelled()) ||
                        ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFileName, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is set before the broadcast, so receivers
                                // that read it on arrival get the new one.
                                setCurrentPlaylist(playlist);
                                broadcast.putExtra(EXTRA_FILENAME, playlistFileName);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // The status extra tells receivers why nothing loaded: STALE,
                            // NOT_FOUND, ERROR_LOADING, or still LOADING when the file task failed
                            // without throwing.
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, playlistFileName);
                            sendBroadcast(broadcast);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
        
                Playlist oldPlaylist = getCurrentPlaylist();
                Playlist playlist = null;
                // Stays empty when there is no current playlist; error broadcasts then omit the
                // id.
                String oldPlaylistId = "";
                if (oldPlaylist != null) {
                    oldPlaylistId = oldPlaylist.getId();
            
                    // These ids go straight to getStringArray below, so the caller has to supply
                    // all four; the 0 default is not a valid resource id.
                    int arrayFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int arrayTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int arrayDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int arrayContentTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes this test because !"".equals(null) is true, but
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    boolean savePlaylist = (!"".equals(playlistFileName)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            
                    // Checked before any resources are read, so a CANCEL that arrived while this
                    // intent was queued skips the build.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                        return;
                    } else {
                        if (oldPlaylist != null) {
                            Resources r = getResources();
                            if (r != null) {
                                // The new playlist keeps the old id and title, copies description,
                                // repeat mode, category and playlist mode, then gets the tracks
                                // from the four parallel arrays.
                                expander = new PlaylistBuilder(oldPlaylist.getId(), oldPlaylist.getTitle());
                                if (expander != null) {
                                    String[] files = r.getStringArray(arrayFilesResId);
                                    String[] titles = r.getStringArray(arrayTitlesResId);
                                    String[] descriptions = r.getStringArray(arrayDescriptionsResId);
                                    String[] contentTypes = r.getStringArray(arrayContentTypesResId);

                                    playlist = expander.setDescription(oldPlaylist.getDescription())
                                        .setRepeatMode(oldPlaylist.getRepeatMode())
                                        .setCategory(oldPlaylist.getCategory())
                                        .setPlaylistMode(oldPlaylist.getPlaylistMode())
                                        .addTracks(files, titles, descriptions, contentTypes)
                                        .build();
                                }
                            }
                        }
                    }

                    // Builder cancellation is tested first so that a playlist built while a cancel
                    // arrived is never published.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcast);
                        }

                        // The save runs after the EXPANDED broadcast, so a failed save changes the
                        // stored status to ERROR_SAVING even though receivers were already told of
                        // the expansion.
                        if (savePlaylist) {
                            savePlaylist(playlist, playlistFileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                } else {
                    // With no current playlist there is nothing to build on, so the error carries
                    // neither file name nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, which lets CANCEL reach a task that the
     * worker thread is still processing; stopSelf leads to onDestroy, and the cancel intent itself
     * is still passed to super and has no effect when handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
