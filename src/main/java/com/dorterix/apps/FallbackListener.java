package com.dorterix.apps;

import android.app.Activity;
import android.view.View;

/** Stand-in for the template's ad fallback callbacks: what a network calls when it has no ad. */
interface FallbackListener {
	void resetFallback();

	void showNextFallback(Activity host, View container);
}
