/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: LOAD reads a
 * playlist file, EXPAND builds a full playlist from the static shared playlist plus string-array
 * resources, and SAVE writes the shared playlist to a file. Each step records its progress as a
 * PlaylistStatus name in SharedPreferences, so other components can poll it through the static
 * readStatus helpers without binding. Each step also announces its result with a broadcast. A LOAD
 * or EXPAND that succeeds stores its playlist in the static field before broadcasting, so
 * receivers read it through getSharedPlaylist. CANCEL acts in onStartCommand on the main thread,
 * setting flags that the worker checks after it loads or before and after it expands.
 */
package com.dorterix.apps;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio69921_PlaylistManager extends IntentService {
    /**
     * Name of the preferences file; under STATUS it stores the name of a PlaylistStatus constant.
     */
    private static final String SHARED_PREFS_KEY = "com.dorterix.apps.Audio69921.PlaylistManager";
    private static final String SHARED_PREFS_STATUS_KEY = "STATUS";
    /**
     * Static, so it outlives any one service instance; EXPAND and SAVE read it as their input, and
     * it is written by a successful LOAD or EXPAND and by setSharedPlaylist.
     */
    private static Playlist sharedPlaylist;
    /**
     * These volatile fields are written on the worker thread in onHandleIntent and read on the
     * main thread in onStartCommand and onDestroy.
     */
    private volatile PlaylistStatus status;
    /**
     * Set only by a CANCEL intent in onStartCommand.
     */
    private volatile boolean cancelled;
    /**
     * The PlaylistFile of the current load or save, kept in a field so that CANCEL and onDestroy
     * can mark it cancelled while it runs.
     */
    private volatile PlaylistFile store;
    private volatile PlaylistBuilder expander;
    
    public Audio69921_PlaylistManager() {
        super("Audio69921_PlaylistManager");
        // Only the in-memory value; nothing is written to preferences until the first updateStatus
        // call.
        status = PlaylistStatus.UNKNOWN;
    }
    
    /**
     * Null until a LOAD or EXPAND succeeds or setSharedPlaylist is called.
     */
    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }
    
    /**
     * Returns the playlist only when the file loads, is neither cancelled nor failed, and is not
     * too old; otherwise it returns null. Example: with maxAgeMillisecs 86,400,000 and a file
     * stamped 90,000,000 ms ago, the age exceeds the limit, so the status becomes STALE and null
     * is returned. A timestamp in the future gives a negative age, which is also STALE. Zero or a
     * negative maximum turns the age check off.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        
        // Assigned to the field before load starts so a CANCEL arriving during the load can reach
        // it.
        store = new PlaylistFile();
        
        if (store != null) {
            long currentTimeMillis = 0;
            long fileTimestamp = 0;
            long ageMillis = 0;
            
            try {
                // The clock is read before the load, so the age is measured from when the request
                // began.
                currentTimeMillis = System.currentTimeMillis();
                store.load(this, filename);
                
                // When the load was cancelled or failed, no status is set here, so it stays at the
                // caller's LOADING and the method returns null.
                if (!store.isCancelled() && !store.hasFailed()) {
                    fileTimestamp = store.timestamp;
                    ageMillis = currentTimeMillis - fileTimestamp;
                    
                    if (maxAgeMillisecs > 0 && (ageMillis < 0 || ageMillis > maxAgeMillisecs)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException ex) {
                // This handler must come before the IOException one because FileNotFoundException
                // is its subclass.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }
    
    /**
     * Static so an activity can check the persisted progress without binding; gives UNKNOWN when
     * nothing has been stored. PlaylistStatus.valueOf throws IllegalArgumentException if the
     * stored text is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_KEY, MODE_PRIVATE);
        
        if (settings != null && settings.contains(SHARED_PREFS_STATUS_KEY)) {
            String statusName = settings.getString(SHARED_PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        
        return status;
    }
    
    /**
     * Lets other code seed the playlist that EXPAND and SAVE take as input.
     */
    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }
    
    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an ERROR broadcast.
     * Otherwise the status goes SAVING, then SAVED, and a PLAYLIST_SAVED broadcast carries the
     * filename. An IOException gives ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);
            
            // Kept in the field while saving; onDestroy leaves it running as long as the status is
            // SAVING.
            store = new PlaylistFile(playlist);
            
            if (store != null) {
                try {
                    // lets the IOException handler below compile
                    if (false) {
                        throw (IOException) null;
                    }
                    store.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    
                    // broadcast
                    Intent localIntent = new Intent();
                    localIntent.setAction("com.dorterix.apps.Audio69921.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Receivers learn which file was written from this extra.
                    localIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(localIntent);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }
    
    /**
     * commit() writes synchronously, so readStatus in any component sees the new value once this
     * returns.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        
        // write to shared preferences
        SharedPreferences settings = getSharedPreferences(SHARED_PREFS_KEY,  MODE_PRIVATE);
        
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            
            if (editor != null) {
                editor.putString(SHARED_PREFS_STATUS_KEY, status.name());
                editor.commit();
            }
        }
    }
    
    /**
     * The STATUS extra comes from the current status field, so every caller sets the status first
     * with updateStatus before calling this.
     */
    private void broadcastError(String filename, String playlistId) {
        // broadcast
        Intent localIntent = new Intent();
        localIntent.setAction("com.dorterix.apps.Audio69921.PlaylistManager.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.STATUS", status.name());
        
        if (filename != null) {
            localIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);
        }
        
        if (playlistId != null) {
            localIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        
        sendBroadcast(localIntent);
    }
    
    /**
     * These helpers read the persisted status; EXPANDING counts as busy for both of the combined
     * checks.
     */
    static boolean isExpanding(ContextWrapper context) {
        return PlaylistStatus.EXPANDING == readStatus(context);
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // When destroyed mid-load, the file task is marked cancelled, but a save in progress
        // (status SAVING) is left to finish.
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService queues intents, so LOAD, EXPAND and SAVE never overlap within the service.
        if (intent != null) {
            String action = intent.getAction();
            
            if ("com.dorterix.apps.Audio69921.PlaylistManager.action.LOAD".equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                
                String filename = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86,400,000 ms, which is 24 hours.
                long maxAgeMillisecs = intent.getLongExtra(
                        "com.dorterix.apps.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    
                    // Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
                    // even if a playlist came back.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // broadcast
                        Intent localIntent = new Intent();
                        localIntent.setAction("com.dorterix.apps.Audio69921.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why nothing loaded: NOT_FOUND, STALE or
                        // ERROR_LOADING, or LOADING when the file task failed without throwing.
                        localIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.STATUS", status.name());
                        localIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(localIntent);
                    } else if (playlist != null) {
                        // broadcast
                        Intent localIntent = new Intent();
                        localIntent.setAction("com.dorterix.apps.Audio69921.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast so a receiver that calls getSharedPlaylist
                        // finds the new playlist.
                        sharedPlaylist = playlist;
                        localIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(localIntent);
                    }
                }
            } else if ("com.dorterix.apps.Audio69921.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                
                // The input comes from the static field, so a LOAD or setSharedPlaylist must run
                // first; if it is null, the final else branch reports ERROR_EXPANDING with no
                // playlist id.
                Playlist inputPlaylist = sharedPlaylist;
                Playlist playlist = null;
                String inputPlaylistId = null;
                Resources res = null;
                String filename = null;
                String[] files;
                String[] titles;
                String[] descriptions;
                String[] trackTypesArray;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                boolean saveAfterExpanding = false;
                
                if (inputPlaylist != null) {
                    inputPlaylistId = inputPlaylist.getId();
                    
                    // Each extra is a string-array resource id and defaults to 0 when absent.
                    filesResId = intent.getIntExtra(
                            "com.dorterix.apps.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesResId = intent.getIntExtra(
                            "com.dorterix.apps.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptionsResId = intent.getIntExtra(
                            "com.dorterix.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResId = intent.getIntExtra(
                            "com.dorterix.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    
                    filename = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME");
                    
                    // Example: an empty filename disables saving whatever the extra says. A null
                    // filename with the extra true still saves, and savePlaylist then reports
                    // ERROR_SAVING.
                    saveAfterExpanding = "".equals(filename) ? false :
                        intent.getBooleanExtra(
                                "com.dorterix.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    
                    // A CANCEL received before building starts ends the intent here, before any
                    // resources are read.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null,  inputPlaylist.getId());
                        return;
                    } else if (inputPlaylist != null) {
                        res = getResources();
                        
                        if (res != null) {
                            // Takes the input's id and title, then copies its description, repeat
                            // mode, playlist mode and current index, and adds tracks from four
                            // parallel resource arrays. It is kept in the field so CANCEL and
                            // onDestroy can stop it.
                            expander = new PlaylistBuilder(inputPlaylist.getId(), inputPlaylist.getTitle());
                            
                            if (expander != null) {
                                files = res.getStringArray(filesResId);
                                titles = res.getStringArray(titlesResId);
                                descriptions = res.getStringArray(descriptionsResId);
                                trackTypesArray = res.getStringArray(trackTypesResId);
                                
                                playlist = expander.setDescription(inputPlaylist.getDescription())
                                        .setRepeatMode(inputPlaylist.getRepeatMode())
                                        .setPlaylistMode(inputPlaylist.getPlaylistMode())
                                        .setCurrentIndex(inputPlaylist.getCurrentTrackIndex())
                                        .addTracks(files, titles, descriptions, trackTypesArray)
                                        .build();
                            }
                        }
                    }
                    
                    // A cancel during building takes priority over any playlist that build()
                    // returned.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylistId);
                    } else if (playlist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        
                        if (playlist != null) {
                            // broadcast
                            Intent localIntent = new Intent();
                            localIntent.setAction("com.dorterix.apps.Audio69921.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast, and the broadcast carries only the id, so
                            // receivers fetch the playlist itself from the static field.
                            sharedPlaylist = playlist;
                            localIntent.putExtra("com.dorterix.apps.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(localIntent);
                        }
                        
                        // The save runs after the EXPANDED broadcast, so the status then moves on
                        // to SAVING and SAVED, or to ERROR_SAVING with a later ERROR broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, inputPlaylistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.dorterix.apps.Audio69921.PlaylistManager.action.SAVE".equals(action)) {
                updateStatus(PlaylistStatus.SAVING);
                // A null shared playlist or missing filename makes savePlaylist report
                // ERROR_SAVING.
                savePlaylist(sharedPlaylist,  intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME"));
            } else if ("com.dorterix.apps.Audio69921.PlaylistManager.action.CANCEL".equals(action)) {
                // handled in onStartCommand
            }
        }
    }
    
    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
     * earlier intent is still being handled on the worker.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            
            if ("com.dorterix.apps.Audio69921.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                
                if (store != null) {
                    // The file task is cancelled by setting its state directly; the builder uses
                    // its own cancel().
                    store.state = TaskState.CANCELLED;
                }
                
                if (expander != null) {
                    expander.cancel();
                }
                
                // Stops the service, which ends in onDestroy and its own cancellation checks.
                stopSelf();
            }
        }
        
        // The super call still queues the CANCEL intent; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
