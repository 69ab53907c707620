package com.dorterix.apps;

/** Stand-in for the template's analytics, which are not rebuilt: never enabled. */
final class Analytics {

	private Analytics() {
	}

	/**
	 * Always false, so any code guarded by this check never runs.
	 */
	static boolean isEnabled() {
		return false;
	}
}
