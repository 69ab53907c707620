/*
 * Binds Audio69911 to the local cache service. On connect it stores the service, marks it bound
 * and asks it to load the activity's cache file. On disconnect it clears the bound flag and the
 * activity's item fetch task. Both paths then call resumeOnConnect.
 */
package com.dorterix.apps;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection implements ServiceConnection {

  final Audio69911 audio;

  AudioCacheConnection(final Audio69911 audio) {
    this.audio = audio;
  }

  @Override
  public final void onServiceConnected(final ComponentName className, final IBinder binder) {
    audio.audioCacheService = (AudioCacheService) ((LocalBinder) binder).getService();
    audio.cacheBound = true;

    audio.audioCacheService.requestLoad("Audio69911_cache.dat");

    Audio69911.resumeOnConnect();
  }

  @Override
  public final void onServiceDisconnected(final ComponentName className) {
    audio.cacheBound = false;

    Audio69911.clearItemFetchTask(audio);

    Audio69911.resumeOnConnect();
  }

}
