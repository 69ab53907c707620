package com.dorterix.apps;

/** Audio69951: its playlist expanded by its playlist manager; it opens without playing. */
public class Audio69951Test extends ExpandableScreenTest<Audio69951> {

	public Audio69951Test() {
		super(Audio69951.class);
	}

	@Override
	Playlist playlist() {
		return screen.playlist;
	}

	@Override
	PlaylistStatus status() {
		// This manager's status reader is named getStatus.
		return Audio69951_PlaylistManager.getStatus(screen);
	}

	@Override
	boolean playsOnOpen() {
		// The shared tests then expect no playback when the screen first opens.
		return false;
	}
}
