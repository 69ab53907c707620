package com.dorterix.apps;

/** A running track-info loader, which the screen cancels when its dialog goes. */
interface MetadataTask {
	/**
	 * Same signature as AsyncTask.cancel, so an AsyncTask subclass can implement this interface as
	 * it is.
	 */
	boolean cancel(boolean mayInterruptIfRunning);
}
