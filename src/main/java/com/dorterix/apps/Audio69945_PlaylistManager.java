/*
 * Runs playlist work off the main thread as an IntentService. LOAD reads a playlist file and
 * checks its age, EXPAND builds a larger playlist from the in-memory one plus resource string
 * arrays, and SAVE writes the in-memory playlist to a file. Each handler reports its result with a
 * broadcast, and receivers fetch the playlist itself from the static currentPlaylist slot, not
 * from the intent. Every state change goes through setStatus, which also commits it to shared
 * preferences so the static status queries work without a service instance. A CANCEL intent is
 * caught in onStartCommand on the main thread, where it flags the volatile fields and stops the
 * service while a worker-thread job may still be running.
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

public class Audio69945_PlaylistManager extends IntentService {
    
    /**
     * Latest phase of this instance, and the value sent in STATUS extras. It is volatile because
     * onDestroy and onStartCommand read it on the main thread while onHandleIntent writes it on
     * the worker thread.
     */
    private volatile 
    PlaylistStatus 
    status = PlaylistStatus.UNKNOWN;
    
    /**
     * File task of the current load or save. Each call of loadPlaylist or savePlaylist replaces
     * it, and the main thread can mark it cancelled.
     */
    private volatile
    PlaylistFile 
    store;
    
    /**
     * Builder of the current EXPAND job, kept so that a cancel or onDestroy can stop its build.
     */
    private volatile
    PlaylistBuilder
    expander;

    /**
     * Set by a CANCEL intent and never cleared in this instance, so a later LOAD result is
     * reported as cancelled and a later EXPAND returns early.
     */
    private volatile
    boolean
    cancelled;
    
    /**
     * Shared across the process. A successful LOAD or EXPAND replaces it before broadcasting, so
     * receivers calling getCurrentPlaylist on the broadcast see the new list. EXPAND and SAVE read
     * it as their input, so it must be filled first; otherwise they report ERROR_EXPANDING or
     * ERROR_SAVING.
     */
    private static
    Playlist
    currentPlaylist;
    
    static
    Playlist
    getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    
    static
    void
    setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
    
    @Override
    public void onDestroy()
    {
        // A running store is marked cancelled unless a save is under way, so a write in progress
        // is left to finish. A running build is cancelled whatever the status.
        if (this.status != PlaylistStatus.SAVING && 
                this.store != null && (this.store.isRunning() || this.store.isPending()))
            this.store.state = TaskState.CANCELLED;
        
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending()))
            this.expander.cancel();
        
        super.onDestroy();
    }
    
    @Override
    protected
    void 
    onHandleIntent(Intent intent)
    {
        // IntentService calls this on its single worker thread, one queued intent at a time, so
        // LOAD, EXPAND and SAVE never overlap within the service.
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.dorterix.apps.Audio69945.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);

                final String filename =
                    intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME");

                // The default age limit is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. A value
                // of zero or less turns the age check off in loadPlaylist.
                long maxAgeMillis =
                    intent.getLongExtra("com.dorterix.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);

                // A missing or empty name fails before any file access. When the name was null,
                // the ERROR broadcast carries ERROR_LOADING and no FILENAME extra.
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);

                } else {
                    // Perform loading:
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Finalize result:
                    if (this.cancelled ||
                        (this.store != null && this.store.isCancelled()) ||
                        (this.expander != null && this.expander.isCancelled())) {
                        // Cancellation takes priority over the load result: any of the three flags
                        // turns even a successfully read playlist into CANCELLED_LOADING and
                        // leaves currentPlaylist unchanged.
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);

                    } else if (playlist == null) {
                        // Intent for reporting back that the play list is not loaded.
                        final Intent notLoaded = new Intent();
                        // Sent for stale, missing, unreadable or failed files. STATUS tells which:
                        // STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when the store failed
                        // without throwing.
                        notLoaded.setAction("com.dorterix.apps.Audio69945.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoaded.putExtra("com.dorterix.apps.PlaylistManager.extra.STATUS", this.status.name());
                        notLoaded.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);
                        // Notify the intent receivers that the play list  is not loaded.
                        this.sendBroadcast(notLoaded);

                    } else {
                        if (playlist != null) {
                            // Intent for reporting back that the play list is loaded.
                            final Intent loaded = new Intent();
                            // The status stays FRESH as set by loadPlaylist. The playlist is not
                            // put in the intent; it is published through currentPlaylist just
                            // below.
                            loaded.setAction("com.dorterix.apps.Audio69945.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Provide the loaded play list
                            currentPlaylist = playlist;
                            loaded.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);
                            // Notify the intent receivers that the play list  is loaded.
                            this.sendBroadcast(loaded);
                        }
                    }
                }
                
            } else if ("com.dorterix.apps.Audio69945.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);

                // Read once into a local, so a concurrent setCurrentPlaylist cannot swap the input
                // during the build.
                final Playlist playlist = currentPlaylist;

                // With nothing to expand, the ERROR broadcast carries neither a filename nor a
                // playlist id.
                if (playlist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);

                } else {
                    String playlistId =
                        playlist.getId();

                    // Resource ids of four string arrays whose entries are added as tracks. Each
                    // defaults to zero when its extra is absent.
                    int filesResId =
                        intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.FILES_RES_ID", 0);

                    int titlesResId =
                        intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.TITLES_RES_ID", 0);

                    int descriptionsResId =
                        intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

                    int trackTypesResId =
                        intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    final String filename =
                        intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME");

                    // Saving happens only when the extra is true and the name is not the empty
                    // string. savePlaylist checks the name again before writing.
                    boolean saveAfterExpanding =
                        !"".equals(filename) &&
                        intent.getBooleanExtra("com.dorterix.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // perform expanding:
                    Playlist expanded = null;
                    // A cancel that arrived before the build ends the job here, with no expander
                    // created and nothing saved.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources resources =
                            this.getResources();
                        
                        if (resources != null) {
                            // The builder is stored in the field before building, so
                            // onStartCommand or onDestroy can cancel it while build runs.
                            this.expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                
                                // The new playlist starts from the current tracks, description and
                                // category, then gets the resource tracks added. currentPlaylist
                                // is not touched unless the build succeeds.
                                expanded = 
                                    this.expander.
                                        setTracks(playlist.getTracks()).
                                        setDescription(playlist.getDescription()).
                                        setCategory(playlist.getCategory()).
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }

                    // finalize result:
                    if (this.expander != null && this.expander.isCancelled()) {
                        // A cancelled build is reported as cancelled even if build returned a
                        // playlist, and nothing is saved.
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        
                    } else if (expanded == null) {
                        // A null result also covers the case where getResources gave nothing and
                        // the builder never ran.
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);

                    } else {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        
                        if (expanded != null) {
                            // Intent for reporting back that the play list is expanded.
                            final Intent loaded = new Intent();
                            // Broadcast that the play list is expanded.
                            loaded.setAction("com.dorterix.apps.Audio69945.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Provide the expanded play list
                            currentPlaylist = expanded;
                            // Receivers identify the expanded list by PLAYLIST_ID and read the
                            // list itself from currentPlaylist, which was replaced just above.
                            loaded.putExtra("com.dorterix.apps.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            // Notify the intent receivers that the play list is expanded.
                            this.sendBroadcast(loaded);
                        }

                        // The save runs after the EXPANDED broadcast, in the same worker call. It
                        // moves the status on to SAVING, then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            this.savePlaylist(expanded, filename);
                    }
                }
                
            } else if ("com.dorterix.apps.Audio69945.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever currentPlaylist holds at this moment; savePlaylist sets
                // SAVING again once its inputs pass.
                this.setStatus(PlaylistStatus.SAVING);

                this.savePlaylist(
                    currentPlaylist,
                    intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME")
                );
                
            } else if ("com.dorterix.apps.Audio69945.PlaylistManager.action.CANCEL".equals(action)) {
                // Nothing to do, as it's handled in onStartCommand.
            }
        }
    }
    
    @Override
    public
    int
    onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread when the intent is delivered, before IntentService queues it.
        // This lets a CANCEL take effect while an earlier job is still running on the worker
        // thread.
        if (intent != null) {
            final String action = intent.getAction();
            
            if ("com.dorterix.apps.Audio69945.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true; // volatile
                // Cancel running store's task:
                if (store != null)
                    store.state = TaskState.CANCELLED;
                // Cancel running expander's task:
                if (expander != null)
                    expander.cancel();
                // Stop the service:
                this.stopSelf();
            }
        }
        
        // The CANCEL intent is still passed on and queued, and onHandleIntent treats it as a
        // no-op.
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Returns the playlist only when the store read it without cancel or failure and it is not too
     * old. Every other outcome returns null, and the status records the reason.
     */
    private
    Playlist 
    loadPlaylist(String fileName, long maxAgeMillis)
    {
        Playlist result = null;
        
        this.store = new PlaylistFile();
        if (this.store != null) {
            try {
                // The clock is read before the load, so age counts from when loading began. With
                // the one-day default, a file stamped 25 hours earlier gives 90,000,000 ms, which
                // exceeds 86,400,000 ms, so it is STALE.
                long now = System.currentTimeMillis();
                
                this.store.load(this, fileName);
                // If the store was cancelled or failed without throwing, result stays null and the
                // status is left at LOADING.
                if (!this.store.isCancelled() && !this.store.hasFailed()) {
                    long ageMillis = (now - this.store.timestamp);
                    // A negative age, meaning a timestamp later than now, also counts as stale.
                    // With maxAgeMillis at zero or below, any age is accepted.
                    if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        this.setStatus(PlaylistStatus.STALE);
                        result = null;
                    } else {
                        result = this.store.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                    }
                }
                
            } catch (FileNotFoundException ex) {
                // Caught before IOException, its superclass, so a missing file gets its own
                // NOT_FOUND status and is not logged.
                this.setStatus(PlaylistStatus.NOT_FOUND);
                result = null;
                
            } catch (IOException ex) {
                ex.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                result = null;
            }
        }
        
        return result;
    }
    
    /**
     * Checks its inputs, writes the playlist through a new store, and broadcasts PLAYLIST_SAVED on
     * success or ERROR on failure.
     */
    private void
    savePlaylist(Playlist playlist, String fileName)
    {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);

        } else {
            // SAVING must be set before the store is created, so that onDestroy sees it and leaves
            // this write alone.
            this.setStatus(PlaylistStatus.SAVING);
            
            this.store = new PlaylistFile(playlist);
            if (this.store != null) {
                try {
                    this.store.save(this, fileName);
                    this.setStatus(PlaylistStatus.SAVED);
                    
                    // Intent for reporting back that the play list is saved.
                    final Intent saved = 
                        new Intent();

                    // Broadcast that the play list is saved.
                    saved.setAction("com.dorterix.apps.Audio69945.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    saved.addCategory(Intent.CATEGORY_DEFAULT);
                    
                    // Notify the intent receivers that the play list is saved.
                    saved.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", fileName);
                    
                    this.sendBroadcast(saved);

                } catch (IOException ex) {
                    ex.printStackTrace();
                    this.setStatus(PlaylistStatus.ERROR_SAVING);
                    this.broadcastError(fileName, null);
                }
            }
        }
    }
    
    /**
     * Reads the last status committed by any instance, or UNKNOWN if none was stored. valueOf
     * throws IllegalArgumentException if the stored name matches no constant.
     */
    static
    PlaylistStatus
    getStatus(ContextWrapper context)
    {
        PlaylistStatus status =
            PlaylistStatus.UNKNOWN;
        
        final SharedPreferences prefs =
            context.getSharedPreferences("com.dorterix.apps.Audio69945.PlaylistManager", Context.MODE_PRIVATE);
        
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                String name =
                    prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());

                status =
                    PlaylistStatus.valueOf(name);
            }
        }
        
        return status;
    }
    
    private
    void
    setStatus(PlaylistStatus status)
    {
        this.status = status; // volatile
        
        final SharedPreferences prefs =
            this.getSharedPreferences("com.dorterix.apps.Audio69945.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editor =
                prefs.edit();

            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the new status is stored before the broadcast
                // that follows each setStatus call.
                editor.commit();
            }
        }
    }
    
    /**
     * True while the last stored status is LOADING or EXPANDING. Once a job finishes, the status
     * moves on, for example to FRESH or EXPANDED, and this turns false.
     */
    static
    boolean
    isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status =
            getStatus(context);
        
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }
    
    static
    boolean
    isExpanding(ContextWrapper context)
    {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }
    
    static
    boolean
    isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status =
            getStatus(context);
        
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Sends the current status in STATUS. FILENAME and PLAYLIST_ID are added only when non-null,
     * so receivers must treat both as optional.
     */
    private
    void
    broadcastError(String fileName, String playlistId)
    {
        final Intent error =
            new Intent();
        
        error.setAction("com.dorterix.apps.Audio69945.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.dorterix.apps.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null)
            error.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", fileName);
        if (playlistId != null)
            error.putExtra("com.dorterix.apps.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        this.sendBroadcast(error);
    }

    /**
     * The name goes to IntentService, which uses it for its worker thread.
     */
    public Audio69945_PlaylistManager() {
        super("Audio69945_PlaylistManager");
    }
    
}
