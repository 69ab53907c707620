package com.dorterix.apps;

import android.os.AsyncTask;

/**
 * A screen's fetch of a track for the download cache. The screens only hold one and drop it when
 * the cache service disconnects.
 */
abstract class ItemFetchTask extends AsyncTask<String, Void, CacheItem> {
}
