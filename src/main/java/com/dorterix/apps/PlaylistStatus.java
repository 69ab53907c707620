package com.dorterix.apps;

/** The states a playlist manager goes through, kept in its preferences. */
enum PlaylistStatus {
	UNKNOWN,
	/**
	 * Each stage has a running, done, error and cancelled value.
	 */
	LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}
