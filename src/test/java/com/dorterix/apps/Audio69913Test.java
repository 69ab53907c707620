package com.dorterix.apps;

/** Audio69913: its playlist expanded by its playlist manager (ExpandableScreenTest). */
public class Audio69913Test extends ExpandableScreenTest<Audio69913> {

	public Audio69913Test() {
		super(Audio69913.class);
	}

	@Override
	Playlist playlist() {
		return screen.playlist;
	}

	/**
	 * The manager's status reader, which the shared tests expect to be SAVED or ERROR_EXPANDING.
	 */
	@Override
	PlaylistStatus status() {
		return Audio69913_PlaylistManager.readStatus(screen);
	}
}
