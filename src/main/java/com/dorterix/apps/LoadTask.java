package com.dorterix.apps;

import android.os.AsyncTask;

/**
 * A screen's cache refresh task. Audio69936 and Audio69945 only hold one, cancel it in onStop
 * and never start one.
 */
abstract class LoadTask extends AsyncTask {
}
