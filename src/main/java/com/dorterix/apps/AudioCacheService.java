/*
 * Downloads remote tracks into an "audio" folder under the app's cache, one at a time on a single
 * background thread. For each URL it keeps a CacheItem, a resume position and any pending download
 * in concurrent maps. Screens and the player bind through LocalBinder, and DOWNLOAD and DELETE
 * intents arrive through onStartCommand. The index is a JSON array written to the file named by
 * requestLoad, and save does nothing until that call has set the file. Each fetch writes to a
 * ".part" file and renames it only once the download is complete, then saves and broadcasts.
 */
package com.dorterix.apps;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * The download cache: downloads remote tracks over HTTP into the app's cache folder, one at a
 * time, and keeps a CacheItem per URL and the position to go on playing from. Its index is read
 * from and saved to the file a screen names. Started with DOWNLOAD and DELETE; bound by the
 * screens and the player. Each change is broadcast with the URL.
 */
public class AudioCacheService extends Service {

	static final String ACTION_DOWNLOAD = "com.dorterix.apps.AudioCache.action.DOWNLOAD";
	static final String ACTION_DELETE = "com.dorterix.apps.AudioCache.action.DELETE";
	static final String BROADCAST_CACHE_CHANGED = "com.dorterix.apps.AudioCache.broadcast.CACHE_CHANGED";
	static final String EXTRA_FROM_URI = "com.dorterix.apps.extra.FROM_URI";
	static final String EXTRA_AUTOPLAY = "com.dorterix.apps.extra.AUTOPLAY";

	private final LocalBinder binder = new LocalBinder(this);
	private final Map<String, CacheItem> items = new ConcurrentHashMap<String, CacheItem>();
	private final Map<String, Integer> positions = new ConcurrentHashMap<String, Integer>();
	private final Map<String, Future<?>> downloads = new ConcurrentHashMap<String, Future<?>>();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private String indexFile;

	/** Where a remote track's complete download is kept. */
	static File getCacheFile(Context context, String url) {
		return new File(new File(context.getCacheDir(), "audio"), url.replaceAll("[^A-Za-z0-9._-]", "_"));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, an intent without a URL, or any other action does nothing; downloads
		// started here are never marked as kept.
		String url = intent != null ? intent.getStringExtra(EXTRA_FROM_URI) : null;
		if (url != null) {
			if (ACTION_DOWNLOAD.equals(intent.getAction())) {
				download(url, false, intent.getBooleanExtra(EXTRA_AUTOPLAY, false));
			} else if (ACTION_DELETE.equals(intent.getAction())) {
				delete(url);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// shutdownNow interrupts a running fetch, which then deletes its ".part" file without
		// saving, so this save records the index as it stands.
		executor.shutdownNow();
		save();
		super.onDestroy();
	}

	/** Reads the cache index from the named file, where it is saved from now on. */
	final void requestLoad(String fileName) {
		indexFile = fileName;
		try {
			// Entries are merged into the maps, replacing any with the same URL; a malformed entry
			// ends the loop, keeping the entries read before it.
			JSONArray index = new JSONArray(Streams.readText(openFileInput(fileName)));
			for (int i = 0; i < index.length(); i++) {
				JSONObject o = index.getJSONObject(i);
				CacheItem item = new CacheItem(o.getString("url"));
				item.state = CacheState.valueOf(o.getString("state"));
				// A file that has vanished from the cache folder turns the item back into not
				// cached.
				item.cached = o.getBoolean("cached") && getCacheFile(this, item.url).exists();
				item.kept = o.getBoolean("kept");
				items.put(item.url, item);
				positions.put(item.url, o.getInt("position"));
			}
		} catch (FileNotFoundException e) {
			// nothing cached yet
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized because the fetch thread and callers both save. Only URLs with an item are
	 * written, so a position without an item is lost.
	 */
	private synchronized void save() {
		if (indexFile == null) {
			return;
		}
		try {
			JSONArray index = new JSONArray();
			for (CacheItem item : items.values()) {
				index.put(new JSONObject().put("url", item.url).put("state", item.state.name())
						.put("cached", item.cached).put("kept", item.kept).put("position", getResumePosition(item.url)));
			}
			OutputStream out = openFileOutput(indexFile, MODE_PRIVATE);
			try {
				out.write(index.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}

	private void changed(String url) {
		sendBroadcast(new Intent(BROADCAST_CACHE_CHANGED).putExtra(EXTRA_FROM_URI, url));
	}

	/**
	 * Creates and registers a STOPPED item for an unknown URL, so the setters and download always
	 * have one to change.
	 */
	private CacheItem item(String url) {
		CacheItem item = items.get(url);
		if (item == null) {
			item = new CacheItem(url);
			item.state = CacheState.STOPPED;
			items.put(url, item);
		}
		return item;
	}

	final boolean contains(String url) {
		return items.containsKey(url);
	}

	final CacheItem getCacheItem(String url) {
		return items.get(url);
	}

	/**
	 * Neither saved nor broadcast here; the state reaches the file at the next save.
	 */
	final void setCacheState(String url, CacheState state) {
		item(url).state = state;
	}

	final void setPinned(String url, boolean kept) {
		item(url).kept = kept;
		save();
	}

	final int getResumePosition(String url) {
		Integer position = positions.get(url);
		return position != null ? position : 0;
	}

	final void setResumePosition(String url, int millis) {
		// Makes sure an item exists, because save writes positions only for items.
		item(url);
		positions.put(url, millis);
		save();
	}

	final String getCacheFilePath(String url) {
		return getCacheFile(this, url).getPath();
	}

	/** Queues the download of a remote track; with autoplay, the player goes on with it once it is here. */
	final void download(String url, boolean keep, final boolean autoplay) {
		final CacheItem item = item(url);
		// Keep can only turn kept on. A track that is already cached or still pending queues
		// nothing more.
		item.kept |= keep;
		if (item.cached || downloads.containsKey(url)) {
			return;
		}
		item.state = CacheState.QUEUED;
		// The FutureTask lets cancelDownload interrupt the running fetch through cancel(true).
		FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
				fetch(item, autoplay);
			}
		}, null);
		// in the map before it runs: a download that ends at once removes it again
		downloads.put(url, task);
		executor.execute(task);
		changed(url);
	}

	private void fetch(CacheItem item, boolean autoplay) {
		File file = getCacheFile(this, item.url);
		File part = new File(file.getPath() + ".part");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(item.url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			OutputStream out = null;
			try {
				out = new FileOutputStream(part);
				byte[] buffer = new byte[8192];
				int n;
				// Stops at the end of the stream or as soon as the thread is interrupted.
				while ((n = in.read(buffer)) != -1 && !Thread.currentThread().isInterrupted()) {
					out.write(buffer, 0, n);
				}
			} finally {
				if (out != null) {
					out.close();
				}
				in.close();
				conn.disconnect();
			}
			// Thread.interrupted also clears the flag. A cancelled fetch leaves the item and the
			// maps to whoever cancelled it.
			if (Thread.interrupted()) {
				part.delete();
				return;
			}
			// Cached only if the rename succeeds.
			item.cached = part.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			part.delete();
		}
		downloads.remove(item.url);
		// Only QUEUED falls back to STOPPED; a state set meanwhile through setCacheState stays.
		if (item.state == CacheState.QUEUED) {
			item.state = CacheState.STOPPED;
		}
		save();
		changed(item.url);
		// The player gets a bare REMOTE_FILE item, with an empty title and description, only after
		// a successful download.
		if (item.cached && autoplay) {
			startService(new Intent(AudioService.ACTION_PLAY_IF_PAUSED, null, this, AudioService.class)
					.putExtra(AudioService.EXTRA_AUDIO_ITEM, new AudioItem("", item.url, "", TrackType.REMOTE_FILE)));
		}
	}

	final void cancelDownload(String url) {
		// Removing the entry first lets download queue the URL again at once. cancel(true)
		// interrupts a running task or keeps a queued one from running.
		Future<?> download = downloads.remove(url);
		if (download != null) {
			download.cancel(true);
			item(url).state = CacheState.STOPPED;
			changed(url);
		}
	}

	/** Deletes the track's file and forgets it. */
	final void delete(String url) {
		// The pending download is cancelled before the file and the item's entries are removed.
		cancelDownload(url);
		getCacheFile(this, url).delete();
		items.remove(url);
		positions.remove(url);
		save();
		changed(url);
	}
}
