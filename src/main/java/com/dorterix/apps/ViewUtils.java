package com.dorterix.apps;

import android.view.View;

/** Finds a view inside a container. */
final class ViewUtils {

	private ViewUtils() {
	}

	static View findView(View container, int id) {
		// Null when the container holds no view with this id.
		return container.findViewById(id);
	}
}
