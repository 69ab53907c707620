package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles binding/unbinding of the AudioCacheService.
 * On connect, stores the service, sets the bound flag and loads the cache file.
 * On disconnect, clears the flag and the item fetch task.
 */
final class CacheServiceConnection implements ServiceConnection {
    final Audio69913 audio;

    CacheServiceConnection(Audio69913 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a LocalBinder wrapping an AudioCacheService, or the casts throw
        // ClassCastException.
        audio.audioCacheService = (AudioCacheService) ((LocalBinder) binder).getService();
        audio.cacheBound = true;

        // Reads the field assigned above, so the assignment must come first.
        audio.audioCacheService.requestLoad("Audio69913_cache.dat");
        Audio69913.resumeOnConnect();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag and fetch task are cleared; audioCacheService keeps its last reference.
        audio.cacheBound = false;
        Audio69913.clearItemFetchTask(audio);
        Audio69913.resumeOnConnect();
    }
}
