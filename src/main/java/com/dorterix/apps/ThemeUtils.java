package com.dorterix.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/** The screens' theme (there is one): title, action bar, and the options menu every screen shares. */
final class ThemeUtils {

	/**
	 * Opaque dark grey, with alpha FF, for every screen's action bar.
	 */
	private static final int ACTION_BAR_COLOR = 0xFF333333;

	private ThemeUtils() {
	}

	/**
	 * Always 0, since there is one theme.
	 */
	static int getThemeIndex(Context context) {
		return 0;
	}

	/**
	 * The title is the app name whatever the index.
	 */
	static String getAppTitle(Context context, int themeIndex) {
		return context.getString(R.string.app_name);
	}

	static void applyActionBarStyle(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
		actionBar.setDisplayUseLogoEnabled(useLogo);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	static void applyTheme(Activity activity, ActionBar actionBar, int themeIndex) {
		actionBar.setTitle(getAppTitle(activity, themeIndex));
	}

	static void updateActionBar(ActionBar actionBar, int themeIndex) {
		// A new drawable is made on each call, in the same color for every index.
		actionBar.setBackgroundDrawable(new ColorDrawable(ACTION_BAR_COLOR));
	}

	/** The screen's parent in the manifest, or null. */
	static String getParentActivityName(Activity activity) {
		try {
			// parentActivityName is null when the manifest names no parent for the screen.
			return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).parentActivityName;
		} catch (PackageManager.NameNotFoundException e) {
			// A screen the package manager can't find is treated as having no parent.
			return null;
		}
	}

	/** About shows the screen's dialog 0; home goes up to the screen's parent when it has one. */
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.about) {
			// Each screen must create its about dialog under id 0.
			activity.showDialog(0);
			return true;
		}
		// Only the home button looks up a parent. Every other item gets null and falls through.
		String parent = item.getItemId() == android.R.id.home ? getParentActivityName(activity) : null;
		if (parent != null) {
			Intent up = new Intent().setClassName(activity, parent);
			// CLEAR_TOP returns to an existing parent instead of stacking a new one, and finish
			// drops this screen.
			up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(up);
			activity.finish();
			return true;
		}
		// false lets the screen handle the item itself.
		return false;
	}
}
