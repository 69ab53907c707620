/*
 * Handles the audio cache service binding for an Audio69954 screen: connecting stores the service,
 * sets serviceReady and requests a load of "Audio69954_cache.dat"; disconnecting clears
 * serviceReady and drops the screen's itemFetchTask reference.
 */
package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionV3 implements ServiceConnection
{
            final Audio69954 activity;
            
             CacheServiceConnectionV3(Audio69954 audio69954activity)
            {
                activity = audio69954activity;
            }
    
            public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
            {
                // Requires a LocalBinder whose service is an AudioCacheService; anything else
                // fails with ClassCastException.
                activity.audioCacheService = (AudioCacheService)((LocalBinder)ibinder).getService();
                activity.serviceReady = true;
                // Must come after the assignment above, since the call goes through that field.
                activity.audioCacheService.requestLoad("Audio69954_cache.dat");
                Audio69954.resumeOnConnect();
            }

            public final void onServiceDisconnected(ComponentName componentname)
            {
                activity.serviceReady = false;
                activity.itemFetchTask = null;
                Audio69954.resumeOnConnect();
            }
}
