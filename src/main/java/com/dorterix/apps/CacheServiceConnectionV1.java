/*
 * Tracks Audio69948's link to the download cache. On connection it stores the service, sets
 * serviceReady and requests this screen's index file; on disconnection it clears serviceReady and
 * the item fetch task.
 */
package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Audio69948's connection to the download cache, which loads the screen's cache index. */
final class CacheServiceConnectionV1 implements ServiceConnection {

	final Audio69948 activity;

	CacheServiceConnectionV1(Audio69948 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ((LocalBinder) binder).getService();
		// serviceReady is set before requestLoad runs.
		activity.serviceReady = true;
		activity.audioCacheService.requestLoad("Audio69948_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name) {
		activity.serviceReady = false;
		Audio69948.clearItemFetchTask(activity);
	}
}
