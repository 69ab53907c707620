package com.dorterix.apps;

import android.graphics.Color;

/** Parses a colour like "#bebebe"; throws IllegalArgumentException when it isn't one. */
final class ColorParser {

	private ColorParser() {
	}

	static int parseColor(String color) {
		// Also takes #AARRGGBB and the colour names Color.parseColor knows, such as "red".
		return Color.parseColor(color);
	}
}
