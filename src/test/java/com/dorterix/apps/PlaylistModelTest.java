package com.dorterix.apps;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Parcel;

import com.dorterix.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

/** The playlist model's rules: building, moving under the modes, saving and loading, expanding. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistModelTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds an n-track asset playlist with files t0.mp3, t1.mp3 and so on, titles T0, T1 and so
	 * on, and empty descriptions. Two calls with the same n give lists that the shuffle tests
	 * compare with isSameAs and hasSameOrderAs.
	 */
	private static Playlist tracks(int n) {
		String[] files = new String[n], titles = new String[n], descriptions = new String[n], types = new String[n];
		for (int i = 0; i < n; i++) {
			files[i] = "t" + i + ".mp3";
			titles[i] = "T" + i;
			descriptions[i] = "";
			types[i] = "asset";
		}
		return new PlaylistBuilder("folder", "title").addTracks(files, titles, descriptions, types).build();
	}

	@Test
	public void buildsFromArraysWithTypes() {
		Playlist p = new PlaylistBuilder(context).setPath("A/b")
				.addTracks(new String[] { "a.mp3", "http://h/r.mp3", "http://h/live" },
						new String[] { "A", "R", "L" }, new String[] { "d", "", "" },
						new String[] { "asset", "file", "stream" })
				.build();
		assertEquals(3, p.size());
		assertEquals("A/b", p.getAudioFolder());
		assertTrue(p.getTrack(0).isAsset());
		assertTrue(p.getTrack(1).isCacheable());
		assertTrue(p.getTrack(2).getTrackType().isLiveStream());
		assertFalse(p.getTrack(2).isCacheable());
		// A new playlist has no current track yet, and asking for index 3 of three tracks gives
		// null.
		assertEquals(-1, p.getCurrentTrackIndex());
		assertNull(p.getTrack(3));
	}

	@Test
	public void nextAndPreviousUnderRepeatModes() {
		Playlist p = tracks(3);
		p.setCurrentTrack(2);
		// With three tracks at index 2, an ended track under the default mode returns false. A
		// manual next wraps to 0, and previous wraps back to 2.
		assertFalse("a track ending at the end stops under OFF", p.moveNext(AdvanceReason.TRACK_ENDED));
		assertTrue("asked for, next wraps", p.moveNext(AdvanceReason.MANUAL));
		assertEquals(0, p.getCurrentTrackIndex());
		assertTrue(p.movePrevious());
		assertEquals(2, p.getCurrentTrackIndex());

		p.setRepeatMode(RepeatMode.ONE_TRACK);
		// ONE_TRACK repeats only on TRACK_ENDED; the manual next below still moves from 2 to 0.
		assertTrue(p.moveNext(AdvanceReason.TRACK_ENDED));
		assertEquals("ONE_TRACK plays the ended track again", 2, p.getCurrentTrackIndex());
		p.moveNext(AdvanceReason.MANUAL);
		assertEquals(0, p.getCurrentTrackIndex());

		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		p.setCurrentTrack(2);
		assertTrue(p.moveNext(AdvanceReason.TRACK_ENDED));
		assertEquals(0, p.getCurrentTrackIndex());
	}

	@Test
	public void shufflePlaysEveryTrackOnceFromTheCurrent() {
		Playlist p = tracks(8);
		Playlist same = tracks(8);
		p.setCurrentTrack(5);
		p.setPlaylistMode(PlaylistMode.SHUFFLE);
		p.shuffle();
		boolean[] seen = new boolean[8];
		seen[5] = true;
		// Starting at index 5, the seven TRACK_ENDED moves must each land on an unseen track, so
		// all eight are played once. An eighth move returns false.
		for (int i = 0; i < 7; i++) {
			assertTrue(p.moveNext(AdvanceReason.TRACK_ENDED));
			assertFalse(seen[p.getCurrentTrackIndex()]);
			seen[p.getCurrentTrackIndex()] = true;
		}
		assertFalse(p.moveNext(AdvanceReason.TRACK_ENDED));
		// Shuffling keeps the tracks but not their order. SEQUENTIAL then restores the built
		// order.
		assertTrue(p.isSameAs(same));
		assertFalse(p.isIdenticalTo(same));
		p.setPlaylistMode(PlaylistMode.SEQUENTIAL);
		assertTrue("back to the list's order", p.hasSameOrderAs(same));
	}

	@Test
	public void expandableOnlyWithARemotePlaylist() {
		assertTrue(Playlist.isExpandable(context, R.array.Audio69921_track_types, R.array.Audio69921_track_files));
		assertFalse(Playlist.isExpandable(context, R.array.Audio69911_track_types, R.array.Audio69911_track_files));
	}

	@Test
	public void savesAndLoadsJsonWithItsTime() throws Exception {
		Playlist p = tracks(3);
		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		p.setCurrentTrack(1);
		// Taken before saving, so the loaded timestamp can be checked to be no earlier.
		long before = System.currentTimeMillis();
		new PlaylistFile(p).save(context, "model.json");

		PlaylistFile file = new PlaylistFile();
		file.load(context, "model.json");
		assertFalse(file.hasFailed());
		assertTrue(file.timestamp >= before);
		Playlist loaded = file.getPlaylist(context);
		assertTrue(loaded.isSameAs(p));
		assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
		assertEquals(1, loaded.getCurrentTrackIndex());

		// With twenty tracks, a shuffle that leaves the built order is very unlikely, and the last
		// assertion relies on that.
		Playlist shuffled = tracks(20);
		shuffled.setPlaylistMode(PlaylistMode.SHUFFLE);
		new PlaylistFile(shuffled).save(context, "model.json");
		file = new PlaylistFile();
		file.load(context, "model.json");
		assertFalse("a shuffled playlist loads shuffled", file.getPlaylist(context).hasSameOrderAs(tracks(20)));
	}

	@Test
	public void missingAndBrokenFiles() throws Exception {
		// A missing file throws FileNotFoundException. A file that isn't JSON throws an
		// IOException and leaves hasFailed true.
		try {
			new PlaylistFile().load(context, "none.json");
			fail();
		} catch (FileNotFoundException expected) {
		}
		try (FileOutputStream out = context.openFileOutput("broken.json", Context.MODE_PRIVATE)) {
			out.write("not json".getBytes());
		}
		PlaylistFile file = new PlaylistFile();
		try {
			file.load(context, "broken.json");
			fail();
		} catch (IOException expected) {
		}
		assertTrue(file.hasFailed());
	}

	@Test
	public void expandsARemotePlaylistFromTheServer() throws Exception {
		StandInServer.start();
		try {
			Playlist p = new PlaylistBuilder("folder", "t")
					.addTracks(new String[] { "a.mp3", StandInServer.BASE + "/playlists/mixtape.m3u" },
							new String[] { "A", "Mix" }, new String[] { "", "" }, new String[] { "asset", "playlist" })
					.build();
			// The mixtape entry is replaced by its tracks: one asset plus three remote tracks
			// makes four. The last of them is a live stream.
			assertEquals(4, p.size());
			assertEquals("Remote One", p.getTrack(1).getTitle());
			assertEquals("Stand-in Band", p.getTrack(1).getArtist());
			assertEquals(StandInServer.BASE + "/audio/remote1.mp3", p.getTrack(1).getAddress());
			assertTrue(p.getTrack(3).getTrackType().isLiveStream());

			PlaylistBuilder missing = new PlaylistBuilder("folder", "t").addTracks(
					new String[] { StandInServer.BASE + "/playlists/none.m3u" }, new String[] { "" },
					new String[] { "" }, new String[] { "playlist" });
			// A playlist address the server lacks makes build return null without marking the
			// builder cancelled.
			assertNull(missing.build());
			assertFalse(missing.isCancelled());
		} finally {
			// Stopped in finally, so a failing assertion still stops the server.
			StandInServer.stop();
		}
	}

	@Test
	public void audioItemThroughAParcel() {
		// The artist is set after construction, so the round trip checks that this field survives
		// the Parcel too.
		AudioItem item = new AudioItem("T", "http://h/a.mp3", "D", TrackType.REMOTE_FILE);
		item.artist = "Art";
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(item, 0);
		parcel.setDataPosition(0);
		AudioItem back = parcel.readParcelable(AudioItem.class.getClassLoader());
		assertTrue(AudioItem.matches(item, back));
		assertEquals("Art", back.getArtist());
		assertEquals("D", back.getDescription());
		// 0 ms gives 0:00; 65000 ms is 65 s, giving 1:05; 3661000 ms is 1 h 1 min 1 s, giving
		// 1:01:01.
		assertEquals(Arrays.asList("0:00", "1:05", "1:01:01"), Arrays.asList(TimeFormatter.format(0),
				TimeFormatter.format(65000), TimeFormatter.format(3661000)));
	}
}
