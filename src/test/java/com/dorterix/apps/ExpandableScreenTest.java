package com.dorterix.apps;

import static org.junit.Assert.*;

import com.actionbarsherlock.app.SherlockListActivity;
import com.dorterix.stubs.StandInServer;

import org.junit.Test;

import java.io.File;

/**
 * A screen whose playlist the playlist manager expands from the stand-in server (its fifth entry
 * is a remote playlist) and saves: the tests of opening, reopening and refreshing it.
 */
public abstract class ExpandableScreenTest<A extends SherlockListActivity> extends ScreenTest<A> {

	ExpandableScreenTest(Class<A> type) {
		super(type);
	}

	/** What its playlist manager says of the playlist. */
	abstract PlaylistStatus status();

	/** Four entries of its arrays, and the three tracks of the remote playlist in place of the fifth. */
	@Override
	int rows() {
		return 7;
	}

	File saved() {
		// The manager's save file in the app's files, named after the screen class, e.g.
		// Audio69945_playlist.json.
		return screen.getFileStreamPath(screen.getClass().getSimpleName() + "_playlist.json");
	}

	/** It opens through the playlist manager, which expands the remote playlist and saves it. */
	@Override
	@Test
	public void opensWithItsPlaylist() {
		super.opensWithItsPlaylist();
		// Row 4, the fifth entry's place, now holds the remote playlist's first track, described
		// as the playlist.
		assertEquals("Remote One", text(row(4), R.id.row_title));
		assertEquals("A remote playlist", text(row(4), R.id.row_description));
		assertEquals(PlaylistStatus.SAVED, status());
		assertTrue(saved().exists());
	}

	@Test
	public void opensAgainFromTheSavedFile() throws Exception {
		// With the server down, the rows can only come from the saved file.
		StandInServer.stop();
		reopen();
		assertEquals(rows(), screen.getListAdapter().getCount());
		assertEquals("Remote Two", text(row(5), R.id.row_title));
	}

	@Test
	public void withNothingSavedAndTheStandInDownItHasNoPlaylist() {
		// Leaving the screen saves the playlist, so the file is deleted to leave nothing to fall
		// back on.
		controller.pause().stop().destroy();
		Host.idle();
		assertTrue("leaving it saved its playlist", saved().delete());
		StandInServer.stop();
		launch();
		Host.idle();
		assertNull(playlist());
		assertEquals(PlaylistStatus.ERROR_EXPANDING, status());
	}

	@Test
	public void comingBackLoadsTheSavedPlaylist() {
		// Stopped, not destroyed. The restart must reload the save, giving a new but equal
		// playlist.
		controller.pause().stop();
		Host.idle();
		StandInServer.stop();
		Playlist shown = playlist();
		controller.restart().resume();
		Host.idle();
		// A new object with the same tracks shows it was reloaded, not kept.
		assertNotSame(shown, playlist());
		assertTrue(shown.isSameAs(playlist()));
		assertEquals(rows(), screen.getListAdapter().getCount());
	}

	@Test
	public void refreshesFromTheMenu() {
		Playlist shown = playlist();
		// Deleting the save first shows that the refresh writes it again.
		assertTrue(saved().delete());
		menu(R.id.refresh);
		assertNotSame(shown, playlist());
		assertTrue(shown.isSameAs(playlist()));
		assertEquals(rows(), screen.getListAdapter().getCount());
		assertEquals(PlaylistStatus.SAVED, status());
		assertTrue("saved again", saved().exists());
	}

	@Test
	public void aRefreshWithoutTheServerKeepsThePlaylist() {
		// A failed refresh keeps the same playlist object on screen.
		StandInServer.stop();
		Playlist shown = playlist();
		menu(R.id.refresh);
		assertEquals(PlaylistStatus.ERROR_EXPANDING, status());
		assertSame(shown, playlist());
		assertEquals(rows(), screen.getListAdapter().getCount());
	}

	@Test
	public void reopenedWhilePlayingItFollowsThePlayersTrack() throws Exception {
		// Row 5 is the remote playlist's second track; reopening must not restart from the first.
		tapRow(5);
		reopen();
		assertEquals("not started again from the first track", "Remote Two", player().getNowPlayingText());
		assertEquals(5, playlist().getCurrentTrackIndex());
		assertTrue(shows(R.id.pause));
	}
}
