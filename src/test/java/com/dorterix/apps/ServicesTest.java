/*
 * Drives the services without any screen. Each test starts Host, binds to or starts services with
 * the same intents the screens use, and checks their state directly and through the broadcasts a
 * listening receiver records. bind collects the binder a connection delivers and unwraps the
 * service through LocalBinder. player hands that service a fresh Audio69911 playlist, and command
 * sends it one action with a track index and then idles. The playlist managers are driven by their
 * action intents, and their answers come back as prefixed broadcasts that manage shortens.
 */
package com.dorterix.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.dorterix.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The player, the download cache, the ringtone service and a playlist manager, driven through intents and binders as the screens do. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shared by every receiver that listen registers in a test, so the assertions read intents in
	 * the order they arrived. JUnit builds one instance per test, so each test starts with an
	 * empty list.
	 */
	private final List<Intent> received = new ArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	private void listen(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
	}

	private <T extends Service> T bind(Intent intent, Class<T> type) {
		// The connection may be called back after bindService returns, so the binder is collected
		// here and read only after Host.idle. get(0) throws if no connection was made.
		final List<IBinder> binders = new ArrayList<IBinder>();
		app.bindService(intent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				binders.add(binder);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		Host.idle();
		// Works only for services whose binder is a LocalBinder; the cast to the requested class
		// fails for any other service.
		return type.cast(((LocalBinder) binders.get(0)).getService());
	}

	private AudioService player(Playlist playlist) {
		AudioService audio = bind(new Intent("com.dorterix.apps.audio.action.START", null, app, AudioService.class), AudioService.class);
		// The test keeps the same playlist object it passes here, so it can check the playlist's
		// player state and current index alongside the service.
		audio.setPlaylist(playlist);
		audio.syncPlaylist();
		return audio;
	}

	private static Playlist playlist(Context context) {
		return new PlaylistBuilder(context).setPath("Audio69911/playlist_492118_408968_69911")
				.setTracks(context, R.array.Audio69911_track_files, R.array.Audio69911_track_titles,
						R.array.Audio69911_track_descriptions, R.array.Audio69911_track_types)
				.build();
	}

	private void command(String action, int trackIndex) {
		// Tests pass -1 as the index for actions that need no track: pause, next, previous and
		// stop.
		app.startService(new Intent(action, null, app, AudioService.class).putExtra(AudioService.EXTRA_TRACK_INDEX, trackIndex));
		Host.idle();
	}

	private List<String> extras(String action, String extra) {
		List<String> values = new ArrayList<String>();
		for (Intent intent : received) {
			if (action.equals(intent.getAction())) {
				// Values go through String.valueOf so that ints and enums compare as text, for
				// example [Preparing, Playing]. An intent without extras would throw here.
				values.add(String.valueOf(intent.getExtras().get(extra)));
			}
		}
		return values;
	}

	private static void playFor(int millis) {
		// Advances the main looper's clock by the given milliseconds and runs everything scheduled
		// in that span; the tests use this as playback time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void playReachesPlayingAndBroadcastsStateAndPosition() {
		listen(AudioService.BROADCAST_STATE_CHANGED, AudioService.BROADCAST_POSITION_CHANGED,
				AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		Playlist playlist = playlist(app);
		AudioService audio = player(playlist);
		command(audio.getPlayAction(), 0);
		assertTrue(audio.isPlaying());
		assertEquals(PlayerState.Playing, playlist.getPlayerState());
		assertEquals(Host.DURATION, audio.getDuration());
		// Exactly two state broadcasts, in this order; a third one would fail the comparison.
		assertEquals("[Preparing, Playing]", extras(AudioService.BROADCAST_STATE_CHANGED, AudioService.EXTRA_STATE).toString());
		assertEquals("[Morning Theme]", extras(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED, AudioService.EXTRA_NOW_PLAYING_TEXT).toString());
		audio.seekTo(1000);
		Host.idle();
		assertEquals("[1000]", extras(AudioService.BROADCAST_POSITION_CHANGED, AudioService.EXTRA_SEEK_POSITION).toString());
	}

	@Test
	public void pauseStopNextAndPreviousUnderTheRepeatModes() {
		Playlist playlist = playlist(app);
		AudioService audio = player(playlist);
		command(audio.getPlayAction(), 0);
		playFor(1000);
		command(audio.getPauseAction(), -1);
		assertTrue(audio.isPaused());
		// After one second of play, the pause holds exactly 1000 ms, and the following play
		// resumes from there.
		assertEquals(1000, audio.getPosition());
		command(audio.getPlayAction(), 0);
		assertTrue("the paused track goes on", audio.isPlaying());
		assertEquals(1000, audio.getPosition());
		command(audio.getNextAction(), -1);
		assertEquals("Evening Theme", audio.getNowPlayingText());
		command(audio.getPreviousAction(), -1);
		assertEquals(0, playlist.getCurrentTrackIndex());
		assertTrue(audio.isPlaying());

		// Track 3 is the last track. Playing it to its end under the default repeat mode stops the
		// player and leaves it with no track.
		command(audio.getPlayAction(), 3);
		playFor(Host.DURATION);
		assertTrue("the last track ends playback under OFF", audio.isStopped());
		assertFalse(audio.hasTrack());
		audio.setRepeatMode(RepeatMode.ALL_TRACKS);
		command(audio.getPlayAction(), 3);
		playFor(Host.DURATION);
		// Under ALL_TRACKS, the end of the last track wraps around to index 0.
		assertEquals(0, playlist.getCurrentTrackIndex());
		audio.setRepeatMode(RepeatMode.ONE_TRACK);
		playFor(Host.DURATION);
		// Under ONE_TRACK, the end of track 0 starts it again, so the index stays at 0 and the
		// player is still playing.
		assertEquals(0, playlist.getCurrentTrackIndex());
		assertTrue(audio.isPlaying());
		command(audio.getStopAction(), -1);
		assertTrue(audio.isStopped());
	}

	@Test
	public void downloadLandsInTheCacheIsPlayedFromThereAndDeleted() throws Exception {
		listen(AudioCacheService.BROADCAST_CACHE_CHANGED);
		final AudioCacheService cache = bind(new Intent(app, AudioCacheService.class), AudioCacheService.class);
		cache.requestLoad("Test_cache.dat");
		final String url = StandInServer.BASE + "/audio/remote1.mp3";
		app.startService(new Intent(AudioCacheService.ACTION_DOWNLOAD, null, app, AudioCacheService.class)
				.putExtra(AudioCacheService.EXTRA_FROM_URI, url).putExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
		// Downloads run asynchronously, so the test polls until the entry is marked cached.
		assertTrue(Host.idleUntil(() -> cache.getCacheItem(url).isCached()));
		File file = new File(cache.getCacheFilePath(url));
		assertEquals(new File("stubs/data/audio/remote1.mp3").length(), file.length());
		assertEquals(CacheState.STOPPED, cache.getCacheItem(url).getState());
		// The last cache-changed broadcast names the downloaded URL.
		assertEquals(url, received.get(received.size() - 1).getStringExtra(AudioCacheService.EXTRA_FROM_URI));

		AudioService audio = player(playlist(app));
		// Index 2 is the remote track, which now plays from the cached file.
		command(audio.getPlayAction(), 2);
		assertTrue(audio.isPlaying());
		assertFalse("played from the cached file", audio.isStreaming());
		playFor(1000);
		command(audio.getPauseAction(), -1);
		// Pausing stores the resume position in the cache under the URL.
		assertEquals(1000, cache.getResumePosition(url));

		app.startService(new Intent(AudioCacheService.ACTION_DELETE, null, app, AudioCacheService.class)
				.putExtra(AudioCacheService.EXTRA_FROM_URI, url));
		Host.idle();
		assertFalse(file.exists());
		assertFalse(cache.contains(url));
		// The file named in requestLoad exists in the app's files after the delete.
		assertTrue(app.getFileStreamPath("Test_cache.dat").exists());
	}

	@Test
	public void setsARingtoneAndReportsMissingExternalStorageOrAMediaStoreThatTakesNoEntry() throws Exception {
		listen(SetRingtoneService.BROADCAST_RINGTONE_SET, SetRingtoneService.BROADCAST_ERROR);
		Playlist playlist = playlist(app);
		// The same intent is sent three times: once with storage mounted, once with it removed,
		// and once with a media provider that inserts nothing.
		Intent intent = new Intent(app, SetRingtoneService.class)
				.putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, playlist.getTrack(0))
				.putExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER, playlist.getAudioFolder())
				.putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
		app.startService(intent);
		Host.idle();
		assertEquals(SetRingtoneService.BROADCAST_RINGTONE_SET, received.get(0).getAction());
		InputStream copy = app.getContentResolver().openInputStream(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
		// available() is compared on the asset and on the copy as a size check.
		assertEquals(app.getAssets().open(playlist.getAudioFolder() + "/track1.mp3").available(), copy.available());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		app.startService(intent);
		Host.idle();
		assertEquals(SetRingtoneService.BROADCAST_ERROR, received.get(1).getAction());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The stub replaces the media authority for this test's content resolver. Its insert
		// returns null, and the ringtone service answers that with ERROR.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		app.startService(intent);
		Host.idle();
		assertEquals(SetRingtoneService.BROADCAST_ERROR, received.get(2).getAction());
	}

	/**
	 * Sends one playlist-manager action for Test_playlist.json with the Audio69921 arrays and the
	 * given maximum age. It returns the newest broadcast with its prefix stripped, so callers
	 * compare short names such as PLAYLIST_SAVED. Only the newest intent is read, so an action
	 * that broadcasts nothing would return the previous answer.
	 */
	private Intent manage(String action, long maxAge) {
		app.startService(new Intent("com.dorterix.apps.Audio69911.PlaylistManager.action." + action, null, app, Audio69911_PlaylistManager.class)
				.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", "Test_playlist.json")
				.putExtra("com.dorterix.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge)
				.putExtra("com.dorterix.apps.PlaylistManager.extra.FILES_RES_ID", R.array.Audio69921_track_files)
				.putExtra("com.dorterix.apps.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio69921_track_titles)
				.putExtra("com.dorterix.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio69921_track_descriptions)
				.putExtra("com.dorterix.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio69921_track_types));
		Host.idle();
		Intent result = received.get(received.size() - 1);
		return result.setAction(result.getAction().replace("com.dorterix.apps.Audio69911.PlaylistManager.broadcast.", ""));
	}

	@Test
	public void playlistManagerLoadsSavesAndExpandsAndReportsWhatItCannotLoad() throws Exception {
		String broadcast = "com.dorterix.apps.Audio69911.PlaylistManager.broadcast.";
		listen(broadcast + "PLAYLIST_LOADED", broadcast + "PLAYLIST_NOT_LOADED", broadcast + "PLAYLIST_SAVED",
				broadcast + "PLAYLIST_EXPANDED", broadcast + "ERROR");
		// No saved file exists yet, so the load is reported as NOT_FOUND.
		Intent missing = manage("LOAD", 0);
		assertEquals("PLAYLIST_NOT_LOADED", missing.getAction());
		assertEquals("NOT_FOUND", missing.getStringExtra("com.dorterix.apps.PlaylistManager.extra.STATUS"));

		// The current playlist is static state on the manager class; EXPAND works on it and SAVE
		// writes it.
		Audio69911_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setPath("Audio69921/playlist_492118_408968_69921")
				.setRepeatMode(RepeatMode.ALL_TRACKS).build());
		assertEquals("PLAYLIST_EXPANDED", manage("EXPAND", 0).getAction());
		Playlist expanded = Audio69911_PlaylistManager.getCurrentPlaylist();
		assertEquals("the remote playlist's three tracks replace it", 7, expanded.size());
		assertEquals(RepeatMode.ALL_TRACKS, expanded.getRepeatMode());

		assertEquals("PLAYLIST_SAVED", manage("SAVE", 0).getAction());
		// Clearing the current playlist makes the following load come from the saved file.
		Audio69911_PlaylistManager.setCurrentPlaylist(null);
		assertEquals("PLAYLIST_LOADED", manage("LOAD", 0).getAction());
		assertTrue(expanded.isSameAs(Audio69911_PlaylistManager.getCurrentPlaylist()));
		// The loads with a maximum age of 0 were accepted. After this 5 ms sleep the saved file is
		// older than the 1 ms maximum age, so the next load reports STALE.
		Thread.sleep(5);
		Intent stale = manage("LOAD", 1);
		assertEquals("PLAYLIST_NOT_LOADED", stale.getAction());
		assertEquals("STALE", stale.getStringExtra("com.dorterix.apps.PlaylistManager.extra.STATUS"));

		try (FileOutputStream out = app.openFileOutput("Test_broken.json", Context.MODE_PRIVATE)) {
			out.write("not json".getBytes());
		}
		// Each screen's own manager class, found by name, must report ERROR_LOADING for the same
		// unparsable file. The screen id is used as the assertion message, so a failure names the
		// screen.
		for (String screen : new String[] { "69911", "69913", "69921", "69936", "69945", "69948", "69951", "69954", "69956", "69962" }) {
			String manager = "com.dorterix.apps.Audio" + screen + ".PlaylistManager.";
			// Every listen adds another receiver feeding received, so the newest intent is this
			// manager's answer.
			listen(manager + "broadcast.PLAYLIST_NOT_LOADED");
			app.startService(new Intent(manager + "action.LOAD", null, app, Class.forName("com.dorterix.apps.Audio" + screen + "_PlaylistManager"))
					.putExtra("com.dorterix.apps.PlaylistManager.extra.FILENAME", "Test_broken.json"));
			Host.idle();
			Intent broken = received.get(received.size() - 1);
			assertEquals(manager + "broadcast.PLAYLIST_NOT_LOADED", broken.getAction());
			assertEquals(screen, "ERROR_LOADING", broken.getStringExtra("com.dorterix.apps.PlaylistManager.extra.STATUS"));
		}
	}
}
