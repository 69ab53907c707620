/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the intent's action string. Those requests record their progress in the
 * status field and in private SharedPreferences through setStatus, so the static getStatus and
 * is...() helpers can read it from any context without a service instance. A loaded or expanded
 * playlist goes into the static currentPlaylist before a broadcast announces it, and receivers
 * fetch it back through getCurrentPlaylist. A CANCEL action is caught on the main thread in
 * onStartCommand, which flags the active PlaylistFile or PlaylistBuilder so the worker's checks
 * after load or build report a cancellation instead of a result.
 */
package com.dorterix.apps;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio69936_PlaylistManager extends IntentService {
    
    /**
     * Shared by every instance and by callers of the static accessors; it holds the last playlist
     * loaded or expanded here, or one set from outside through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;                
    /**
     * Set on the main thread by a CANCEL in onStartCommand and read by the worker in
     * onHandleIntent, hence volatile; once set it stays set for the rest of this service
     * instance's life.
     */
    private volatile boolean cancelRequested;
    /**
     * Replaced on each load or save so onStartCommand and onDestroy can mark the file operation in
     * progress as cancelled.
     */
    private volatile PlaylistFile playlistStore;
    /**
     * Builder of the latest expand; onStartCommand and onDestroy cancel it, and onHandleIntent
     * checks isCancelled after build.
     */
    private volatile PlaylistBuilder playlistExpander;
    
    /**
     * In-memory copy of the last status written by setStatus; it feeds the STATUS extra of error
     * and not-loaded broadcasts and the SAVING test in onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * Returns the stored playlist only when the file loads, is neither cancelled nor failed, and
     * is young enough; otherwise returns null with the reason left in status (STALE, NOT_FOUND or
     * ERROR_LOADING), or with no new status when the store reports cancellation or failure without
     * throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
        
        // The clock is read before loading, so the time spent reading the file is not added to the
        // measured age.
        long now = System.currentTimeMillis();
        playlistStore = new PlaylistFile();
        if (playlistStore != null) {
            try {
                playlistStore.load(this, filename);
                
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    // Example with maxAgeMillisecs 1000: a file saved 400 ms ago gives age 400 and
                    // is FRESH; one saved 1500 ms ago is STALE; a timestamp in the future gives a
                    // negative age and is also STALE.
                    long age = now - playlistStore.timestamp;
                    // a non-positive maximum age means the saved file never goes stale
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                        result = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException notfoundEx) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return result;
    }
    
    /**
     * Reads the status persisted by setStatus, so it reflects the last request of any instance,
     * and gives UNKNOWN when none was ever written.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        
        SharedPreferences prefs = context.getSharedPreferences(
                "com.dorterix.apps.Audio69936.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        
        return result;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * Writes the playlist and broadcasts PLAYLIST_SAVED with the filename; a null playlist, a null
     * or empty filename, or an IOException all end in ERROR_SAVING and an ERROR broadcast carrying
     * the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistFile(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.dorterix.apps.Audio69936.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                    // Returning here skips the error reporting below, which every other path
                    // reaches.
                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * commit writes synchronously, so the new status is stored before the broadcast that follows
     * in each caller and before the next request reads it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        
        SharedPreferences prefs = getSharedPreferences(
                "com.dorterix.apps.Audio69936.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }
    
    /**
     * The STATUS extra takes the current status field, so callers set the error status before
     * calling.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction("com.dorterix.apps.Audio69936.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.dorterix.apps.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            intent.putExtra("com.dorterix.apps.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(intent);
    }
    
    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }
    
    /**
     * These helpers read the persisted status, so any caller holding a context can ask them
     * without reaching the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    public Audio69936_PlaylistManager() {
        super("Audio69936_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; other file work and a pending or running expand
        // are cancelled when the service goes away.
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.dorterix.apps.Audio69936.PlaylistManager.action.LOAD".equals(action)) {
            
                // LOADING is recorded before the filename check, so an empty name moves straight
                // from LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                            
                Playlist playlist = null;
            
                String filename = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME");
                // A missing max-age extra falls back to Audio69936.ONE_DAY_MILLIS; zero or a
                // negative value turns off the age check in loadPlaylist.
                long maxAgeMillisecs = intent.getLongExtra("com.dorterix.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", Audio69936.ONE_DAY_MILLIS);
            
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
            
                    // Cancellation is tested first because a cancelled load also returns null and
                    // would otherwise be reported as not loaded.
                    if (cancelRequested || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.dorterix.apps.Audio69936.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before sending so a receiver reading getCurrentPlaylist sees the
                        // new playlist.
                        setCurrentPlaylist(playlist);
                        intent2.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intent2);
                    }        
                    else {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.dorterix.apps.Audio69936.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is whatever loadPlaylist left, such as STALE or
                        // NOT_FOUND, telling receivers why nothing was loaded.
                        intent2.putExtra("com.dorterix.apps.PlaylistManager.extra.STATUS", status.name());
                        intent2.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intent2);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            
            } else if ("com.dorterix.apps.Audio69936.PlaylistManager.action.EXPAND".equals(action)) {
            
                setStatus(PlaylistStatus.EXPANDING);
            
                Playlist playlist = null;
                // Expansion starts from the static current playlist; without one the request fails
                // with ERROR_EXPANDING and an ERROR broadcast with no ids.
                Playlist currentPlaylist = Audio69936_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    String playlistID = currentPlaylist.getId();
            
                    // Each id names a string array resource; the four arrays go to addTracks
                    // together in this order.
                    int filesResID = intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResID = intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResID = intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            
                    String filename = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME");
                    // True only when the flag is set and filename is not the empty string; a
                    // missing filename passes this test and is then rejected by savePlaylist with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.dorterix.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
            
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    }
                    else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getTitle());
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResID);
                                String[] titles = resources.getStringArray(titlesResID);
                                String[] descriptions = resources.getStringArray(descriptionsResID);
                                String[] trackTypes = resources.getStringArray(trackTypesResID);
                                // The new playlist keeps the current id, title, description,
                                // repeat and playlist modes and existing tracks, then gains the
                                // tracks read from the resources.
                                playlist = playlistExpander.setDescription(currentPlaylist.getDescription()).
                                        setRepeatMode(currentPlaylist.getRepeatMode()).
                                        setPlaylistMode(currentPlaylist.getPlaylistMode()).
                                        setTracks(currentPlaylist.getTracks()).
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }
            
                    // Tested after build because a CANCEL on the main thread can cancel the
                    // builder while it runs.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent intent2 = new Intent();
                            intent2.setAction("com.dorterix.apps.Audio69936.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            intent2.putExtra("com.dorterix.apps.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intent2);
                        }
                
                        // Saving runs after the EXPANDED broadcast, so receivers hear of the
                        // expanded playlist before the file is written.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            
            } else if ("com.dorterix.apps.Audio69936.PlaylistManager.action.SAVE".equals(action)) {
            
                // Recorded before savePlaylist checks its arguments; a null current playlist or
                // filename then ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);                   
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME"));
            
            } else if ("com.dorterix.apps.Audio69936.PlaylistManager.action.CANCEL".equals(action)) {
            
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread while the worker may be busy, so CANCEL takes effect at once
        // instead of waiting in the queue behind the request it targets.
        if (intent != null && "com.dorterix.apps.Audio69936.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelRequested = true;
            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // stopSelf leads to onDestroy, which again cancels whatever is still pending or
            // running.
            stopSelf();
        }
        // The CANCEL intent is still handed to the superclass, which queues it for onHandleIntent
        // like any other action.
        return super.onStartCommand(intent, flags, startId);
    }
}
