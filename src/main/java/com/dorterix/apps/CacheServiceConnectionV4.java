/*
 * Tracks Audio69945's link to the download cache. On connection it stores the service, sets
 * cacheBound and requests this screen's index file; on disconnection it clears cacheBound and
 * itemFetchTask.
 */
package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionV4 implements ServiceConnection {

	final Audio69945 activity;

	CacheServiceConnectionV4(Audio69945 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ((LocalBinder) binder).getService();
		activity.cacheBound = true;
		activity.audioCacheService.requestLoad("Audio69945_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheBound = false;
		activity.itemFetchTask = null;
	}
}
