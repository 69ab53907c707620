/*
 * Binds Audio69921 to its cache service. On connect it takes the service from the local binder,
 * marks it ready and asks it to load a fixed cache data file. On disconnect it clears the ready
 * flag and the activity's item fetch task.
 */
package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection
{

    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        activity.audioCacheService = (AudioCacheService)((LocalBinder) binder).getService();
        activity.serviceReady = true;
        String cacheDataFile = "Audio69921_cache.dat";
        // The load is requested only after the service reference and the ready flag are set on the
        // activity.
        activity.audioCacheService.requestLoad(cacheDataFile);
        Audio69921.resumeOnConnect();
    }

    CacheServiceConnection2(Audio69921 audio)
    {
        activity = audio;
    }

    final Audio69921 activity;

    public void onServiceDisconnected(ComponentName name)
    {
        activity.serviceReady = false;
        Audio69921.clearItemFetchTask(activity);
        Audio69921.resumeOnConnect();
    }
}
