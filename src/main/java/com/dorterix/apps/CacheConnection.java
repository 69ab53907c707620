/*
 * Fills Audio69936's cacheService field once the download cache service binds, then has it load
 * this screen's own index file. On disconnection, only the pending fetch is cleared.
 */
package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the AudioCacheService: loads the screen's cache index once bound.
 */
final class CacheConnection implements ServiceConnection {

	final Audio69936 activity;

	CacheConnection(Audio69936 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.cacheService = (AudioCacheService) ((LocalBinder) binder).getService();
		activity.cacheService.requestLoad("Audio69936_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.pendingFetch = null;
	}
}
