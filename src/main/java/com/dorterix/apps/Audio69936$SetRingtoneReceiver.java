/*
 * Holds the activity given to its constructor and, on each broadcast, compares the action with the
 * ringtone-set action and then the error action; neither outcome calls the activity or changes
 * state.
 */
package com.dorterix.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69936$SetRingtoneReceiver extends BroadcastReceiver {
  final Audio69936 activity;
  
  public Audio69936$SetRingtoneReceiver(Audio69936 activity)
  {
    super();
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"com.dorterix.apps.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.dorterix.apps.SetRingtoneService.ERROR".equals(action);
    }
  }
}
