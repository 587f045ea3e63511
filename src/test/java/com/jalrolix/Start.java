/*
 * Runs the app as a scripted session inside one Robolectric run: it builds the first screen from
 * system properties, follows whatever that screen launches, then alternates between one tap and
 * following again. The stack of activity controllers and the parallel list of result requests
 * model the back stack: start pushes, follow pops finished screens, and resume hands their results
 * to the screen below. Every step calls settle before its screenshot, so queued looper work and
 * background threads have run first. The screen, toast and dialog counters persist across steps,
 * so each PNG gets a new number and each toast or dialog is reported once.
 */
package com.jalrolix;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the app's start under Robolectric, and the rest of the host that Android and the
 * gallery app are on a device (see README). In the -Dqualifiers given, it starts the manifest's
 * launcher activity, or -Dactivity=<class> with -Dextras=NAME=value,..., runs its looper and
 * background work, follows every activity it starts, hands a finished screen's result back to the
 * screen that started it, and answers each gallery request with the next file of -Dpick=FILE;...
 * It taps -Dclick=<id name, text, NAME/N or back>,... one by one on the newest dialog or screen,
 * prints each toast, and saves a PNG of each screen and dialog under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Start {

	/**
	 * Relative to the working directory of the run.
	 */
	private final File screens = new File("target/screens");
	/**
	 * Newest screen last; top() reads the last entry, and follow only pops while more than one
	 * remains, so it never empties after the first start.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** For each screen on the stack, the intent that started it for a result, or null. */
	private final List<Intent> requests = new ArrayList<>();
	/**
	 * Files that answer gallery requests, taken from the front in the order given.
	 */
	private final Deque<String> picks = new ArrayDeque<>();
	/**
	 * Incremented before use, so the first PNG is numbered 1 and names sort in the order they were
	 * taken.
	 */
	private int screen;
	/**
	 * Count of toasts already printed; report prints only when the shown count has grown past it.
	 */
	private int toasts;
	/**
	 * Index of the next shown dialog not yet saved; report advances it through the list of shown
	 * dialogs.
	 */
	private int dialogs;

	@Test
	public void start() throws Exception {
		String qualifiers = System.getProperty("qualifiers", "");
		if (!qualifiers.isEmpty()) {
			// A leading plus makes Robolectric apply these qualifiers on top of the ones in
			// @Config instead of replacing them.
			RuntimeEnvironment.setQualifiers("+" + qualifiers);
		}
		Application app = RuntimeEnvironment.getApplication();
		String activityName = System.getProperty("activity", "");
		// Without -Dactivity the manifest's launcher intent is used; with it, the class name is
		// paired with the app's own package.
		Intent intent = activityName.isEmpty()
				? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, activityName);
		// Entries without '=' are skipped, so an empty property, which splits into one empty
		// string, adds nothing; only the first '=' splits, so A=b=c gives key A and value b=c.
		for (String extra : System.getProperty("extras", "").split(",")) {
			if (extra.contains("=")) {
				putExtra(intent, extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
			}
		}
		// Empty pieces, from an empty property or a trailing ';', are skipped.
		for (String pick : System.getProperty("pick", "").split(";")) {
			if (!pick.isEmpty()) {
				picks.add(pick);
			}
		}
		screens.mkdirs();
		// The first screen was not started for a result, so its request slot is null.
		start(intent, null);
		follow();
		String clicks = System.getProperty("click", "");
		// An empty property would split into one empty string, so it is mapped to no clicks at
		// all.
		for (String click : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
			Activity current = top();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A showing dialog covers the screen, so it is searched first; if the name is not in
			// it, or no dialog shows, the screen is searched.
			View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), click) : null;
			if (view == null) {
				view = find(current.getWindow().getDecorView(), click);
			}
			// A view on another page of a ViewPager is swiped to first, as a user would.
			for (View page = view; page != null && page.getParent() instanceof View; page = (View) page.getParent()) {
				// The child's left edge divided by the pager width gives its page index, so a page
				// at left 960 in a 480-wide pager selects item 2; every ViewPager up the chain is
				// set, so nested pagers all show the view.
				if (page.getParent() instanceof ViewPager) {
					((ViewPager) page.getParent()).setCurrentItem(page.getLeft() / ((ViewPager) page.getParent()).getWidth(), false);
				}
			}
			// back always means the system Back action, even when a view with that id or text
			// exists.
			if (click.equals("back")) {
				current.onBackPressed();
				System.out.println("BACK");
			} else {
				// A found view whose performClick returns false, because it has no click listener,
				// is also reported as not found.
				System.out.println("CLICK " + click + (view != null && view.performClick() ? "" : " (not found)"));
			}
			settle();
			// The screenshot is of the screen that was on top before the tap, named after the tap,
			// even if it has since finished; follow then handles what the tap started or finished.
			screenshot(current.getWindow().getDecorView(), current, click);
			follow();
		}
	}

	/**
	 * Throws on an empty stack; start always pushes before anything calls this.
	 */
	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Starts a screen on top of the newest, which stops, or takes the place of one that finished. */
	private void start(Intent intent, Intent request) throws Exception {
		System.out.println("START " + intent + " extras=" + intent.getExtras());
		// The screen underneath is paused and stopped first; if it already called finish, it is
		// dropped from both lists together so their indexes stay paired.
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
			under.pause().stop();
			if (under.get().isFinishing()) {
				stack.remove(stack.size() - 1);
				requests.remove(requests.size() - 1);
			}
		}
		// Robolectric records a launch but does not run it, so the class is loaded by name and
		// built with the intent, which getIntent then returns; setup takes it through create,
		// start, postCreate, resume and visible.
		stack.add(Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
		// Pushed at the same index as its controller, so requests.get(i) always belongs to
		// stack.get(i).
		requests.add(request);
		settle();
		screenshot(top().getWindow().getDecorView(), top(), "");
	}

	/** Follows what the newest screen starts, answers or finishes, until it waits for a tap. */
	private void follow() throws Exception {
		while (true) {
			report();
			Activity top = top();
			// Every launch appears in the application-wide queue; a launch for a result also heads
			// the top screen's own queue, so when the two are equal that entry is removed too,
			// keeping both queues in step.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			ShadowActivity.IntentForResult forResult = shadowOf(top).peekNextStartedActivityForResult();
			Intent request = null;
			if (intent != null && forResult != null && forResult.intent.filterEquals(intent)) {
				shadowOf(top).getNextStartedActivityForResult();
				// A negative request code asks for no result, as in Android, so none is delivered
				// later.
				request = forResult.requestCode >= 0 ? forResult.intent : null;
			}
			// Only an intent with an explicit component can be built as a screen; an intent
			// without one is not resolved and is just printed.
			if (intent != null && intent.getComponent() != null) {
				start(intent, request);
			} else if (intent != null) {
				System.out.println("STARTED " + intent + " data=" + intent.getData() + " extras=" + intent.getExtras());
				// A gallery request is answered only when it wants a result and a pick file
				// remains; otherwise nothing is answered and the loop reads the next intent.
				if (request != null && !picks.isEmpty() && (Intent.ACTION_GET_CONTENT.equals(intent.getAction())
						|| Intent.ACTION_PICK.equals(intent.getAction()))) {
					Intent answer = new Intent().setData(Uri.fromFile(new File(picks.poll())));
					System.out.println("PICKED " + answer.getData());
					// The requester is paused and stopped so that resume can restart it, as after
					// returning from another app.
					stack.get(stack.size() - 1).pause().stop();
					resume(request, Activity.RESULT_OK, answer);
				}
			} else if (top.isFinishing() && stack.size() > 1) {
				stack.remove(stack.size() - 1).pause().stop().destroy();
				// The popped request is the intent the finished screen was started with; when it
				// is null no result is delivered, though the screen below is still restarted.
				resume(requests.remove(requests.size() - 1), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
			} else {
				return;
			}
		}
	}

	/** The newest screen starts again and, when it asked for one, receives the result. */
	private void resume(Intent request, int resultCode, Intent data) throws Exception {
		ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
		System.out.println("BACK TO " + controller.get().getClass().getSimpleName()
				+ (request == null ? "" : " RESULT " + resultCode + " " + (data == null ? null : data.getExtras())));
		// restart runs onRestart and onStart, and the result is delivered after that and before
		// resume, the order in which Android calls onActivityResult.
		controller.restart();
		if (request != null) {
			// Robolectric finds the request code from the recorded launch of this intent, then
			// calls onActivityResult.
			shadowOf(controller.get()).receiveResult(request, resultCode, data);
		}
		controller.resume();
		settle();
		screenshot(top().getWindow().getDecorView(), top(), "");
	}

	/** Prints the toasts and saves the dialogs that showed since the last call. */
	private void report() throws Exception {
		// Only the latest toast's text is printed, so when several showed since the last call, the
		// earlier ones are counted but not printed.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		}
		// Dialogs are saved in the order shown, each once, whether or not they are still showing.
		for (List<Dialog> shown = ShadowDialog.getShownDialogs(); dialogs < shown.size(); dialogs++) {
			screenshot(shown.get(dialogs).getWindow().getDecorView(), shown.get(dialogs), "");
		}
	}

	private static void putExtra(Intent intent, String key, String value) {
		if (value.matches("-?\\d+")) {
			intent.putExtra(key, Integer.parseInt(value));
		} else if (value.matches("-?\\d*\\.\\d+")) {
			intent.putExtra(key, Float.parseFloat(value));
		} else if (value.equals("true") || value.equals("false")) {
			intent.putExtra(key, Boolean.parseBoolean(value));
		} else if (value.startsWith("file://")) {
			List<Parcelable> uris = new ArrayList<>();
			for (String uri : value.split(";")) {
				uris.add(Uri.parse(uri));
			}
			intent.putExtra(key, uris.toArray(new Parcelable[0]));
		} else {
			intent.putExtra(key, value);
		}
	}

	/** The view whose id name or text is name, or for NAME/N the N-th clickable view inside NAME. */
	private static View find(View view, String name) {
		// The name splits at the last '/', so list/2 finds the view named list and returns its
		// third clickable descendant; when the named view is missing or is not a ViewGroup, the
		// result is null.
		if (name.matches(".+/\\d+")) {
			View parent = find(view, name.substring(0, name.lastIndexOf('/')));
			return parent instanceof ViewGroup ? clickable((ViewGroup) parent,
					new int[] {Integer.parseInt(name.substring(name.lastIndexOf('/') + 1))}) : null;
		}
		// A view matches by resource entry name when its id is positive, or a TextView (Buttons
		// included) by its exact text; the search is depth-first and checks a parent before its
		// children, so the first match wins.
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

	/** The n[0]-th clickable view inside group, counting from 0 in layout order. */
	private static View clickable(ViewGroup group, int[] n) {
		// n is a one-element array so the countdown is shared across recursive calls; a clickable
		// child that is not the one still has its children searched. For n {1} and children
		// [clickable view A, plain group holding clickable B], A takes the count to 0 and B is
		// returned.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			View found = child.isClickable() && n[0]-- == 0 ? child
					: child instanceof ViewGroup ? clickable((ViewGroup) child, n) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the main looper, with its clock, while background work finishes. */
	public static void settle() throws InterruptedException {
		// Fifty rounds each move the looper clock 100 ms, five simulated seconds in all, and sleep
		// 20 ms, about one real second, so threads outside the looper can post results that run in
		// a later round.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private void screenshot(View root, Object shown, String after) throws Exception {
		// Names look like 3-MainActivity-list_2.png: the number, the class of the shown screen or
		// dialog and, after a tap, the click with '/' replaced so it cannot form a directory.
		File png = new File(screens, ++screen + "-" + shown.getClass().getSimpleName()
				+ (after.isEmpty() ? "" : "-" + after.replace('/', '_')) + ".png");
		System.out.println("SCREEN " + png + (shown instanceof Activity && ((Activity) shown).isFinishing() ? " (finished)" : ""));
		// A view not laid out yet, with width or height 0, falls back to 480 by 800, the pixel
		// size of the configured w480dp-h800dp at mdpi.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		// Measuring and laying out at exactly that size before drawing gives dialogs and views not
		// yet laid out a full-size picture.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// Quality is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
