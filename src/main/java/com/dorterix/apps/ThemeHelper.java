package com.dorterix.apps;

import android.app.Activity;

public final class ThemeHelper {

	private boolean checked;
	private boolean homeAsUp;

	// The result is computed on the first call and reused afterwards.
	public final boolean shouldUseHomeAsUp(Activity activity, String homeButtonScreens) {
		// Later calls ignore both arguments, even for a different activity.
		if (!checked) {
			String name = "shouldUseHomeAsUp called from " + activity;
			
			// True unless the setting is "none" and the activity has no parent activity name.
			homeAsUp = !"none".equals(homeButtonScreens)
					|| (ThemeUtils.getParentActivityName(activity) != null);

			checked = true;
		}

		return homeAsUp;
	}
}
