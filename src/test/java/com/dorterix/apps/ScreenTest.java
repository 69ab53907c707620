/*
 * Gives every screen test a shared harness and a shared set of tests. A subclass passes its
 * activity class and its playlist field; setUp starts Host and opens the screen. Each helper that
 * acts as the user (tap, tapRow, menu, contextMenu) ends with Host.idle, so the player, cache and
 * broadcasts settle before the next assertion. The tests then read the results two ways: from the
 * services through player() and cache(), and from the screen's views through text, shows and
 * indicator. Subclasses override rows() and playsOnOpen() when their screen differs from the
 * four-row, auto-playing default.
 */
package com.dorterix.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.dorterix.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;

/**
 * A screen as the program starts it: Host does Android's part, so the player, the download cache,
 * the ringtone service, the playlist manager and their broadcasts really run. Each test drives it
 * as a user does: taps, menus, dialogs. What every screen shares is tested here;
 * a screen's test (AudioNNNNNTest) names its screen and holds what is its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest<A extends SherlockListActivity> {

	static final String REMOTE = StandInServer.BASE + "/audio/remote1.mp3";

	/**
	 * The activity class given by the subclass; launch builds a new instance of it each time the
	 * screen opens.
	 */
	private final Class<A> type;
	/**
	 * Both fields are set by launch. After controller.recreate() the screen field still points at
	 * the old activity and has to be reassigned by hand, as the recreate test does.
	 */
	ActivityController<A> controller;
	A screen;

	/**
	 * Called only by subclasses, each passing its own activity class.
	 */
	ScreenTest(Class<A> type) {
		this.type = type;
	}

	/** The screen's own playlist field. */
	abstract Playlist playlist();

	/** Its rows: the entries of its arrays. */
	int rows() {
		// Four matches the four titles that opensWithItsPlaylist checks; a screen with another row
		// count overrides it.
		return 4;
	}

	/** Whether it starts playing its first track when it opens. */
	boolean playsOnOpen() {
		return true;
	}

	@Before
	public void setUp() throws Exception {
		// Host is started before open because open waits on Host.idleUntil for the screen's
		// playlist to arrive.
		Host.start();
		open();
	}

	/** Starts the screen and lets its services, playlist manager and broadcasts run until it shows its playlist. */
	void open() throws Exception {
		launch();
		// A null adapter means the playlist has not arrived yet. idleUntil returns false if it
		// never does, so the failure shows up here rather than in a later step.
		assertTrue(Host.idleUntil(() -> screen.getListAdapter() != null));
	}

	/** Starts the screen from the manifest. */
	void launch() {
		// Robolectric's setup() runs create, start and resume, so the screen's own startup work
		// has begun by the time controller.get() is read.
		controller = Robolectric.buildActivity(type).setup();
		screen = controller.get();
	}

	void reopen() throws Exception {
		// The old activity goes through pause, stop and destroy before a new one is built. The
		// shuffle and repeat tests rely on this to check that modes set before the restart come
		// back.
		controller.pause().stop().destroy();
		Host.idle();
		open();
	}

	/** Has its first track playing: as it opens, or by the play button where it opens without playing. */
	void playing() {
		// Screens that open playing need nothing here; the others get a play tap, so any test
		// after this can assume track 0 is playing.
		if (!playsOnOpen()) {
			tap(R.id.play);
		}
	}

	void tap(int viewId) {
		screen.findViewById(viewId).performClick();
		// Every user action is followed by Host.idle, so the commands sent to the services and the
		// broadcasts they answer with are handled before the test asserts.
		Host.idle();
	}

	void tapRow(int row) {
		shadowOf(screen.getListView()).performItemClick(row);
		Host.idle();
	}

	void menu(int itemId) {
		shadowOf(screen).clickMenuItem(itemId);
		Host.idle();
	}

	/** Picks an item (its group) of a row's context menu. */
	void contextMenu(int group, int row) {
		// The menu item's id carries the row and its group id picks the action.
		// onContextItemSelected is called directly, so no context menu is built or shown.
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		screen.onContextItemSelected(item);
		Host.idle();
	}

	static String text(View parent, int id) {
		// Throws a NullPointerException if the parent has no view with that id, and a
		// ClassCastException if the view is not a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	String screenText(int viewId) {
		return text(screen.getWindow().getDecorView(), viewId);
	}

	String title() {
		return screenText(R.id.track_title);
	}

	View row(int row) {
		// Passes no convertView, so each call binds the adapter's current data into a new view
		// instead of reusing one already shown.
		return screen.getListAdapter().getView(row, null, screen.getListView());
	}

	boolean shows(int viewId) {
		return screen.findViewById(viewId).getVisibility() == View.VISIBLE;
	}

	int indicator(int viewId) {
		// Returns the drawable resource id the ImageView's image was created from, taken from
		// Robolectric's shadow, for comparison with an R.drawable id.
		return shadowOf(((ImageView) screen.findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}

	static AudioService player() {
		return Host.service(AudioService.class);
	}

	static AudioCacheService cache() {
		return Host.service(AudioCacheService.class);
	}

	/**
	 * Asks for a row's track info and waits for its dialog. Robolectric prepares a managed dialog
	 * only when it creates it, so the one of an earlier row is removed first.
	 */
	View trackInfo(int row) throws Exception {
		screen.removeDialog(2);
		contextMenu(6, row);
		// A ProgressDialog may be the latest dialog while the info loads. The info is ready only
		// when the latest dialog is something else and is showing.
		assertTrue(Host.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing()));
		// The scroll view holds the info's text fields; callers read title_text, album_text,
		// description_text and shoutcast_text from it.
		return ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
	}

	@Test
	public void opensWithItsPlaylist() {
		assertEquals(rows(), screen.getListAdapter().getCount());
		// Rows 2 and 3 are the remote file and the live stream that the other tests use by index.
		String[] titles = {"Morning Theme", "Evening Theme", "Remote Track", "Live Radio"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], text(row(i), R.id.row_title));
		}
		assertEquals("A remote file", text(row(2), R.id.row_description));
		assertEquals("A live stream", text(row(3), R.id.row_description));
		assertSame("the screen hands its playlist to the player", playlist(), player().getPlaylist());
		// A screen that opens without playing has to show the play button instead.
		if (playsOnOpen()) {
			assertTrue(player().isPlaying());
			assertEquals("Morning Theme", title());
		} else {
			assertFalse(player().isPlaying());
			assertTrue(shows(R.id.play));
		}
	}

	@Test
	public void playsATappedRow() {
		// Row 1 is the second track. Tapping it switches the player to that track whether or not
		// track 0 was already playing.
		tapRow(1);
		assertTrue(player().isPlaying());
		assertEquals("Evening Theme", player().getNowPlayingText());
		assertTrue(shows(R.id.pause));
		assertFalse(shows(R.id.play));
		assertEquals("Evening Theme", title());
	}

	@Test
	public void playsByThePlayButton() {
		// Stopping first gives the same starting state on screens that play on open and on those
		// that don't.
		menu(R.id.stop);
		tap(R.id.play);
		assertTrue(player().isPlaying());
		assertTrue(shows(R.id.pause));
		assertEquals("Morning Theme", title());
	}

	@Test
	public void pausesAndGoesOnWhereItPaused() {
		playing();
		// Advances the main looper's clock by one simulated second of playback; the later position
		// check allows 100 ms either way.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		tap(R.id.pause);
		assertTrue(player().isPaused());
		assertTrue(shows(R.id.play));
		assertFalse(shows(R.id.pause));
		tap(R.id.play);
		assertTrue(player().isPlaying());
		// 1000 ± 100 ms: play after a pause resumes where the pause left off rather than at 0.
		assertEquals(1000, player().getPosition(), 100);
	}

	@Test
	public void stops() {
		playing();
		menu(R.id.stop);
		assertTrue(player().isStopped());
		assertTrue(shows(R.id.play));
		// An empty title shows that stopping clears the now-playing text.
		assertEquals("", title());
	}

	@Test
	public void nextAndPrevious() {
		playing();
		tap(R.id.next);
		assertEquals("Evening Theme", player().getNowPlayingText());
		assertEquals("Evening Theme", title());
		tap(R.id.prev);
		assertEquals("Morning Theme", player().getNowPlayingText());
		// Previous from track 1 goes back to index 0 rather than restarting track 1.
		assertEquals(0, playlist().getCurrentTrackIndex());
	}

	@Test
	public void seeksWithTheSeekBar() {
		playing();
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		// The bar's maximum is the track's duration in milliseconds, as Host gives it.
		assertEquals(Host.DURATION, seekBar.getMax());
		// The listener is called directly with fromUser true, which is the path a user drag takes.
		// SeekBar.setProgress would report fromUser as false.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
		Host.idle();
		assertEquals(2000, player().getPosition(), 100);
		assertEquals(2000, seekBar.getProgress());
		// 2000 ms is shown as 0:02: minutes, then seconds padded to two digits.
		assertEquals("0:02", screenText(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatByTheirIndicatorsAreKeptAcrossARestart() throws Exception {
		playing();
		tap(R.id.indicator_shuffle_box);
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(R.id.indicator_shuffle));
		// Repeat moves one step per tap: the first tap gives the current song, the second gives
		// all songs, as the two toasts show.
		tap(R.id.indicator_repeat_box);
		assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		tap(R.id.indicator_repeat_box);
		assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
		assertEquals(PlaylistMode.SHUFFLE, player().getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, player().getRepeatMode());
		// After the restart, the new screen's playlist and repeat indicator must report the modes
		// set before it.
		reopen();
		assertEquals(PlaylistMode.SHUFFLE, playlist().getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_all, indicator(R.id.indicator_repeat));
	}

	@Test
	public void shuffleAndRepeatByTheOptionsMenuAreKeptAcrossARestart() throws Exception {
		playing();
		menu(R.id.shuffle_mode_on);
		menu(R.id.repeat_mode_single);
		assertEquals(PlaylistMode.SHUFFLE, player().getPlaylistMode());
		assertEquals(RepeatMode.ONE_TRACK, player().getRepeatMode());
		reopen();
		assertEquals(PlaylistMode.SHUFFLE, playlist().getPlaylistMode());
		assertEquals(RepeatMode.ONE_TRACK, playlist().getRepeatMode());
		// Switching both back through the menu after the restart checks that the menu still drives
		// the player from the recreated screen.
		menu(R.id.shuffle_mode_off);
		menu(R.id.repeat_mode_all);
		assertEquals(PlaylistMode.SEQUENTIAL, player().getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, player().getRepeatMode());
	}

	@Test
	public void trackInfoOfAnAssetTrack() throws Exception {
		View info = trackInfo(0);
		assertEquals("Morning Theme", text(info, R.id.title_text));
		// For an asset track the description shown is its file name.
		assertEquals("track1.mp3", text(info, R.id.description_text));
	}

	/** Recreated while it reads an asset track's info, before its playlist is back, it shows the info. */
	@Test
	public void trackInfoGoesOnWhenTheScreenIsRecreatedMeanwhile() throws Exception {
		RoboMenuItem item = new RoboMenuItem(0);
		item.setGroupId(6);
		// The item is selected without idling, so the info is still loading when recreate destroys
		// and rebuilds the activity.
		screen.onContextItemSelected(item);
		controller.recreate();
		// recreate builds a new activity; without this reassignment, showDialog below would run on
		// the destroyed one.
		screen = controller.get();
		// Android shows the progress dialog again; Robolectric keeps no managed dialogs across a recreate
		screen.showDialog(3);
		assertTrue(Host.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing()));
		assertEquals("Morning Theme", text(ShadowDialog.getLatestDialog().findViewById(R.id.scrollview), R.id.title_text));
	}

	@Test
	public void trackInfoOfARemoteFile() throws Exception {
		// Robolectric's metadata retriever returns only values registered for a data source. The
		// album is therefore registered for REMOTE, with empty headers, before the dialog reads
		// it.
		DataSource source = DataSource.toDataSource(REMOTE, new HashMap<String, String>());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "The Album");
		View info = trackInfo(2);
		assertEquals("Remote Track", text(info, R.id.title_text));
		assertEquals("The Album", text(info, R.id.album_text));
		assertEquals(REMOTE, text(info, R.id.description_text));
	}

	@Test
	public void trackInfoOfALiveStreamHasItsServersStatistics() throws Exception {
		View info = trackInfo(3);
		assertEquals("Live Radio\n\nStand-in Band - Live Song", text(info, R.id.title_text));
		assertTrue(text(info, R.id.shoutcast_text).contains(screen.getString(R.string.metadata_current_listeners, 12, 9)));
	}

	@Test
	public void trackInfoOfAStreamWithoutItsServerShowsNoStatistics() throws Exception {
		// With the server stopped the statistics lookup fails: the title stays plain and the
		// statistics view is hidden.
		StandInServer.stop();
		View info = trackInfo(3);
		assertEquals("Live Radio", text(info, R.id.title_text));
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
	}

	@Test
	public void setsRingtoneNotificationAndAlarmSound() throws Exception {
		contextMenu(1, 0);
		contextMenu(2, 2);
		contextMenu(3, 0);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
		Uri notification = RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION);
		// The notification sound's bytes equal stubs/data/audio/remote1.mp3, which is row 2's
		// file, so the row-2 pick is the one that set the notification. The copy is read back
		// through the content resolver.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/audio/remote1.mp3")),
				screen.getContentResolver().openInputStream(notification).readAllBytes());
	}

	@Test
	public void noRingtoneWithoutExternalStorage() {
		// With external storage marked as removed, the pick is refused with a toast naming the
		// ringtone, and no default URI is stored.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		contextMenu(1, 0);
		assertEquals(screen.getString(R.string.unable_to_set_no_external_storage, screen.getString(R.string.ringtone)),
				ShadowToast.getTextOfLatestToast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void aLiveStreamIsNoRingtone() {
		// Row 3 is the live stream; it is refused with a toast naming the alarm sound.
		contextMenu(3, 3);
		assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesFromTheContextMenuAndTheMenuItem() {
		contextMenu(4, 2);
		// getNextStartedActivity removes the intent it returns, so the later call sees only the
		// menu's share.
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The context-menu share text joins row 2's title and URL; the menu share below uses only
		// the now-playing title.
		assertEquals(screen.getString(R.string.listening_to, "Remote Track " + REMOTE), sent.getStringExtra(Intent.EXTRA_TEXT));
		playing();
		menu(R.id.share);
		sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(screen.getString(R.string.listening_to, "Morning Theme"), sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void downloadsARemoteTrackToTheCacheAndDeletesIt() throws Exception {
		// The cache path is computed before the download starts so that idleUntil can poll for the
		// file.
		File file = new File(cache().getCacheFilePath(REMOTE));
		contextMenu(12, 2);
		assertTrue(Host.idleUntil(() -> file.exists()));
		assertTrue(cache().getCacheItem(REMOTE).isCached());
		tapRow(2);
		assertFalse("played from the cache", player().isStreaming());
		// Deleting removes both the file and the cache's entry for the URL.
		contextMenu(19, 2);
		assertFalse(file.exists());
		assertFalse(cache().contains(REMOTE));
	}

	@Test
	public void cancelsADownload() throws Exception {
		// ServerSocket(0) binds a free port and never accepts, so a download aimed at it never
		// gets an answer.
		try (ServerSocket silent = new ServerSocket(0)) {
			// the cache downloads one at a time: a server that never answers keeps this one queued
			cache().download("http://127.0.0.1:" + silent.getLocalPort() + "/slow.mp3", false, false);
			contextMenu(12, 2);
			// The remote track waits behind the silent download; cancelling it moves it from
			// QUEUED to STOPPED.
			assertEquals(CacheState.QUEUED, cache().getCacheItem(REMOTE).getState());
			contextMenu(13, 2);
			assertEquals(CacheState.STOPPED, cache().getCacheItem(REMOTE).getState());
		}
		// The silent socket closes when the try block ends; the sleep gives work running off the
		// main looper time before checking that no file was left for REMOTE.
		Thread.sleep(200);
		assertFalse(new File(cache().getCacheFilePath(REMOTE)).exists());
	}

	@Test
	public void aLiveStreamIsNotDownloaded() {
		contextMenu(12, 3);
		// The live stream's URL never becomes a cache entry.
		assertFalse(cache().contains(StandInServer.BASE + "/stream"));
	}

	@Test
	public void restartsTheCurrentTrackFromTheBeginning() {
		playing();
		// Seeks to 2 s on the service; the context pick must then bring the position back to 0 and
		// clear track1.mp3's stored resume position.
		player().seekTo(2000);
		contextMenu(18, 0);
		assertEquals(0, player().getPosition(), 100);
		assertEquals(0, cache().getResumePosition("track1.mp3"));
	}

	@Test
	public void showsTheAboutDialog() {
		menu(R.id.about);
		// Checks only that a dialog is showing, not what it contains.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void goToTheCurrentTrack() {
		menu(R.id.goto_current_track);
		// Checks the toast the screen shows in the state that setUp leaves it in.
		assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}
}
