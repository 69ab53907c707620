package com.dorterix.apps;

import android.app.Activity;
import android.content.ComponentName;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README, "Start"): {@code mvn -q test -Dtest=StartScreen [-Dscreen=Audio69921]}.
 * Starts a screen of the manifest under Robolectric, with {@link Host} doing Android's part, lets
 * its services, playlist manager and broadcasts run, and prints what it shows. An example, not a
 * test: surefire's default includes leave it out of {@code mvn test}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

	@Test
	public void start() throws Exception {
		Host.start();
		// Without -Dscreen it starts Audio69911.
		String name = System.getProperty("screen", "Audio69911");
		ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), "com.dorterix.apps." + name);
		// The manifest maps the name to its activity class; a name it lacks throws here.
		String className = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0).name;
		final SherlockListActivity screen = (SherlockListActivity) Robolectric
				.buildActivity(Class.forName(className).asSubclass(Activity.class)).setup().get();
		// an expandable playlist comes from the stand-in server through the playlist manager
		Host.idleUntil(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() > 0);

		System.out.println(name + ": " + screen.getSupportActionBar().getTitle());
		ListView list = screen.getListView();
		ListAdapter rows = screen.getListAdapter();
		// The null check covers a wait that ended without an adapter.
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			boolean current = row.findViewById(R.id.row_playing).getVisibility() == View.VISIBLE;
			System.out.println((current ? " > " : "   ") + (i + 1) + ". " + text(row, R.id.row_title)
					+ " - " + text(row, R.id.row_description));
		}
		System.out.println("Now playing: " + text(screen.getWindow().getDecorView(), R.id.track_title));
		boolean pause = screen.findViewById(R.id.pause).getVisibility() == View.VISIBLE;
		System.out.println("Shows: " + (pause ? "pause" : "play"));
	}

	private static String text(View parent, int id) {
		TextView view = (TextView) parent.findViewById(id);
		// A missing view prints as empty text instead of failing.
		return view == null ? "" : view.getText().toString();
	}
}
