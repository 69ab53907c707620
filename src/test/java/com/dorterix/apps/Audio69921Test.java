package com.dorterix.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Audio69921's jobs, through the screen started as the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class Audio69921Test {

	private static final String REMOTE = StandInServer.BASE + "/audio/remote1.mp3";

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	private static ActivityController<Audio69921> open() {
		ActivityController<Audio69921> screen = Robolectric.buildActivity(Audio69921.class).setup();
		Host.idle();
		return screen;
	}

	private static void click(Audio69921 screen, int id) {
		screen.findViewById(id).performClick();
		Host.idle();
	}

	private static void menu(Audio69921 screen, int id) {
		shadowOf(screen).clickMenuItem(id);
		Host.idle();
	}

	private static RoboMenuItem item(int group, int offset) {
		RoboMenuItem item = new RoboMenuItem(offset);
		item.setGroupId(group);
		return item;
	}

	private static void context(Audio69921 screen, int group, int offset) {
		screen.onContextItemSelected(item(group, offset));
		Host.idle();
	}

	private static String text(Audio69921 screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static Intent sent(Audio69921 screen) {
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		return share;
	}

	@Test
	public void opensByExpandingAndSavingThenFromTheSavedFile() {
		Audio69921 screen = open().get();
		assertEquals("the remote playlist's tracks from the stand-in", 7, screen.getListAdapter().getCount());
		assertEquals("Remote One", screen.audioList.getTrack(4).getTitle());
		assertTrue(screen.getFileStreamPath("Audio69921_playlist.json").exists());
		assertEquals(PlaylistStatus.SAVED, Audio69921_PlaylistManager.readStatus(screen));

		StandInServer.stop();
		Audio69921 again = open().get();
		assertEquals(7, again.getListAdapter().getCount());
		assertEquals("Remote Two", again.audioList.getTrack(5).getTitle());
	}

	@Test
	public void withNothingSavedAndTheStandInDownItOpensEmpty() {
		StandInServer.stop();
		Audio69921 screen = open().get();
		assertNull(screen.audioList);
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio69921_PlaylistManager.readStatus(screen));
	}

	@Test
	public void reopenedWhilePlayingItKeepsThePlayersTrack() {
		ActivityController<Audio69921> first = open();
		first.get().getListView().performItemClick(null, 5, 5);
		Host.idle();
		first.pause().stop().destroy();
		Host.idle();
		Audio69921 again = open().get();
		assertEquals(5, again.audioList.getCurrentTrackIndex());
		assertTrue(again.audioService.isPlaying());
		assertEquals("Remote Two", again.audioService.getNowPlayingText());
		assertEquals(View.VISIBLE, again.findViewById(R.id.pause).getVisibility());
	}

	@Test
	public void refreshesFromTheMenu() {
		Audio69921 screen = open().get();
		Playlist opened = screen.audioList;
		assertTrue(screen.getFileStreamPath("Audio69921_playlist.json").delete());
		menu(screen, R.id.refresh);
		assertNotSame(opened, screen.audioList);
		assertEquals(7, screen.audioList.size());
		assertTrue("saved again", screen.getFileStreamPath("Audio69921_playlist.json").exists());
	}

	@Test
	public void playsByTappingARowAndByThePlayButton() {
		Audio69921 screen = open().get();
		screen.getListView().performItemClick(null, 2, 2);
		Host.idle();
		assertTrue(screen.audioService.isPlaying());
		assertEquals(2, screen.audioService.getPlaylist().getCurrentTrackIndex());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		assertEquals("Remote Track", text(screen, R.id.track_title));

		click(screen, R.id.pause);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(screen, R.id.play);
		assertTrue(screen.audioService.isPlaying());
		assertEquals("Remote Track", text(screen, R.id.track_title));
	}

	@Test
	public void pausesStopsAndGoesToNextAndPrevious() {
		Audio69921 screen = open().get();
		assertTrue("a fresh start plays the first track", screen.audioService.isPlaying());
		click(screen, R.id.next);
		assertEquals("Evening Theme", text(screen, R.id.track_title));
		click(screen, R.id.prev);
		assertEquals("Morning Theme", text(screen, R.id.track_title));
		click(screen, R.id.pause);
		assertTrue(screen.audioService.isPaused());
		menu(screen, R.id.stop);
		assertTrue(screen.audioService.isStopped());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void seeksWithTheSeekBar() {
		Audio69921 screen = open().get();
		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertEquals(Host.DURATION, bar.getMax());
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2000, true);
		Host.idle();
		assertTrue(screen.audioService.getPosition() >= 2000 && screen.audioService.getPosition() < 2500);
		assertEquals("0:02", text(screen, R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatByIndicatorsAndMenuAreKeptAcrossARestart() {
		ActivityController<Audio69921> first = open();
		Audio69921 screen = first.get();
		click(screen, R.id.indicator_shuffle_box);
		assertEquals(PlaylistMode.SHUFFLE, screen.audioList.getPlaylistMode());
		assertEquals(PlaylistMode.SHUFFLE, screen.audioService.getPlaylistMode());
		click(screen, R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ONE_TRACK, screen.audioService.getRepeatMode());
		menu(screen, R.id.repeat_mode_all);
		menu(screen, R.id.shuffle_mode_off);
		menu(screen, R.id.shuffle_mode_on);
		first.pause().stop().destroy();
		Host.idle();

		Audio69921 again = open().get();
		assertEquals(PlaylistMode.SHUFFLE, again.audioList.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, again.audioList.getRepeatMode());
	}

	private static Audio69921 trackInfo(Audio69921 screen, int offset) throws Exception {
		context(screen, 6, offset);
		assertTrue(Host.idleUntil(() -> screen.showingTrackInfo));
		return screen;
	}

	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	@Test
	public void showsTrackInfoForALiveStreamAnAssetAndARemoteFile() throws Exception {
		Audio69921 screen = open().get();
		trackInfo(screen, 3);
		assertEquals("Live Radio\n\nStand-in Band - Live Song", screen.trackInfoTitle);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String statistics = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
		assertTrue(statistics, statistics.contains(screen.getString(R.string.metadata_current_listeners, 12, 9)));
		ok();
		assertFalse(dialog.isShowing());

		assertEquals("Morning Theme", trackInfo(screen, 0).trackInfoTitle);
		assertEquals("", screen.trackInfoShoutcast);
		ok();
		assertEquals("Remote Track", trackInfo(screen, 2).trackInfoTitle);
		assertEquals(REMOTE, screen.trackInfoImage);
	}

	@Test
	public void trackInfoWithoutTheStreamsStatisticsShowsTheTitleOnly() throws Exception {
		Audio69921 screen = open().get();
		StandInServer.stop();
		trackInfo(screen, 3);
		assertEquals("Live Radio", screen.trackInfoTitle);
		assertEquals("", screen.trackInfoShoutcast);
	}

	@Test
	public void setsRingtoneNotificationAndAlarmSoundAndNeedsExternalStorage() {
		Audio69921 screen = open().get();
		context(screen, 1, 0);
		context(screen, 2, 1);
		context(screen, 3, 0);
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));

		context(screen, 2, 3);
		assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.notification_sound)),
				ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		context(screen, 3, 1);
		assertEquals(screen.getString(R.string.unable_to_set_no_external_storage, screen.getString(R.string.alarm_sound)),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesFromTheContextMenuAndTheMenuItem() {
		Audio69921 screen = open().get();
		context(screen, 4, 2);
		assertEquals(screen.getString(R.string.listening_to, "Remote Track " + REMOTE),
				sent(screen).getStringExtra(Intent.EXTRA_TEXT));
		menu(screen, R.id.share);
		assertEquals(screen.getString(R.string.listening_to, "Morning Theme"), sent(screen).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void downloadsARemoteTrackCancelsDeletesAndRestartsFromTheBeginning() throws Exception {
		Audio69921 screen = open().get();
		AudioCacheService cache = screen.audioCacheService;
		context(screen, 12, 2);
		assertTrue(Host.idleUntil(() -> cache.getCacheItem(REMOTE).isCached()));
		File file = new File(cache.getCacheFilePath(REMOTE));
		assertTrue(file.exists());
		context(screen, 19, 2);
		assertFalse(file.exists());
		assertFalse(cache.contains(REMOTE));

		screen.onContextItemSelected(item(12, 2));
		screen.onContextItemSelected(item(13, 2));
		assertEquals(CacheState.STOPPED, cache.getCacheItem(REMOTE).getState());
		Thread.sleep(300);
		Host.idle();
		assertFalse(cache.getCacheItem(REMOTE).isCached());

		screen.getListView().performItemClick(null, 2, 2);
		Host.idle();
		screen.audioService.seekTo(1500);
		context(screen, 18, 2);
		assertTrue(screen.audioService.getPosition() < 500);
		assertEquals(0, cache.getResumePosition(REMOTE));
	}

	@Test
	public void showsTheAboutDialog() {
		Audio69921 screen = open().get();
		menu(screen, R.id.about);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void goesToTheCurrentTrack() {
		Audio69921 screen = open().get();
		menu(screen, R.id.goto_current_track);
		assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}
}
