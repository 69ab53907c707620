/*
 * Starts screens of this app in one of two ways: launchIntent runs a ready-made intent, and
 * launchActivityByName resolves a class in the app's package and either starts it as an activity
 * or calls its runIntent methods. Both activity paths reset ActivityLifecycleHelper first and then
 * hand an IntentStarter to runAfterAd, so that helper decides when the start happens.
 */
package com.dorterix.apps;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

  public static void launchIntent(final Activity activity, final Intent intent) {
    ActivityLifecycleHelper.reset();
    ActivityLifecycleHelper.runAfterAd(activity, new IntentStarter(activity, intent));
  }

  public static void launchActivityByName(final Activity activity, final String className,
                                          final String pref_value) {
    // The given name is appended to the package name. For example, package com.dorterix.apps and
    // "Settings" give com.dorterix.apps.Settings, and a name that does not resolve ends in the
    // toast below.
    String exclassname = activity.getPackageName() + "." + className; //$NON-NLS-1$

    try {
      final Class<?> classExtra = Class.forName(exclassname);

      if (Activity.class.isAssignableFrom(classExtra)) {
        final Intent activityIntent = new Intent(activity, classExtra);
        // CLEAR_TOP reuses an existing instance of the activity and finishes the activities above
        // it, instead of stacking a new copy.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityLifecycleHelper.reset();
        ActivityLifecycleHelper.runAfterAd(activity, new IntentStarter(activity, activityIntent));
      } else {
        // A non-activity class is built through its no-argument constructor, and each declared
        // method named runIntent is called with the activity. Exceptions thrown inside runIntent
        // are dropped.
        final Object extraActivity = classExtra.newInstance();

        for (final Method m : classExtra.getDeclaredMethods()) {
          if (m.getName().equals("runIntent")) { //$NON-NLS-1$
            try {
              m.invoke(extraActivity, activity);
            } catch (final InvocationTargetException e) {
              // Nothing to do here.
            }
          }
        }
      }
    } catch (final ClassNotFoundException e) {
      final String toastText = "Unknown class '" + exclassname + "' for '" + pref_value //$NON-NLS-1$ //$NON-NLS-2$
          + "' activity."; //$NON-NLS-1$
      Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show();
    } catch (final InstantiationException e) {
      // Nothing to do here.
    } catch (final IllegalAccessException e) {
      // Nothing to do here.
    }

  }
}
