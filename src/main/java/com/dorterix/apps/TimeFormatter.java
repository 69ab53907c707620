package com.dorterix.apps;

/** Formats a time in milliseconds as m:ss, or h:mm:ss from an hour on. */
final class TimeFormatter {

	private TimeFormatter() {
	}

	static String format(int millis) {
		// Negative times show as 0:00. For example, 65000 ms gives 1:05 and 3661000 ms gives
		// 1:01:01.
		int seconds = Math.max(millis, 0) / 1000;
		int hours = seconds / 3600;
		int minutes = seconds / 60 % 60;
		seconds %= 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}
}
