package com.dorterix.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

/** Audio69954: its playlist built from its arrays; its elapsed time blinks while it is paused. */
public class Audio69954Test extends ScreenTest<Audio69954> {

	public Audio69954Test() {
		super(Audio69954.class);
	}

	@Override
	Playlist playlist() {
		return screen.playlist;
	}

	@Test
	public void pausesWithTheTimeBlinking() {
		tap(R.id.pause);
		// Half a second of looper time lets the paused blink hide the time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(shows(R.id.time_current));
		tap(R.id.play);
		// Playing again must leave the time showing, not hidden mid-blink.
		assertTrue(shows(R.id.time_current));
	}
}
