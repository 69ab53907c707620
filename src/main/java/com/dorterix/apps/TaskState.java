package com.dorterix.apps;

/** The state of a background task (playlist file, playlist builder). */
enum TaskState {
	/**
	 * FINISHED, FAILED and CANCELLED name the three outcomes of a task.
	 */
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
