package com.dorterix.apps;

import static org.junit.Assert.*;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Audio69936: its playlist built from its arrays; its track info has an OK button. */
public class Audio69936Test extends ScreenTest<Audio69936> {

	public Audio69936Test() {
		super(Audio69936.class);
	}

	@Override
	Playlist playlist() {
		return screen.playlist;
	}

	/** Its OK button closes the track info. */
	@Override
	@Test
	public void trackInfoOfAnAssetTrack() throws Exception {
		// After the shared checks, the latest dialog is the track info with its OK button.
		super.trackInfoOfAnAssetTrack();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the click's queued work before the flag is checked.
		Host.idle();
		assertFalse(screen.showingTrackInfo);
	}
}
