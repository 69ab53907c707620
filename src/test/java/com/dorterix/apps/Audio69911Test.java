package com.dorterix.apps;

/** Audio69911: its playlist built from its arrays; what every screen shares (ScreenTest). */
public class Audio69911Test extends ScreenTest<Audio69911> {

	public Audio69911Test() {
		super(Audio69911.class);
	}

	/**
	 * The screen's playlist field, which the shared tests check against its arrays.
	 */
	@Override
	Playlist playlist() {
		return screen.playlist;
	}
}
