/*
 * Links the activity to the cache service. On connect it stores the service from the LocalBinder,
 * marks it bound and asks it to load a fixed cache file. On disconnect it clears the bound flag
 * and the activity's item-fetch task.
 */
package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

    final class CacheServiceConnection3
        implements ServiceConnection
    {

        @Override
        public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
        {
            // The cast requires a LocalBinder, as returned by a service in the same process; any
            // other binder throws ClassCastException.
            activity.audioCacheService = (AudioCacheService)((LocalBinder)ibinder).getService();
            activity.cacheBound = true;
            activity.audioCacheService.requestLoad("Audio69962_cache.dat");
            Audio69962.resumeOnConnect();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentname)
        {
            activity.cacheBound = false;
            Audio69962.clearItemFetchTask(activity);
            Audio69962.resumeOnConnect();
        }

        final Audio69962 activity;

        CacheServiceConnection3(Audio69962 audio69962)
        {
            activity = audio69962;
        }
    }
