package com.dorterix.apps;

/** Audio69945: its playlist expanded by its playlist manager (ExpandableScreenTest). */
public class Audio69945Test extends ExpandableScreenTest<Audio69945> {

	public Audio69945Test() {
		super(Audio69945.class);
	}

	@Override
	Playlist playlist() {
		return screen.playlist;
	}

	@Override
	PlaylistStatus status() {
		// This manager's status reader is named getStatus, not readStatus.
		return Audio69945_PlaylistManager.getStatus(screen);
	}
}
