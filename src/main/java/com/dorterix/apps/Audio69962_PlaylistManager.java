/*
 * Runs playlist load, expand and save requests on a background worker, one at a time, with the
 * intent's action choosing the job, and reports each outcome as a broadcast. LOAD reads a
 * PlaylistFile, checks its age and stores the result in the static currentPlaylist. EXPAND
 * rebuilds that playlist from four string-array resources through a PlaylistBuilder and can then
 * save it. SAVE writes currentPlaylist to a named file. Each stage records a PlaylistStatus both
 * in a field and in private SharedPreferences, so other components can poll it through the static
 * helpers, while a CANCEL intent is acted on in onStartCommand by setting flags the worker checks.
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

public class Audio69962_PlaylistManager extends IntentService {

	/**
	 * The simple class name is also the worker thread name passed to super in the constructor.
	 */
	private static final String CLASS = Audio69962_PlaylistManager.class.getSimpleName();
	private static final String DOT = ".";

	private static final String PACKAGE = "com.dorterix.apps";

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms; the product fits in int before it is widened to long.
	 */
	private static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // one day

	/**
	 * Written only by a CANCEL intent in onStartCommand on the main thread and read by the worker
	 * in onHandleIntent; volatile makes that write visible across the two threads. Nothing resets
	 * it, so later LOAD or EXPAND intents handled by the same instance see it too.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the last value written through setStatus; broadcasts read this field, while outside
	 * components read the copy kept in SharedPreferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Key under which setStatus stores the status name and getStatus reads it back.
	 */
	private static final String STATUS_PP = "STATUS";

	/**
	 * Also serves as the SharedPreferences file name and as the prefix of every action and
	 * broadcast name below.
	 */
	private static final String PLAYLIST_MANAGER_PACKAGE_CLASS = "com.dorterix.apps.Audio69962.PlaylistManager";

	private static final String PLAYLIST_MANAGER_DATA_BROADCAST_PACKAGE_CLASS =
		PLAYLIST_MANAGER_PACKAGE_CLASS + DOT + "broadcast";

	private static final String PLAYLIST_MANAGER_ERROR_ACTION_NAME =
		PLAYLIST_MANAGER_DATA_BROADCAST_PACKAGE_CLASS + DOT + "ERROR";

	/**
	 * Extra keys are built from PACKAGE, not from the action prefix above, so senders must use
	 * these constants.
	 */
	private static final String PLAYLIST_MANAGER_PACKAGE_CLASS_EXTRA =
		PACKAGE + DOT + "PlaylistManager" + DOT + "extra";

	private static final String PLAYLIST_MANAGER_FILENAME_EXTRA =
		PLAYLIST_MANAGER_PACKAGE_CLASS_EXTRA + DOT + "FILENAME";

	public static final String PLAYLIST_MANAGER_PLAYLIST_ID_EXTRA =
		PLAYLIST_MANAGER_PACKAGE_CLASS_EXTRA + DOT + "PLAYLIST_ID";

	private static final String PLAYLIST_MANAGER_STATUS_EXTRA =
		PLAYLIST_MANAGER_PACKAGE_CLASS_EXTRA + DOT + "STATUS";

	/**
	 * Task of the current load or save; each call replaces it, so onDestroy and onStartCommand
	 * cancel whichever one is active.
	 */
	private volatile PlaylistFile playlistCache;
	/**
	 * Builder of the last EXPAND; it stays set after that job, so its cancelled flag is also
	 * checked by later LOAD requests.
	 */
	private volatile PlaylistBuilder playlistExpander;
	public static final String PLAYLIST_MANAGER_ACTION_NAME_SPACE =
		PLAYLIST_MANAGER_PACKAGE_CLASS + DOT + "action";
	public static final String PLAYLIST_MANAGER_ACTION_LOAD_NAME =
		PLAYLIST_MANAGER_ACTION_NAME_SPACE + DOT + "LOAD";

	private static final String PLAYLIST_MANAGER_DATA_BROADCAST_PLAYLIST_SAVED_NAME =
		PLAYLIST_MANAGER_DATA_BROADCAST_PACKAGE_CLASS + DOT + "PLAYLIST_SAVED";

	private static final String PLAYLIST_MANAGER_ACTION_SAVE_NAME =
		PLAYLIST_MANAGER_ACTION_NAME_SPACE + DOT + "SAVE";

	private static final String PLAYLIST_MANAGER_ACTION_EXPAND_NAME =
		PLAYLIST_MANAGER_ACTION_NAME_SPACE + DOT + "EXPAND";

	public static final String PLAYLIST_MANAGER_PACKAGE_CLASS_EXTRA_MAX_AGE_MILLISECS =
		PLAYLIST_MANAGER_PACKAGE_CLASS_EXTRA + DOT + "MAX_AGE_MILLISECS";

	public static final String PLAYLIST_MANAGER_FILES_RES_ID_EXTRA =
		PLAYLIST_MANAGER_PACKAGE_CLASS_EXTRA + DOT + "FILES_RES_ID";

	public static final String PLAYLIST_MANAGER_TITLES_RES_ID_EXTRA =
		PLAYLIST_MANAGER_PACKAGE_CLASS_EXTRA + DOT + "TITLES_RES_ID";

	private static final String PLAYLIST_MANAGER_DESCRIPTIONS_RES_ID_EXTRA =
		PLAYLIST_MANAGER_PACKAGE_CLASS_EXTRA + DOT + "DESCRIPTIONS_RES_ID";

	public static final String PLAYLIST_MANAGER_TRACK_TYPES_RES_ID_EXTRA =
		PLAYLIST_MANAGER_PACKAGE_CLASS_EXTRA + DOT + "TRACK_TYPES_RES_ID";

	public static final String PLAYLIST_MANAGER_SAVE_AFTER_EXPANDING_EXTRA =
		PLAYLIST_MANAGER_PACKAGE_CLASS_EXTRA + DOT + "SAVE_AFTER_EXPANDING";

	private static final String PLAYLIST_MANAGER_ACTION_CANCEL_NAME =
		PLAYLIST_MANAGER_ACTION_NAME_SPACE + DOT + "CANCEL";

	/**
	 * Static, so the playlist outlives this service instance and is shared by LOAD (which sets
	 * it), EXPAND (which reads and replaces it) and SAVE (which reads it). A LOAD or
	 * setCurrentPlaylist must come first, otherwise EXPAND ends in ERROR_EXPANDING and SAVE in
	 * ERROR_SAVING.
	 */
	private static Playlist currentPlaylist;

	public Audio69962_PlaylistManager() {
		super(CLASS);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Reads the persisted status, so another component can query it even while no service instance
	 * exists; it reports the last status written, which may belong to a finished job. EXPANDING
	 * counts as both loading and saving.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus currentStatus = getStatus(context);
		if ((currentStatus == PlaylistStatus.LOADING) ||
				(currentStatus == PlaylistStatus.EXPANDING))
			return true;
		else
			return false;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus currentStatus = getStatus(context);
		if ((currentStatus == PlaylistStatus.SAVING) ||
				(currentStatus == PlaylistStatus.EXPANDING))
			return true;
		else
			return false;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audio69962_PlaylistManager.currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return Audio69962_PlaylistManager.currentPlaylist;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet. A stored string that is not a
	 * PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(
				PLAYLIST_MANAGER_PACKAGE_CLASS, Context.MODE_PRIVATE);
		if ((sp != null) && sp.contains(STATUS_PP))
			result = PlaylistStatus.valueOf(
					sp.getString(STATUS_PP, PlaylistStatus.UNKNOWN.name()));

		return result;
	}

	/**
	 * Sends the single error broadcast used by every failure path. The STATUS extra carries the
	 * current status name, which tells receivers which stage failed, so callers set the error
	 * status before calling this. Filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent playlistErrorIntent = new Intent();
		playlistErrorIntent.setAction(PLAYLIST_MANAGER_ERROR_ACTION_NAME);
		playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		playlistErrorIntent.putExtra(PLAYLIST_MANAGER_STATUS_EXTRA,
				status.name());
		if (filename != null)
			playlistErrorIntent.putExtra(PLAYLIST_MANAGER_FILENAME_EXTRA,
					filename);
		if (playlistId != null)
			playlistErrorIntent.putExtra(PLAYLIST_MANAGER_PLAYLIST_ID_EXTRA,
					playlistId);
		sendBroadcast(playlistErrorIntent);
	}

	/**
	 * Updates the field first and then persists the value with commit, which writes synchronously
	 * on the calling thread, so a poll made right after sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences(
				PLAYLIST_MANAGER_PACKAGE_CLASS, MODE_PRIVATE);
		if (sp == null)
			return;
		SharedPreferences.Editor spe = sp.edit();
		if (spe == null)
			return;
		spe.putString(STATUS_PP, status.name());
		spe.commit();
	}

	/**
	 * A null playlist or a null or empty filename fails at once with ERROR_SAVING. On success the
	 * status moves from SAVING to SAVED before the PLAYLIST_SAVED broadcast, so receivers polling
	 * getStatus already see SAVED.
	 */
	private void savePlaylist(Playlist playlist, final String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			playlistCache = new PlaylistFile(playlist);
			if (playlistCache == null)
				return;
			try {
				playlistCache.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent dataRefreshedIntent = new Intent();
				dataRefreshedIntent.setAction(
						PLAYLIST_MANAGER_DATA_BROADCAST_PLAYLIST_SAVED_NAME);
				dataRefreshedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				dataRefreshedIntent.putExtra(PLAYLIST_MANAGER_FILENAME_EXTRA,
						filename);
				sendBroadcast(dataRefreshedIntent);
			} catch (IOException ie) {
				ie.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Returns a playlist only when the file is fresh; otherwise it returns null and the status
	 * tells why: STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if the file task was cancelled
	 * or failed.
	 */
	private Playlist loadPlaylist(final String filename, long maxPlaylistAge) {
		Playlist playlist = null;
		playlistCache = new PlaylistFile();
		if (playlistCache != null) {
			try {
				// The time is taken before the load, so a slow read does not add to the computed
				// age.
				long now = System.currentTimeMillis();
				playlistCache.load(this, filename);
				if (!playlistCache.isCancelled() && !playlistCache.hasFailed()) {
					// a positive maxPlaylistAge marks older (or future-dated) playlists as stale
					long age = now - playlistCache.timestamp;
					if (maxPlaylistAge > 0 && (age < 0 || age > maxPlaylistAge))
						setStatus(PlaylistStatus.STALE);
					else {
						playlist = playlistCache.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ie) {
				ie.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	@Override
	public void onDestroy() {
		// A running save is not cancelled here; a pending or running load is marked CANCELLED
		// directly through its state field.
		final boolean saving = (status == PlaylistStatus.SAVING);
		if (!saving && (playlistCache != null) &&
				(playlistCache.isPending() || (playlistCache.isRunning())))
			playlistCache.state = TaskState.CANCELLED;
		if ((playlistExpander != null) &&
				(playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (PLAYLIST_MANAGER_ACTION_LOAD_NAME.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(
						PLAYLIST_MANAGER_FILENAME_EXTRA);
				// A missing max-age extra falls back to one day.
				long maxPlaylistAge = intent.getLongExtra(
						PLAYLIST_MANAGER_PACKAGE_CLASS_EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_PLAYLIST_MAX_AGE_MILLISECS);
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxPlaylistAge);

				// Any of three cancel signals (the service flag, the file task or the builder)
				// turns the outcome into CANCELLED_LOADING with an error broadcast, even when a
				// playlist was read.
				if (!cancelled && ((playlistCache == null) ||
						!playlistCache.isCancelled()) &&
						((playlistExpander == null) ||
						!playlistExpander.isCancelled())) {
					if (playlist != null) {
						if (playlist != null) {
							Intent playlistLoadedIntent = new Intent();
							playlistLoadedIntent.setAction(
									PLAYLIST_MANAGER_DATA_BROADCAST_PACKAGE_CLASS +
									".PLAYLIST_LOADED");
							playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is replaced only by a successful, uncancelled
							// load.
							currentPlaylist = playlist;
							playlistLoadedIntent.putExtra(
									PLAYLIST_MANAGER_FILENAME_EXTRA, filename);
							sendBroadcast(playlistLoadedIntent);
						}
					} else {
						// Carries the status so receivers can tell STALE from NOT_FOUND or
						// ERROR_LOADING.
						Intent playlistNotLoadedIntent = new Intent();
						playlistNotLoadedIntent.setAction(
								PLAYLIST_MANAGER_DATA_BROADCAST_PACKAGE_CLASS +
								".PLAYLIST_NOT_LOADED");
						playlistNotLoadedIntent.addCategory(
								Intent.CATEGORY_DEFAULT);
						playlistNotLoadedIntent.putExtra(
								PLAYLIST_MANAGER_STATUS_EXTRA, status.name());
						playlistNotLoadedIntent.putExtra(
								PLAYLIST_MANAGER_FILENAME_EXTRA, filename);
						sendBroadcast(playlistNotLoadedIntent);
					}
				} else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			} else if (PLAYLIST_MANAGER_ACTION_EXPAND_NAME.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Works on the playlist left by an earlier LOAD or setCurrentPlaylist.
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlist_id = playlist.getId();
				// Each resource id defaults to 0 when its extra is missing; getStringArray throws
				// Resources.NotFoundException for an id it cannot resolve.
				int tracks_file_id = intent.getIntExtra(
						PLAYLIST_MANAGER_FILES_RES_ID_EXTRA, 0);
				int titles_file_id = intent.getIntExtra(
						PLAYLIST_MANAGER_TITLES_RES_ID_EXTRA, 0);
				int descriptions_file_id = intent.getIntExtra(
						PLAYLIST_MANAGER_DESCRIPTIONS_RES_ID_EXTRA, 0);
				int track_types_file_id = intent.getIntExtra(
						PLAYLIST_MANAGER_TRACK_TYPES_RES_ID_EXTRA, 0);
				final String filename = intent.getStringExtra(
						PLAYLIST_MANAGER_FILENAME_EXTRA);
				// Only an empty string turns saving off; a null filename with the flag set still
				// calls savePlaylist, which then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) &&
					intent.getBooleanExtra(
							PLAYLIST_MANAGER_SAVE_AFTER_EXPANDING_EXTRA, false);
				// Checked before building, so a CANCEL that arrived while this intent waited in
				// the queue skips the work.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					playlist = null;
					return;
				} else if (playlist != null) {
					Resources res = getResources();
					if (res != null) {
						// The builder is stored in the field before building, so onStartCommand or
						// onDestroy can cancel it mid-build.
						playlistExpander = new PlaylistBuilder(
								playlist.getId(), playlist.getTitle());
						if (playlistExpander != null) {
							String[] tracks = res.getStringArray(tracks_file_id);
							String[] titles = res.getStringArray(titles_file_id);
							String[] descriptions = res.getStringArray(descriptions_file_id);
							String[] track_types = res.getStringArray(track_types_file_id);
							playlist = playlistExpander
									.addTracks(tracks, titles, descriptions, track_types)
									.build();
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
				}
				// Cancellation takes priority over a built result, so a playlist finished after a
				// cancel is dropped and currentPlaylist keeps the earlier one.
				if ((playlistExpander != null) &&
						playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist_id);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						Intent playlistExpandedIntent = new Intent();
						playlistExpandedIntent.setAction(
								PLAYLIST_MANAGER_DATA_BROADCAST_PACKAGE_CLASS +
								".PLAYLIST_EXPANDED");
						playlistExpandedIntent.addCategory(
								Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						playlistExpandedIntent.putExtra(
								PLAYLIST_MANAGER_PLAYLIST_ID_EXTRA, playlist.getId());
						sendBroadcast(playlistExpandedIntent);
					}
					// Saving follows the EXPANDED broadcast, so the status moves EXPANDED, SAVING,
					// then SAVED or ERROR_SAVING.
					if (saveAfterExpanding)
						savePlaylist(playlist, filename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlist_id);
				}
			} else if (PLAYLIST_MANAGER_ACTION_SAVE_NAME.equals(action)) {
				// SAVING is set here and again inside savePlaylist; with no current playlist the
				// result is ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(
						PLAYLIST_MANAGER_FILENAME_EXTRA);
				savePlaylist(playlist, filename);
			} else if (PLAYLIST_MANAGER_ACTION_CANCEL_NAME.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null) && PLAYLIST_MANAGER_ACTION_CANCEL_NAME.equals(intent.getAction())) {
			cancelled = true;
			if (playlistCache != null)
				playlistCache.state = TaskState.CANCELLED;
			if (playlistExpander != null)
				playlistExpander.cancel();
			stopSelf();
		}

		// Handing every intent to IntentService is what queues it for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
