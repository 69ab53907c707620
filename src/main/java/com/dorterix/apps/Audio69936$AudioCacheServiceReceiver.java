/*
 * On any broadcast it calls the static Audio69936.resumeOnConnect, whatever the action or extras.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69936$AudioCacheServiceReceiver extends BroadcastReceiver {
  Audio69936 activity;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Audio69936.resumeOnConnect();
  }
}
