package com.dorterix.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.dorterix.stubs.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does Android's part under Robolectric, for the tests and the start command: creates the app's
 * services, hands their binders to bindService, delivers started-service intents to them, idles
 * the main looper (and the playlist managers' worker threads) so broadcasts arrive, gives the
 * media player its media info, mounts external storage and starts the stand-in server.
 */
public final class Host {

	/** Every track the media player opens lasts this long. */
	public static final int DURATION = 3000;

	/**
	 * Keyed by class name, the same name a started intent's component carries, so each service has
	 * one instance.
	 */
	private static final Map<String, Service> services = new HashMap<String, Service>();
	/**
	 * Never reset, so each delivery gets a new start id.
	 */
	private static int startId;

	private Host() {
	}

	/** Sets up a fresh device: call once per test (Robolectric resets it between tests). */
	public static void start() throws IOException {
		StandInServer.start();
		// Every source opens DURATION ms long, with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		// SetRingtoneService writes only when external storage is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric gives each test a new application, so services from an earlier test must not
		// be reused.
		services.clear();
		bindable(AudioCacheService.class, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.ACTION_DELETE);
		bindable(AudioService.class, "com.dorterix.apps.audio.action.START", AudioService.ACTION_PLAY);
	}

	/** Creates the service and hands its binder to bindService for intents with these actions, or none. */
	private static void bindable(Class<? extends Service> type, String... actions) {
		Application app = RuntimeEnvironment.getApplication();
		Service service = service(type);
		ComponentName name = new ComponentName(app, type);
		// The binder is taken once and handed to every bind, so all clients share the one service.
		IBinder binder = service.onBind(new Intent(app, type));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), name, binder);
		for (String action : actions) {
			// Bind intents are matched with their action, so each action the app binds with needs
			// its own entry.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, type), name, binder);
		}
	}

	/** The running instance of a service, created as Android would on its first start. */
	public static <T extends Service> T service(Class<T> type) {
		Service service = services.get(type.getName());
		if (service == null) {
			// create() runs onCreate, as Android does before the first start or bind.
			service = Robolectric.buildService(type).create().get();
			services.put(type.getName(), service);
		}
		return type.cast(service);
	}

	/** Delivers the started intents, waits for the playlist managers' work and idles the main looper until all is done. */
	public static void idle() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Repeats because handling an intent or a broadcast can start more services.
		do {
			Intent intent;
			while ((intent = app.getNextStartedService()) != null) {
				Service service = services.get(intent.getComponent().getClassName());
				if (service == null) {
					// A service that is started but was never made bindable is created here on its
					// first delivery.
					service = service(ReflectionHelpers.loadClass(Host.class.getClassLoader(),
							intent.getComponent().getClassName()).asSubclass(Service.class));
				}
				service.onStartCommand(intent, 0, ++startId);
			}
			for (Service service : services.values()) {
				if (service instanceof IntentService) {
					// An IntentService handles intents on its own looper, which idling the main
					// looper does not run.
					shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
				}
			}
			// The main looper goes last, so broadcasts sent from the workers are delivered.
			shadowOf(Looper.getMainLooper()).idle();
		} while (app.peekNextStartedService() != null);
	}

	/** Idles until the condition holds (work on other threads, e.g. downloads), for at most ten seconds. */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		// 1000 rounds with a 10 ms sleep come to about ten seconds, plus the idle time.
		for (int i = 0; i < 1000; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}
}
