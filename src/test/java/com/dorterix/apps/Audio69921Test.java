package com.dorterix.apps;

/** Audio69921: its playlist expanded by its playlist manager (ExpandableScreenTest). */
public class Audio69921Test extends ExpandableScreenTest<Audio69921> {

	public Audio69921Test() {
		super(Audio69921.class);
	}

	@Override
	Playlist playlist() {
		// This screen keeps its playlist in audioList, not in a playlist field.
		return screen.audioList;
	}

	/**
	 * The manager's status reader, which the shared tests expect to be SAVED or ERROR_EXPANDING.
	 */
	@Override
	PlaylistStatus status() {
		return Audio69921_PlaylistManager.readStatus(screen);
	}
}
