package com.dorterix.apps;

/** Audio69956: its playlist expanded by its playlist manager (ExpandableScreenTest). */
public class Audio69956Test extends ExpandableScreenTest<Audio69956> {

	public Audio69956Test() {
		super(Audio69956.class);
	}

	@Override
	Playlist playlist() {
		return screen.playlist;
	}

	@Override
	PlaylistStatus status() {
		// This manager's status reader is named getStatus.
		return Audio69956_PlaylistManager.getStatus(screen);
	}
}
