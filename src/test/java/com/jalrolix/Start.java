package com.jalrolix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the app's start under Robolectric (see README). Starts the manifest's launcher
 * activity, or -Dactivity=<class> with -Dextras=NAME=value,... (ints, floats and strings), runs
 * its looper and background work, follows every activity it starts, taps the views named by
 * -Dclick=<id name or text>,... one by one on the newest screen, and saves a PNG of each screen
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Start {

	private final File screens = new File("target/screens");
	private int screen;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String activityName = System.getProperty("activity", "");
		Intent intent = activityName.isEmpty()
				? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, activityName);
		for (String extra : System.getProperty("extras", "").split(",")) {
			if (extra.contains("=")) {
				putExtra(intent, extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
			}
		}
		screens.mkdirs();
		Activity current = follow(intent, null);
		String clicks = System.getProperty("click", "");
		for (String click : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
			View view = find(current.getWindow().getDecorView(), click);
			System.out.println("CLICK " + click + (view != null && view.performClick() ? "" : " (not found)"));
			settle();
			screenshot(current, click);
			current = follow(null, current);
		}
	}

	/** Starts the intent, or what the activity started, and each activity that starts in turn; returns the last one. */
	private Activity follow(Intent intent, Activity activity) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		while (true) {
			if (intent == null && activity != null) {
				intent = shadowOf(activity).getNextStartedActivity();
			}
			if (intent == null) {
				intent = shadowOf(app).getNextStartedActivity();
			}
			if (intent == null || intent.getComponent() == null) {
				if (intent != null) {
					System.out.println("STARTED " + intent);
				}
				return activity;
			}
			System.out.println("START " + intent);
			activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			intent = null;
			settle();
			screenshot(activity, "");
		}
	}

	private static void putExtra(Intent intent, String key, String value) {
		if (value.matches("-?\\d+")) {
			intent.putExtra(key, Integer.parseInt(value));
		} else if (value.matches("-?\\d*\\.\\d+")) {
			intent.putExtra(key, Float.parseFloat(value));
		} else {
			intent.putExtra(key, value);
		}
	}

	private static View find(View view, String name) {
		if (view.getId() > 0 && name.equals(view.getResources().getResourceEntryName(view.getId()))
				|| view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the main looper, with its clock, while background work finishes. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private void screenshot(Activity activity, String after) throws Exception {
		File png = new File(screens, ++screen + "-" + activity.getClass().getSimpleName()
				+ (after.isEmpty() ? "" : "-" + after) + ".png");
		System.out.println("SCREEN " + png + (activity.isFinishing() ? " (finished)" : ""));
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
