/*
 * Connects the activity to the cache service. On connect it stores the service, marks it bound and
 * asks it to load "Audio69956_cache.dat". On disconnect it clears the bound flag and the item
 * fetch task.
 */
package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryConnection implements ServiceConnection {

	final Audio69956 audio;

	SecondaryConnection(Audio69956 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName className, IBinder cacheServiceBinder) {
		// The binder must be a `LocalBinder` holding an `AudioCacheService`, or the cast throws.
		audio.audioCacheService = (AudioCacheService) ((LocalBinder) cacheServiceBinder).getService();
		audio.cacheBound = true;
		audio.audioCacheService.requestLoad("Audio69956_cache.dat");
		Audio69956.resumeOnConnect();
	}

	public final void onServiceDisconnected(ComponentName className) {
		audio.cacheBound = false;
		Audio69956.clearItemFetchTask(audio);
		Audio69956.resumeOnConnect();
	}
}
