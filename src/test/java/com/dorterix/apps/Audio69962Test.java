package com.dorterix.apps;

/** Audio69962: its playlist built from its arrays; what every screen shares (ScreenTest). */
public class Audio69962Test extends ScreenTest<Audio69962> {

	public Audio69962Test() {
		super(Audio69962.class);
	}

	/**
	 * The screen's playlist field, which the shared tests check against its arrays.
	 */
	@Override
	Playlist playlist() {
		return screen.playlist;
	}
}
