package com.dorterix.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import com.dorterix.stubs.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The shared screen support: track-info loaders, lifecycle to the ads, launching a screen, share history. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

	/** Runs a loader and delivers its result on the main thread. */
	private static void finish(AsyncTask<String, ?, ?> task, String address) throws Exception {
		// get() waits for the background work to finish; onPostExecute is posted to the main
		// looper, so idling it delivers the result to the listener.
		task.execute(address).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void streamStatisticsFromItsShoutcastServer() throws Exception {
		StandInServer.start();
		final List<StreamMetadata> got = new ArrayList<StreamMetadata>();
		finish(new ExternalInfoLoader(new MetadataListener() {
			public void onMetadataLoaded(StreamMetadata metadata) {
				got.add(metadata);
			}
		}), StandInServer.BASE + "/stream");
		StreamMetadata m = got.get(0);
		assertEquals(12, m.getCurrentListeners());
		assertEquals(1, m.getStatus());
		assertEquals(40, m.getPeakListeners());
		assertEquals(100, m.getMaxListeners());
		assertEquals(9, m.getUniqueListeners());
		assertEquals(128, m.getBitrate());
		assertEquals("Stand-in Band - Live Song", m.getSongTitle());
	}

	@Test
	public void noStatisticsWithoutAServer() throws Exception {
		final List<StreamMetadata> got = new ArrayList<StreamMetadata>();
		finish(new ExternalInfoLoader(new MetadataListener() {
			public void onMetadataLoaded(StreamMetadata metadata) {
				got.add(metadata);
			}
		}), "http://127.0.0.1:1/stream");
		assertSame(StreamMetadata.empty(), got.get(0));
	}

	@Test
	public void remoteFileMetadata() throws Exception {
		String url = StandInServer.BASE + "/audio/remote1.mp3";
		DataSource source = DataSource.toDataSource(url, new HashMap<String, String>());
		// Only the album artist is registered, with no artist, which is what the first assertion
		// relies on.
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "The Band");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "The Album");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
		final List<TrackInfo> got = new ArrayList<TrackInfo>();
		finish(new FileFetchTask(new TrackInfoListener() {
			public void onTrackInfo(TrackInfo info) {
				got.add(info);
			}
		}), url);
		TrackInfo info = got.get(0);
		assertEquals("the album artist stands in for a missing artist", "The Band", info.getArtist());
		assertEquals("The Album", info.getAlbum());
		assertEquals("2016", info.getYear());
	}

	/** An ad network that notes the lifecycle calls it gets. */
	static final class RecordingNetwork extends FirstFallbackNetwork {
		final List<String> calls = new ArrayList<String>();

		@Override
		void onCreate(Activity activity) {
			calls.add("create");
		}

		@Override
		void onStart(Activity activity) {
			calls.add("start");
		}

		@Override
		void onResume(Activity activity) {
			calls.add("resume");
		}
	}

	@Test
	public void lifecycleReachesTheAdNetworks() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		RecordingNetwork network = new RecordingNetwork();
		// firstNetwork is a private static field. The recording network is put into it, and null
		// is restored in the finally block so other tests never see it.
		Field field = AdFallbackManager.class.getDeclaredField("firstNetwork");
		field.setAccessible(true);
		field.set(null, network);
		try {
			ActivityLifecycleHelper.onActivityCreated(activity);
			ActivityLifecycleHelper.onActivityStarted(activity);
			ActivityLifecycleHelper.onActivityResumed(activity);
			ActivityLifecycleHelper.onActivityPaused(activity);
			ActivityLifecycleHelper.onActivityDestroyed(activity);
		} finally {
			field.set(null, null);
		}
		// Pause and destroy are passed on as well, but RecordingNetwork overrides only three
		// callbacks, so only those three are recorded.
		assertEquals(List.of("create", "start", "resume"), network.calls);
	}

	/** A screen to launch. */
	public static final class Target extends Activity {
	}

	@Test
	public void launchesAScreenByName() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityLauncher.launchActivityByName(activity, "SupportTest$Target", "target");
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The short name resolves to the nested Target class in this package, and the launch
		// clears the activities above it.
		assertEquals(Target.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// An unknown name starts nothing and does not throw.
		ActivityLauncher.launchActivityByName(activity, "NoSuchScreen", "none");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private static ResolveInfo sharer(String pkg) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Share";
		info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		return info;
	}

	@Test
	public void shareTargetsOrderedByHistory() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, sharer("com.a"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, sharer("com.b"));
		ActivityChooserModel model = ActivityChooserModel.getInstance(activity, "share_test");
		model.setIntent(send);
		assertEquals(2, model.getActivityCount());
		String second = model.getActivity(1).activityInfo.packageName;
		// Choosing index 1 returns an intent for that target and records it in the history, after
		// which that target sorts first.
		Intent chosen = model.chooseActivity(1);
		assertEquals(new ComponentName(second, second + ".Share"), chosen.getComponent());
		assertEquals("the one chosen comes first", second, model.getActivity(0).activityInfo.packageName);
		String other = model.getActivity(1).activityInfo.packageName;
		// The other target, now at index 1, is made the default; being the default ranks above the
		// choice history.
		model.setDefaultActivity(1);
		assertEquals("a default outweighs the history", other, model.getDefaultActivity().activityInfo.packageName);
		// A one-element array lets the anonymous observer count calls.
		int[] changes = {0};
		model.registerObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// No resolver is registered for ACTION_VIEW, so the target list empties and observers hear
		// of it once.
		model.setIntent(new Intent(Intent.ACTION_VIEW));
		assertEquals(0, model.getActivityCount());
		assertEquals("its views hear that no target is left", 1, changes[0]);
	}
}
