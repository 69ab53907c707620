package com.dorterix.apps;

/** Audio69948: its playlist built from its arrays; what every screen shares (ScreenTest). */
public class Audio69948Test extends ScreenTest<Audio69948> {

	public Audio69948Test() {
		super(Audio69948.class);
	}

	/**
	 * The screen's playlist field, which the shared tests check against its arrays.
	 */
	@Override
	Playlist playlist() {
		return screen.playlist;
	}
}
