/*
 * Robolectric tests of the activity-based screens: the camera list, the processing list, the
 * camera preview and the processing result. Each test starts activities through start, which
 * settles before any assertion. It then drives them with clicks and delivered results and checks
 * the started intents, the static positions, the toasts and the dialogs. Positions travel between
 * screens as intent extras, written by setPosition and read by getPosition.
 */
package com.jalrolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zentenia.camera.AppSettings;
import com.zentenia.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

	/**
	 * A null intent is passed for screens that need no extras.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Start.settle();
		return activity;
	}

	private static View page(FragmentActivity activity, int pager, int page) {
		// FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>;
		// this throws NullPointerException if that page was never created.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + page).getView();
	}

	private static String nextStarted(Activity activity) {
		// Throws NullPointerException when nothing new was started, since getNextStartedActivity
		// then returns null.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static int activeDot(Activity activity, int paging) {
		ViewGroup dots = activity.findViewById(paging);
		for (int i = 0; i < dots.getChildCount(); i++) {
			// The first dot built from dot_active wins; -1 means no dot is active.
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.dot_active) {
				return i;
			}
		}
		return -1;
	}

	private static int rateDialogs(Activity activity) {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// ProgressDialog extends AlertDialog, so it is excluded by type. ShadowDialog keeps
			// every dialog shown in the test, not just this activity's, and the activity is used
			// only to read rateTitle.
			count += dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
					&& activity.getString(R.string.rateTitle).equals(shadowOf((AlertDialog) dialog).getTitle().toString()) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void cameraListWrapsSelectsDescribesSellsRatesAndPromotes() throws Exception {
		CameraListActivity list = start(CameraListActivity.class, null);
		ViewPager pager = list.findViewById(R.id.camera_pager);
		// The pager opens on item 1 while dot 0 is lit. The asserts fit pages where item i lights
		// dot i-1 and item 4 lights dot 0 again; for example, item 3 lights dot 2.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(0, activeDot(list, R.id.camera_paging));
		pager.setCurrentItem(4);
		assertEquals(0, activeDot(list, R.id.camera_paging));
		pager.setCurrentItem(3);
		assertEquals(2, activeDot(list, R.id.camera_paging));

		page(list, R.id.camera_pager, 3).findViewById(R.id.camera_img).performClick();
		Intent preview = shadowOf(list).getNextStartedActivity();
		assertEquals(CameraPreviewActivity2.class.getName(), preview.getComponent().getClassName());
		// Item 3 maps to camera position 3-1 = 2 in the preview intent.
		assertEquals(2, CameraListActivity.getPosition(preview));
		page(list, R.id.camera_pager, 3).findViewById(R.id.camera_img).performLongClick();
		assertEquals(2, shadowOf(list).getNextStartedActivity().getIntExtra(CameraListActivity.INTENT_PARAM_CAMERA_PRESET_ID, -1));
		list.findViewById(R.id.btn_info).performClick();
		assertEquals(CameraDescriptionActivity.class.getName(), nextStarted(list));
		list.findViewById(R.id.btn_settings).performClick();
		assertEquals(SettingsActivity.class.getName(), nextStarted(list));
		list.findViewById(R.id.btn_choose).performClick();
		assertEquals(ProcessingListActivity.class.getName(), nextStarted(list));

		View removeAds = list.findViewById(R.id.remove_ads_button);
		assertEquals(View.VISIBLE, removeAds.getVisibility());
		removeAds.performClick();
		Start.settle();
		// The remove-ads purchase is expected to end in the remove_ads_purchased_error toast.
		assertEquals(list.getString(R.string.remove_ads_purchased_error), ShadowToast.getTextOfLatestToast());

		assertEquals(0, rateDialogs(list));
		int promos = 0;
		// open counts launches, including the first; the rate dialog is expected on the fifth
		// launch, and the promo screen on exactly one of launches two to five.
		for (int open = 2; open <= 5; open++) {
			CameraListActivity again = start(CameraListActivity.class, null);
			assertEquals(open == 5 ? 1 : 0, rateDialogs(list));
			Intent promo = shadowOf(again).getNextStartedActivity();
			promos += promo != null && promo.getComponent().getClassName().equals(PromoActivity.class.getName()) ? 1 : 0;
			// Each new launch reopens on item 3, the last one selected: camera 2 plus the one-page
			// offset.
			assertEquals(3, ((ViewPager) again.findViewById(R.id.camera_pager)).getCurrentItem());
		}
		assertEquals(1, promos);
	}

	@Test
	public void processingListPagesPresetsAndStartsThePreview() throws Exception {
		Intent intent = new Intent();
		CameraListFragment.setPosition(intent, 2);
		ProcessingListActivity list = start(ProcessingListActivity.class, intent);
		// Two dots means the presets fill two pages.
		assertEquals(2, ((ViewGroup) list.findViewById(R.id.proc_paging)).getChildCount());
		((ViewPager) list.findViewById(R.id.proc_pager)).setCurrentItem(1);
		Start.settle();
		assertEquals(1, activeDot(list, R.id.proc_paging));
		ImageView noir = page(list, R.id.proc_pager, 1).findViewById(R.id.lth01);
		assertEquals(R.drawable.proc_noir, shadowOf(noir.getDrawable()).getCreatedFromResId());
		noir.performClick();
		Intent preview = shadowOf(list).getNextStartedActivity();
		assertEquals(CameraPreviewActivity2.class.getName(), preview.getComponent().getClassName());
		assertEquals(2, CameraListActivity.getPosition(preview));
		// Noir on page 1 is processing position 6, sent along with the unchanged camera position
		// 2.
		assertEquals(6, ProcessingListActivity.getPosition(preview));
		// A new launch with the same intent reopens on page 1, the page last shown.
		assertEquals(1, ((ViewPager) start(ProcessingListActivity.class, intent).findViewById(R.id.proc_pager)).getCurrentItem());

		CameraPreviewActivity2 camera = start(CameraPreviewActivity2.class, preview);
		// Starting the preview copies the intent's camera position into the static cameraPosition.
		assertEquals(2, GallerySplashActivity.cameraPosition);
		camera.findViewById(R.id.btn_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
		File photo = TestPhotos.redOverBlue(new File(camera.getCacheDir(), "p.jpg"));
		shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Start.settle();
		Fragment shown = camera.getSupportFragmentManager().findFragmentById(R.id.containerAllFragment);
		assertTrue(shown instanceof ChooseProcessingFragment);
		// The picked photo opens the result screen already on the preset chosen in the list, 6.
		assertEquals(6, ChooseProcessingFragment.currentSelection);

		// Noir is locked: save asks to buy it, and Buy reaches the store, which answers unpaid.
		camera.findViewById(R.id.btn_save).performClick();
		Intent buy = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(BuyDialogActivity.class.getName(), buy.getComponent().getClassName());
		shadowOf(camera).receiveResult(buy, 1, new Intent().putExtra(BuyDialogActivity.PRODUCT_ID_KEY, "pack_bw"));
		Start.settle();
		assertEquals(camera.getString(R.string.remove_ads_purchased_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chooseProcessingActivityRendersSavesSharesAndEnds() throws Exception {
		File photo = TestPhotos.redOverBlue(new File(Robolectric.buildActivity(Activity.class).get().getCacheDir(), "o.jpg"));
		// The screen reads its photos from the uris extra, a Parcelable array of file Uris.
		Intent intent = new Intent().putExtra("uris", new Parcelable[] {Uri.fromFile(photo)});
		CameraListActivity.setPosition(intent, 0);
		ProcessingListActivity.setPosition(intent, 2);
		ChooseProcessingActivity activity = start(ChooseProcessingActivity.class, intent);
		// Set after start; it is expected to take effect when New ends the screen and the original
		// photo is deleted.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(AppSettings.KEEP_ORIGINALS, false).commit();
		// A white background marks proc_item2 as the selected preset, position 2.
		assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.proc_item2).getBackground()).getColor());
		String rendered = (String) ((Gallery) activity.findViewById(R.id.proc_image_gallery)).getAdapter().getItem(0);
		float[] hsv = new float[3];
		Color.colorToHSV(BitmapFactory.decodeFile(rendered).getPixel(400, 150), hsv);
		// A hue of 35 give or take 5, that is 30 to 40 degrees, is expected for position 2, as for
		// Sepia in AppFlowTest.
		assertEquals(35, hsv[0], 5);

		((View) activity.findViewById(R.id.proc_item6).getParent()).performClick();
		Start.settle();
		// Selecting proc_item6 through its parent must change the rendered path.
		assertFalse(rendered.equals(((Gallery) activity.findViewById(R.id.proc_image_gallery)).getAdapter().getItem(0)));
		activity.findViewById(R.id.btn_save).performClick();
		Start.settle();
		assertEquals(activity.getString(R.string.saved_notification), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.btn_share).performClick();
		assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
		activity.findViewById(R.id.btn_gallery).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		activity.findViewById(R.id.btn_new).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(photo.exists());

		// Nine more launches, counted from 2 because the start above was the first; only the tenth
		// shows the rate dialog, and rateDialogs counts the dialogs from all of them.
		for (int open = 2; open <= 10; open++) {
			Robolectric.buildActivity(ChooseProcessingActivity.class, intent).setup();
			assertEquals(open == 10 ? 1 : 0, rateDialogs(activity));
		}

		// The photo is gone, so the save fails; share then saves again instead of sharing no file.
		ChooseProcessingActivity failing = start(ChooseProcessingActivity.class, intent);
		failing.findViewById(R.id.btn_save).performClick();
		Start.settle();
		failing.findViewById(R.id.btn_share).performClick();
		Start.settle();
		assertEquals(failing.getString(R.string.failed_notification), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(failing).getNextStartedActivity());
	}
}
