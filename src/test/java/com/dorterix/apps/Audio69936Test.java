package com.dorterix.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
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
import org.robolectric.shadows.ShadowToast;

import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

/** Audio69936 started as the program starts it, each job driven through its views, menus and services. */
@RunWith(RobolectricTestRunner.class)
public class Audio69936Test {

	private static final String REMOTE = StandInServer.BASE + "/audio/remote1.mp3";
	// the screen's context menu groups of the cache
	private static final int DOWNLOAD = 12, CANCEL = 13, RESTART = 18, DELETE = 19;

	private ActivityController<Audio69936> controller;
	private Audio69936 screen;

	@Before
	public void setUp() throws Exception {
		Host.start();
		open();
	}

	private void open() {
		controller = Robolectric.buildActivity(Audio69936.class).setup();
		screen = controller.get();
		Host.idle();
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		Host.idle();
	}

	private void menu(int id) {
		shadowOf(screen).clickMenuItem(id);
		Host.idle();
	}

	/** Long-presses a row and picks the context menu item with this title. */
	private void longPress(int position, int title) {
		ContextMenu menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
		MenuItem picked = null;
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(screen.getString(title))) {
				picked = menu.getItem(i);
			}
		}
		assertTrue(screen.onContextItemSelected(picked));
		Host.idle();
	}

	/** The cache's items are not in the context menu: picks them as the menu would hand them over. */
	private void cacheItem(int group, int position) {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		assertTrue(screen.onContextItemSelected(item));
		Host.idle();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The player's clock also moves a few milliseconds while the screen draws. */
	private static void assertAbout(int expected, int actual) {
		assertEquals(expected, actual, 100);
	}

	/** Starts the stand-in server again once its port is free. */
	private static void restartServer() throws Exception {
		for (int i = 0; ; i++) {
			try {
				StandInServer.start();
				return;
			} catch (BindException e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	private static void playFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void assertPlaying(String title) {
		assertEquals(PlayerState.Playing, screen.audioService.getPlayerState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(title, text(screen.getWindow().getDecorView(), R.id.track_title));
	}

	@Test
	public void opensWithThePlaylistOfItsArraysAndPlaysItsFirstTrack() {
		ListView list = screen.getListView();
		assertEquals(4, list.getAdapter().getCount());
		String[] titles = {"Morning Theme", "Evening Theme", "Remote Track", "Live Radio"};
		for (int i = 0; i < titles.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], text(row, R.id.row_title));
		}
		assertEquals("A live stream", text(list.getAdapter().getView(3, null, list), R.id.row_description));
		assertEquals(TrackType.LIVE_STREAM, screen.playlist.getTrack(3).getTrackType());
		assertSame(screen.playlist, screen.audioService.getPlaylist());
		assertPlaying("Morning Theme");
	}

	@Test
	public void playsByTappingARowAndByThePlayButton() {
		shadowOf(screen.getListView()).performItemClick(1);
		Host.idle();
		assertPlaying("Evening Theme");
		menu(R.id.stop);
		assertTrue(screen.audioService.isStopped());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(R.id.play);
		assertPlaying("Evening Theme");
	}

	@Test
	public void pausesAndGoesOn() {
		playFor(1000);
		click(R.id.pause);
		assertTrue(screen.audioService.isPaused());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(R.id.play);
		assertPlaying("Morning Theme");
		assertAbout(1000, screen.audioService.getPosition());
	}

	@Test
	public void stopsFromTheMenu() {
		menu(R.id.stop);
		assertTrue(screen.audioService.isStopped());
		assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals("", text(screen.getWindow().getDecorView(), R.id.track_title));
	}

	@Test
	public void goesToTheNextAndThePreviousTrack() {
		click(R.id.next);
		assertPlaying("Evening Theme");
		click(R.id.next);
		assertPlaying("Remote Track");
		click(R.id.prev);
		assertPlaying("Evening Theme");
		assertEquals(1, screen.playlist.getCurrentTrackIndex());
	}

	@Test
	public void seeksWithTheSeekBar() {
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertEquals(Host.DURATION, seekBar.getMax());
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
		Host.idle();
		assertAbout(2000, screen.audioService.getPosition());
		assertEquals(2000, seekBar.getProgress());
		assertEquals("0:02", text(screen.getWindow().getDecorView(), R.id.time_current));
	}

	private int indicator(int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void shuffleAndRepeatByTheirButtonsAndTheMenuAreKeptAcrossARestart() {
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertEquals(PlaylistMode.SHUFFLE, screen.audioService.getPlaylistMode());
		assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(R.id.indicator_shuffle));
		click(R.id.indicator_repeat_box);
		click(R.id.indicator_repeat_box);
		assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
		assertEquals(RepeatMode.ALL_TRACKS, screen.audioService.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_all, indicator(R.id.indicator_repeat));

		controller.pause().stop().destroy();
		open();
		assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_repeat_all, indicator(R.id.indicator_repeat));

		menu(R.id.shuffle_mode_off);
		menu(R.id.repeat_mode_single);
		assertEquals(PlaylistMode.SEQUENTIAL, screen.audioService.getPlaylistMode());
		assertEquals(RepeatMode.ONE_TRACK, screen.audioService.getRepeatMode());
		controller.pause().stop().destroy();
		open();
		assertEquals(PlaylistMode.SEQUENTIAL, screen.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ONE_TRACK, screen.playlist.getRepeatMode());
		assertEquals(R.drawable.ic_indicator_shuffle_off, indicator(R.id.indicator_shuffle));
	}

	/** Opens the track info of a row; returns the dialog's view once the loader has answered. */
	private View trackInfo(int position) throws InterruptedException {
		// Robolectric prepares a managed dialog only when it creates it (Android prepares it on every show)
		screen.removeDialog(2);
		longPress(position, R.string.audio_context_menu_track_info);
		assertTrue(Host.idleUntil(() -> screen.showingTrackInfo));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog.findViewById(R.id.scrollview);
	}

	@Test
	public void showsTheTrackInfoOfAnAssetARemoteFileAndALiveStream() throws Exception {
		View info = trackInfo(0);
		assertEquals("Morning Theme", text(info, R.id.title_text));
		assertEquals("An asset track", text(info, R.id.description_text));
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertFalse(screen.showingTrackInfo);

		info = trackInfo(2);
		assertEquals("Remote Track", text(info, R.id.title_text));
		assertEquals("A remote file", text(info, R.id.description_text));
		ShadowDialog.getLatestDialog().cancel();
		Host.idle();
		assertFalse(screen.showingTrackInfo);

		info = trackInfo(3);
		assertEquals("Live Radio\n\nStand-in Band - Live Song", text(info, R.id.title_text));
		assertEquals("The stream is online.\nListeners: 12 (9 unique)\nPeak listeners: 40\nMax listeners: 100\nBitrate: 128 kbps",
				text(info, R.id.shoutcast_text));
	}

	@Test
	public void trackInfoOfAnUnreachableStreamShowsItsTitleOnly() throws Exception {
		StandInServer.stop();
		try {
			View info = trackInfo(3);
			assertEquals("Live Radio", text(info, R.id.title_text));
			assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
			assertNull(screen.trackInfoTask);
		} finally {
			restartServer();
		}
	}

	@Test
	public void setsARingtoneANotificationAndAnAlarmSoundAndSaysWhenThereIsNoStorage() throws Exception {
		int[][] kinds = {{R.string.audio_context_menu_ringtone, RingtoneManager.TYPE_RINGTONE},
				{R.string.audio_context_menu_notification_sound, RingtoneManager.TYPE_NOTIFICATION},
				{R.string.audio_context_menu_alarm_sound, RingtoneManager.TYPE_ALARM}};
		for (int[] kind : kinds) {
			longPress(1, kind[0]);
			screen.getContentResolver().openInputStream(RingtoneManager.getActualDefaultRingtoneUri(screen, kind[1])).close();
		}
		longPress(3, R.string.audio_context_menu_alarm_sound);
		assertEquals("A live stream can't be set as the alarm sound.", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		longPress(0, R.string.audio_context_menu_ringtone);
		assertEquals("Unable to set the ringtone: no external storage.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesFromTheContextMenuAndTheMenuItem() {
		longPress(2, R.string.audio_context_menu_share);
		Intent shared = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("Listening to Remote Track (Remote Track) " + REMOTE, shared.getStringExtra(Intent.EXTRA_TEXT));
		menu(R.id.share);
		assertEquals("Listening to Morning Theme", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void downloadsARemoteTrackCancelsDeletesAndRestartsItFromTheBeginning() throws Exception {
		final AudioCacheService cache = screen.cacheService;
		StandInServer.stop();
		try (ServerSocket stalled = new ServerSocket(StandInServer.PORT, 50, InetAddress.getLoopbackAddress())) {
			cacheItem(DOWNLOAD, 2);
			assertEquals(CacheState.QUEUED, cache.getCacheItem(REMOTE).getState());
			cacheItem(CANCEL, 2);
			assertEquals(CacheState.STOPPED, cache.getCacheItem(REMOTE).getState());
		}
		restartServer();
		assertFalse(cache.getCacheItem(REMOTE).isCached());

		cacheItem(DOWNLOAD, 2);
		assertTrue(Host.idleUntil(() -> cache.getCacheItem(REMOTE).isCached()));
		shadowOf(screen.getListView()).performItemClick(2);
		Host.idle();
		assertPlaying("Remote Track");
		assertFalse("played from the cache", screen.audioService.isStreaming());
		playFor(1000);
		cacheItem(RESTART, 2);
		assertAbout(0, screen.audioService.getPosition());
		assertEquals(0, cache.getResumePosition(REMOTE));

		cacheItem(DELETE, 2);
		assertFalse(cache.contains(REMOTE));
	}

	@Test
	public void showsTheAboutDialog() {
		menu(R.id.about);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void goToTheCurrentTrackSaysThereIsNone() {
		menu(R.id.goto_current_track);
		assertEquals("There is no current track.", ShadowToast.getTextOfLatestToast());
	}
}
