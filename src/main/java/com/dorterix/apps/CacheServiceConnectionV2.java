/*
 * Receives the binding to the audio cache service for an Audio69951 screen: on connect it stores
 * the service, sets serviceReady and asks the service to load "Audio69951_cache.dat"; on
 * disconnect it clears serviceReady and the item fetch task through Audio69951.clearItemFetchTask.
 */
package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionV2 implements ServiceConnection
{
            final Audio69951 activity;
    
            CacheServiceConnectionV2(Audio69951 audio69951activity)
            {
                activity = audio69951activity;
            }
    
            public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
            {
                // The cast needs a LocalBinder whose getService returns an AudioCacheService; any
                // other binder throws ClassCastException.
                activity.audioCacheService = (AudioCacheService)((LocalBinder)ibinder).getService();
                activity.serviceReady = true;
                // Called through the field just assigned, so it must stay after that line.
                activity.audioCacheService.requestLoad("Audio69951_cache.dat");
                Audio69951.resumeOnConnect();
            }

            public final void onServiceDisconnected(ComponentName componentname)
            {
                activity.serviceReady = false;
                Audio69951.clearItemFetchTask(activity);
                Audio69951.resumeOnConnect();
            }
}
