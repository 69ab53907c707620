/*
 * Runs playlist jobs one at a time on a worker thread: loading a saved playlist, expanding the
 * current playlist with tracks from string-array resources, and saving it to a file. CANCEL is
 * handled earlier, in onStartCommand on the main thread, so it can flag the running job before the
 * cancel intent itself is queued. The last loaded or expanded playlist is kept in a static field
 * that other components read through getCurrentPlaylist. Each step writes a status to
 * SharedPreferences so other components can poll it through the static helpers. Results go out as
 * broadcasts: loaded, not loaded, expanded, saved or error.
 */
package com.dorterix.apps;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio69956_PlaylistManager extends IntentService {

    /**
     * Shared by every instance and by other classes through the static accessors. LOAD and EXPAND
     * replace it only after they succeed, EXPAND uses it as its template, and SAVE writes it out.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread writes it while onStartCommand and onDestroy read it on
     * the main thread. It mirrors the value that setStatus last persisted.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the most recent load or save task, so CANCEL and onDestroy can mark it cancelled while
     * it runs.
     */
    private volatile PlaylistFile cache;
    private volatile PlaylistBuilder expander;
    /**
     * Set only in onStartCommand. Once it is set, a LOAD in this instance reports
     * CANCELLED_LOADING and an EXPAND returns before it builds anything.
     */
    private volatile boolean cancelled;

    public Audio69956_PlaylistManager() {
        super("Audio69956_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the cached playlist only if the file loads without being cancelled or failing, and
     * is no older than the limit. Otherwise it returns null with status STALE, NOT_FOUND or
     * ERROR_LOADING. A cancelled or failed load sets no status, so the caller's LOADING remains.
     */
    private Playlist loadPlaylist(String filename, long expireAfterMillisecs) {
        Playlist result = null;
        long now;
        long age;
        cache = new PlaylistFile();
        if (cache != null) {
            try {
                // The time is taken before load, so age is measured from when loading began, not
                // from when it finished.
                now = System.currentTimeMillis();
                cache.load(this, filename);
                if (!cache.isCancelled() && !cache.hasFailed()) {
                    // Example: with timestamp 1000, now 5000 and a limit of 3000, age is 4000,
                    // which is over 3000, so the result is STALE and null. A negative age, meaning
                    // the timestamp is in the future, is also treated as stale.
                    age = now - cache.timestamp;
                    // a non-positive maximum age means the cached playlist never expires
                    if (expireAfterMillisecs > 0 && (age < 0 || age > expireAfterMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = cache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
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
     * Reads the persisted status, so callers do not need a running service. It returns UNKNOWN
     * when nothing was stored. valueOf throws IllegalArgumentException if the stored text is not a
     * constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = context.getSharedPreferences("com.dorterix.apps.Audio69956.PlaylistManager", MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains("STATUS")) {
                String s = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(s);
            }
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
     * broadcast. Otherwise the status goes SAVING, then SAVED with a PLAYLIST_SAVED broadcast, or
     * ERROR_SAVING if an IOException occurs.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {


            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The save task replaces cache, so a CANCEL can reach it. onDestroy leaves it alone
            // while the status is SAVING.
            cache = new PlaylistFile(playlist);
            if (cache != null) {
                try {
                    cache.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();
                    intent.setAction("com.dorterix.apps.Audio69956.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Updates the field first and then persists it. commit() writes synchronously, so a getStatus
     * call after this returns the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings = getSharedPreferences("com.dorterix.apps.Audio69956.PlaylistManager", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.dorterix.apps.Audio69956.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Uses the status field, so each caller runs setStatus before broadcastError to send the
        // matching reason.
        intent.putExtra("com.dorterix.apps.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            intent.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            intent.putExtra("com.dorterix.apps.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(intent);
    }

    /**
     * These three helpers read only the persisted status. They reflect the last setStatus of any
     * instance, including one already destroyed.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // An in-progress save is left to finish. Pending or running loads and expansions are
        // cancelled when the service goes away.
        if (status != PlaylistStatus.SAVING) {
            if (cache != null) {
                if (cache.isPending() || cache.isRunning()) {
                    cache.state = TaskState.CANCELLED;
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

    /**
     * This method is invoked on the worker thread with a request to process. Only one Intent is
     * processed at a time, but the processing happens on a worker thread that runs independently
     * from other application logic. So, if this code takes a long time, it will hold up other
     * requests to the same IntentService, but it will not hold up anything else. When all requests
     * have been handled, the IntentService stops itself, so you should not call stopSelf().
     *
     * @param intent The value passed to {@link android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {


        if (intent != null) {

            // A null intent, an unknown action or CANCEL falls through without doing anything.
            final String action = intent.getAction();

            if ("com.dorterix.apps.Audio69956.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME");
                // Without the extra, the limit defaults to Audio69956.DAY_MILLIS. A zero or
                // negative value turns off expiry in loadPlaylist.
                long expireAfterMillisecs = intent.getLongExtra("com.dorterix.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", Audio69956.DAY_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, expireAfterMillisecs);

                    // Cancellation is checked before the result. A playlist that loaded while a
                    // cancel was flagged is dropped and reported as CANCELLED_LOADING.
                    if (cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.dorterix.apps.Audio69956.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast, so receivers calling getCurrentPlaylist see
                        // the new playlist. The status stays FRESH, as loadPlaylist set it.
                        currentPlaylist = playlist;
                        broadcast.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.dorterix.apps.Audio69956.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason, STALE, NOT_FOUND or ERROR_LOADING, or LOADING if the
                        // load was cancelled or failed, so receivers can tell the cases apart.
                        broadcast.putExtra("com.dorterix.apps.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                }
            } else if ("com.dorterix.apps.Audio69956.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // EXPAND builds on the current playlist. With none set, it broadcasts
                // ERROR_EXPANDING with no filename and no id.
                Playlist template = currentPlaylist;
                String playlistId = null;
                if (template != null) {
                    playlistId = template.getId();
                    // Each id defaults to 0. Each must name a string-array resource, because
                    // getStringArray throws Resources.NotFoundException for an id that does not
                    // exist.
                    int filenamesRes = intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesRes = intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsRes = intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int tracktypesRes = intent.getIntExtra("com.dorterix.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME");
                    // if we want to save the playlist, be sure there is a filename
                    boolean save = !"".equals(filename) && intent.getBooleanExtra("com.dorterix.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    if (cancelled) {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, template.getId());
                        return;

                    } else {

                        if (template != null) {
                            Resources resources = getResources();
                            if (resources != null) {

                                expander = new PlaylistBuilder(template.getId(), template.getTitle());
                                if (expander != null) {
                                    String[] filenames = resources.getStringArray(filenamesRes);
                                    String[] titles = resources.getStringArray(titlesRes);
                                    String[] descriptions = resources.getStringArray(descriptionsRes);
                                    String[] tracktypes = resources.getStringArray(tracktypesRes);

                                    // The result keeps the template's id, title, description,
                                    // repeat and playlist modes and existing tracks, then appends
                                    // the tracks built from the four parallel arrays.
                                    playlist = expander.setDescription(template.getDescription())
                                            .setRepeatMode(template.getRepeatMode())
                                            .setPlaylistMode(template.getPlaylistMode())
                                            .setTracks(template.getTracks())
                                            .addTracks(filenames, titles, descriptions, tracktypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // A cancel during the build takes priority over any playlist that build
                    // returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (playlist != null) {

                        setStatus(PlaylistStatus.EXPANDED);
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.dorterix.apps.Audio69956.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Published before the broadcast. The optional save runs afterwards, so
                        // PLAYLIST_EXPANDED is sent before PLAYLIST_SAVED.
                        currentPlaylist = playlist;
                        broadcast.putExtra("com.dorterix.apps.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                        sendBroadcast(broadcast);
                        if (save) {
                            savePlaylist(playlist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.dorterix.apps.Audio69956.PlaylistManager.action.SAVE".equals(action)) {

                // Saves whatever is current. If no playlist was loaded or expanded, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);

            } else if ("com.dorterix.apps.Audio69956.PlaylistManager.action.CANCEL".equals(action)) {
                // nothing special to do here - onStartCommand has
                // already handled it
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, ahead of the worker queue. It flags the running load or expand
        // and stops the service. The intent is still handed to super, so it reaches
        // onHandleIntent, which does nothing for CANCEL.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.dorterix.apps.Audio69956.PlaylistManager.action.CANCEL".equals(action)) {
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

}
