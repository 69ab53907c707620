package com.dorterix.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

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
import java.util.HashMap;

/**
 * Audio69913 as the program starts it (the pattern of Audio69911Test): Host does Android's part, so
 * the player, the download cache, the ringtone service, the playlist manager that expands its
 * playlist from the stand-in server and their broadcasts really run.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio69913Test {

	private static final String REMOTE = StandInServer.BASE + "/audio/remote1.mp3";
	private static final String SAVED = "Audio69913_playlist.json";
	/** Four entries of its arrays, and the three tracks of the remote playlist in place of the fifth. */
	private static final int ROWS = 7;

	private ActivityController<Audio69913> controller;
	private Audio69913 screen;

	@Before
	public void setUp() throws Exception {
		Host.start();
		open();
	}

	/** Starts the screen from the manifest and lets its services, playlist manager and broadcasts run. */
	private void open() {
		controller = Robolectric.buildActivity(Audio69913.class).setup();
		screen = controller.get();
		Host.idle();
	}

	private void reopen() {
		controller.pause().stop().destroy();
		Host.idle();
		open();
	}

	private void tap(int viewId) {
		screen.findViewById(viewId).performClick();
		Host.idle();
	}

	private void menu(int itemId) {
		shadowOf(screen).clickMenuItem(itemId);
		Host.idle();
	}

	/** Picks an item (its group) of a row's context menu. */
	private void contextMenu(int group, int row) {
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		screen.onContextItemSelected(item);
		Host.idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private String title() {
		return text(screen.getWindow().getDecorView(), R.id.track_title);
	}

	private String row(int row) {
		return text(screen.getListAdapter().getView(row, null, screen.getListView()), R.id.row_title);
	}

	private boolean shows(int viewId) {
		return screen.findViewById(viewId).getVisibility() == View.VISIBLE;
	}

	private static AudioService player() {
		return Host.service(AudioService.class);
	}

	private static AudioCacheService cache() {
		return Host.service(AudioCacheService.class);
	}

	/**
	 * Asks for a row's track info and waits for its dialog. Robolectric prepares a managed dialog
	 * only when it creates it, so the one of an earlier row is removed first.
	 */
	private View trackInfo(int row) throws Exception {
		screen.removeDialog(2);
		contextMenu(6, row);
		assertTrue(Host.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing()));
		return ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
	}

	@Test
	public void opensWithItsPlaylistExpandedFromTheStandInAndSaved() {
		assertEquals(ROWS, screen.getListAdapter().getCount());
		assertEquals("Remote Track", row(2));
		assertEquals("Remote One", row(4));
		assertTrue(screen.getFileStreamPath(SAVED).exists());
		assertEquals(PlaylistStatus.SAVED, Audio69913_PlaylistManager.readStatus(screen));
		// it opens playing its first track
		assertTrue(player().isPlaying());
		assertEquals("Morning Theme", title());
	}

	@Test
	public void opensAgainFromTheSavedFile() {
		StandInServer.stop();
		reopen();
		assertEquals(ROWS, screen.getListAdapter().getCount());
		assertEquals("Remote Two", row(5));
	}

	@Test
	public void withNothingSavedAndTheStandInDownItHasNoPlaylist() {
		controller.pause().stop().destroy();
		Host.idle();
		assertTrue("leaving it saved its playlist", screen.getFileStreamPath(SAVED).delete());
		StandInServer.stop();
		open();
		assertNull(screen.playlist);
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio69913_PlaylistManager.readStatus(screen));
	}

	@Test
	public void comingBackLoadsTheSavedPlaylist() {
		controller.pause().stop();
		Host.idle();
		StandInServer.stop();
		Playlist shown = screen.playlist;
		controller.restart().resume();
		Host.idle();
		assertNotSame(shown, screen.playlist);
		assertTrue(shown.isSameAs(screen.playlist));
		assertEquals(ROWS, screen.getListAdapter().getCount());
	}

	@Test
	public void refreshesFromTheMenu() {
		Playlist shown = screen.playlist;
		assertTrue(screen.getFileStreamPath(SAVED).delete());
		menu(R.id.refresh);
		assertNotSame(shown, screen.playlist);
		assertEquals(ROWS, screen.getListAdapter().getCount());
		assertTrue("saved again", screen.getFileStreamPath(SAVED).exists());
	}

	@Test
	public void aRefreshWithoutTheStandInKeepsThePlaylist() {
		StandInServer.stop();
		Playlist shown = screen.playlist;
		menu(R.id.refresh);
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio69913_PlaylistManager.readStatus(screen));
		assertSame(shown, screen.playlist);
		assertEquals(ROWS, screen.getListAdapter().getCount());
	}

	@Test
	public void playsATappedRow() {
		shadowOf(screen.getListView()).performItemClick(2);
		Host.idle();
		assertTrue(player().isPlaying());
		assertEquals("Remote Track", player().getNowPlayingText());
		assertTrue(shows(R.id.pause));
		assertFalse(shows(R.id.play));
		assertEquals("Remote Track", title());
	}

	@Test
	public void playsByThePlayButton() {
		menu(R.id.stop);
		tap(R.id.play);
		assertTrue(player().isPlaying());
		assertTrue(shows(R.id.pause));
		assertEquals("Morning Theme", title());
	}

	@Test
	public void reopenedWhilePlayingItFollowsThePlayersTrack() {
		shadowOf(screen.getListView()).performItemClick(5);
		Host.idle();
		reopen();
		assertEquals("not started again from the first track", "Remote Two", player().getNowPlayingText());
		assertEquals(5, screen.playlist.getCurrentTrackIndex());
		assertTrue(shows(R.id.pause));
	}

	@Test
	public void pauses() {
		tap(R.id.pause);
		assertTrue(player().isPaused());
		assertTrue(shows(R.id.play));
		assertFalse(shows(R.id.pause));
	}

	@Test
	public void stops() {
		menu(R.id.stop);
		assertTrue(player().isStopped());
		assertTrue(shows(R.id.play));
		assertEquals("", title());
	}

	@Test
	public void nextAndPrevious() {
		tap(R.id.next);
		assertEquals("Evening Theme", player().getNowPlayingText());
		assertEquals("Evening Theme", title());
		tap(R.id.prev);
		assertEquals("Morning Theme", player().getNowPlayingText());
	}

	@Test
	public void seeksWithTheSeekBar() {
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertEquals(Host.DURATION, seekBar.getMax());
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
		Host.idle();
		assertEquals(2000, player().getPosition(), 100);
		assertEquals("0:02", text(screen.getWindow().getDecorView(), R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatByTheirIndicatorsAreKeptAcrossARestart() {
		tap(R.id.indicator_shuffle_box);
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		tap(R.id.indicator_repeat_box);
		assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		assertEquals(PlaylistMode.SHUFFLE, player().getPlaylistMode());
		assertEquals(RepeatMode.ONE_TRACK, player().getRepeatMode());
		reopen();
		assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ONE_TRACK, screen.playlist.getRepeatMode());
	}

	@Test
	public void shuffleAndRepeatByTheOptionsMenuAreKeptAcrossARestart() {
		menu(R.id.shuffle_mode_on);
		menu(R.id.repeat_mode_all);
		assertEquals(PlaylistMode.SHUFFLE, player().getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, player().getRepeatMode());
		reopen();
		assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
		menu(R.id.shuffle_mode_off);
		assertEquals(PlaylistMode.SEQUENTIAL, player().getPlaylistMode());
	}

	@Test
	public void trackInfoOfAnAssetARemoteFileAndALiveStream() throws Exception {
		View info = trackInfo(0);
		assertEquals("Morning Theme", text(info, R.id.title_text));
		assertEquals("track1.mp3", text(info, R.id.description_text));

		DataSource source = DataSource.toDataSource(REMOTE, new HashMap<String, String>());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "The Album");
		info = trackInfo(2);
		assertEquals("Remote Track", text(info, R.id.title_text));
		assertEquals("The Album", text(info, R.id.album_text));
		assertEquals(REMOTE, text(info, R.id.description_text));

		info = trackInfo(3);
		assertTrue(text(info, R.id.title_text).endsWith("Stand-in Band - Live Song"));
		assertTrue(text(info, R.id.shoutcast_text).contains(screen.getString(R.string.metadata_current_listeners, 12, 9)));
	}

	@Test
	public void trackInfoOfAStreamWithoutItsServerShowsNoStatistics() throws Exception {
		StandInServer.stop();
		View info = trackInfo(3);
		assertEquals("Live Radio", text(info, R.id.title_text));
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
	}

	@Test
	public void setsRingtoneNotificationAndAlarmSound() {
		contextMenu(1, 0);
		contextMenu(2, 1);
		contextMenu(3, 0);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void noRingtoneWithoutExternalStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		contextMenu(1, 0);
		assertEquals(screen.getString(R.string.unable_to_set_no_external_storage, screen.getString(R.string.ringtone)),
				ShadowToast.getTextOfLatestToast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void aLiveStreamIsNoRingtone() {
		contextMenu(3, 3);
		assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesFromTheContextMenuAndTheMenuItem() {
		contextMenu(4, 2);
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(screen.getString(R.string.listening_to, "Remote Track " + REMOTE), sent.getStringExtra(Intent.EXTRA_TEXT));
		menu(R.id.share);
		sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(screen.getString(R.string.listening_to, "Morning Theme"), sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void downloadsARemoteTrackToTheCacheAndDeletesIt() throws Exception {
		File file = new File(cache().getCacheFilePath(REMOTE));
		contextMenu(12, 2);
		assertTrue(Host.idleUntil(() -> file.exists()));
		assertTrue(cache().getCacheItem(REMOTE).isCached());
		contextMenu(19, 2);
		assertFalse(file.exists());
		assertFalse(cache().contains(REMOTE));
	}

	@Test
	public void cancelsADownload() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) {
			// the cache downloads one at a time: a server that never answers keeps this one queued
			cache().download("http://127.0.0.1:" + silent.getLocalPort() + "/slow.mp3", false, false);
			contextMenu(12, 2);
			assertEquals(CacheState.QUEUED, cache().getCacheItem(REMOTE).getState());
			contextMenu(13, 2);
			assertEquals(CacheState.STOPPED, cache().getCacheItem(REMOTE).getState());
		}
	}

	@Test
	public void aLiveStreamIsNotDownloaded() {
		contextMenu(12, 3);
		assertFalse(cache().contains(StandInServer.BASE + "/stream"));
	}

	@Test
	public void restartsTheCurrentTrackFromTheBeginning() {
		player().seekTo(2000);
		contextMenu(18, 0);
		assertEquals(0, player().getPosition(), 100);
	}

	@Test
	public void showsTheAboutDialog() {
		menu(R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
	}

	@Test
	public void goToTheCurrentTrack() {
		menu(R.id.goto_current_track);
		assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}
}
