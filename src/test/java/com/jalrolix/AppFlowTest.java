/*
 * Robolectric tests that drive the fragment-based app inside one GallerySplashActivity: splash,
 * camera list, camera preview, processing, then save, share and gallery, locked preset packs and
 * the consent button. Each step clicks a view and calls Start.settle before asserting, and photos
 * come in through a hand-delivered gallery result. setUp resets the static imgUris and the cached
 * presets before it builds a fresh home activity.
 */
package com.jalrolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jalrolix.lomotest.FilterFactory;
import com.zentenia.billing.BillingManager;
import com.zentenia.core.PresetParser;
import com.zentenia.core.Utils;
import com.zentenia.ui.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

	private ActivityController<GallerySplashActivity> controller;
	private GallerySplashActivity home;

	@Before
	public void setUp() throws Exception {
		// imgUris is static, so without this it would carry photos from an earlier test into this
		// one.
		GallerySplashActivity.imgUris.clear();
		setCameraPresets(null);
		controller = Robolectric.buildActivity(GallerySplashActivity.class).setup();
		home = controller.get();
		Start.settle();
	}

	/** Replaces the cached presets (null: preset.json again). */
	private static void setCameraPresets(String json) throws Exception {
		// presets is a private static field, so it is opened by reflection and set with a null
		// target.
		Field presets = CameraListFragment.class.getDeclaredField("presets");
		presets.setAccessible(true);
		presets.set(null, json == null ? null : new PresetParser(FilterFactory.getInstance()).parse(json));
	}

	private Fragment shown() {
		return home.getSupportFragmentManager().findFragmentById(R.id.containerAllFragment);
	}

	private void click(int id) throws Exception {
		// The view is looked up on every call, so the click reaches whichever screen is shown at
		// that moment.
		home.findViewById(id).performClick();
		Start.settle();
	}

	private static int drawableId(ImageView view) {
		// Robolectric's shadow records the resource id a drawable was built from, which lets the
		// tests compare it with R.drawable ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private File photoFolder() {
		return new File(Environment.getExternalStorageDirectory(), home.getString(R.string.photoFolder));
	}

	/** Take photo, shoot, then the gallery answered with a photo made here: ChooseProcessingFragment. */
	private ChooseProcessingFragment pickPhoto() throws Exception {
		click(R.id.btnTakePhoto);
		click(R.id.btn_shoot);
		return pickFromGallery();
	}

	/** The preview's gallery answered with a photo made here. */
	private ChooseProcessingFragment pickFromGallery() throws Exception {
		click(R.id.btn_gallery);
		// The gallery button must launch a GET_CONTENT intent for a result; the tests then deliver
		// the answer by hand.
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// A 320 by 240 photo in two colours, written as picked.jpg in the cache directory.
		File photo = TestPhotos.write(new File(home.getCacheDir(), "picked.jpg"), 320, 240, Color.rgb(200, 60, 40), Color.rgb(40, 90, 200));
		// Answers the pending request as a successful pick of that file's Uri.
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Start.settle();
		return (ChooseProcessingFragment) shown();
	}

	private String shownResult() {
		// Item 0 of the result gallery is the path of the rendered preview file, which the tests
		// decode to check pixels.
		return (String) ((Gallery) home.findViewById(R.id.proc_image_gallery)).getAdapter().getItem(0);
	}

	/** The preset's item in the processing list; the pro promo comes first. */
	private View presetItem(int index) {
		// Index 0 maps to child 1 of the list's first child; in these tests index 2 is Sepia and
		// index 6 is the locked Noir.
		return ((ViewGroup) ((ViewGroup) home.findViewById(R.id.proc_list)).getChildAt(0)).getChildAt(index + 1);
	}

	@Test
	public void startShowsTheSplashCopiesTheAssetsAndOpensHome() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(R.drawable.splash1, shadowOf(splash.findViewById(R.id.splash).getBackground()).getCreatedFromResId());
		Start.settle();
		File assets = new File(splash.getExternalFilesDir(null), "assets");
		// After settling, preset.json and a drawable are expected under the assets folder of the
		// external files directory.
		assertTrue(new File(assets, "preset.json").isFile() && new File(assets, "drawable/proc_noir.png").isFile());
		assertEquals(GallerySplashActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The home built in setUp opens on GallerySplashFragment with the gallery button and the
		// pager hidden; the photo test expects the gallery button to be visible after a save.
		assertTrue(shown() instanceof GallerySplashFragment);
		assertEquals(View.GONE, home.findViewById(R.id.btnOpenGallery).getVisibility());
		assertEquals(View.GONE, GallerySplashActivity.pager.getVisibility());
	}

	@Test
	public void cameraListPagesDescribesAndLinks() throws Exception {
		click(R.id.btnTakePhoto);
		assertTrue(shown() instanceof CameraListFragment);
		assertEquals(View.VISIBLE, GallerySplashActivity.pager.getVisibility());
		// Moving the static pager updates the static cameraPosition and lights the matching dot.
		GallerySplashActivity.pager.setCurrentItem(1);
		assertEquals(1, GallerySplashActivity.cameraPosition);
		ViewGroup dots = home.findViewById(R.id.camera_paging);
		assertEquals(R.drawable.dot_active, drawableId((ImageView) dots.getChildAt(1)));
		assertEquals(R.drawable.dot, drawableId((ImageView) dots.getChildAt(0)));

		click(R.id.btn_info);
		Intent info = shadowOf(home).getNextStartedActivity();
		// The started intent is fed to a new CameraDescriptionActivity, which shows the
		// description pictures for camera page 1.
		CameraDescriptionActivity description = Robolectric.buildActivity(CameraDescriptionActivity.class, info).setup().get();
		assertEquals(R.drawable.camera_holga_text, drawableId((ImageView) description.findViewById(R.id.camera_description_text)));
		assertEquals(R.drawable.camera_holga_desc, drawableId((ImageView) description.findViewById(R.id.camera_description_img)));
		description.findViewById(R.id.cameraDescriptionDialog).performClick();
		assertTrue(description.isFinishing());

		// Finds the page fragment for item 1 by the tag that FragmentPagerAdapter gives it.
		View camera = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1")
				.getView().findViewById(R.id.camera_img);
		camera.performLongClick();
		// A long press starts a screen that carries the camera's preset id, 1, as an extra.
		assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra(CameraListFragment.INTENT_PARAM_CAMERA_PRESET_ID, -1));

		click(R.id.btn_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(R.id.btnPrivacyPolicy);
		assertEquals(home.getString(R.string.privacy_policy_url), shadowOf(home).getNextStartedActivity().getDataString());
		// Robolectric's default locale is outside the EEA, so the withdraw button stays hidden
		// here.
		assertEquals(View.GONE, home.findViewById(R.id.btnWithdrawConsent).getVisibility());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void withdrawConsentShowsInTheEea() throws Exception {
		click(R.id.btnTakePhoto);
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnWithdrawConsent).getVisibility());
		// consent_status is the key Consent removes; storing a value first proves that the
		// withdrawal erased it.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putString("consent_status", "PERSONALIZED").commit();
		click(R.id.btnWithdrawConsent);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.settle();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(home).contains("consent_status"));
	}

	@Test
	public void aPickedPhotoIsRenderedSavedSharedAndShown() throws Exception {
		ChooseProcessingFragment processing = pickPhoto();
		assertNotNull(processing);
		Bitmap preview = BitmapFactory.decodeFile(shownResult());
		// The preview of a 320-wide photo is 800 wide, half the width of the 1600-wide saved
		// picture.
		assertEquals(800, preview.getWidth());
		assertTrue(Color.red(preview.getPixel(2, 2)) < Color.red(preview.getPixel(400, 150)));

		// Sepia is preset index 2; its name appears in tvToast at once, before settling renders
		// the new preview.
		presetItem(2).performClick();
		TextView toast = home.findViewById(R.id.tvToast);
		assertEquals(View.VISIBLE, toast.getVisibility());
		assertEquals("Sepia", toast.getText().toString());
		Start.settle();
		float[] hsv = new float[3];
		Color.colorToHSV(BitmapFactory.decodeFile(shownResult()).getPixel(400, 150), hsv);
		// A hue of 35 give or take 5 accepts 30 to 40 degrees, a brown tone, at pixel (400, 150).
		assertEquals(35, hsv[0], 5);

		click(R.id.btn_save);
		assertEquals(home.getString(R.string.saved_notification), ShadowToast.getTextOfLatestToast());
		int saved = 0;
		// Counts the files that decode at 1600 by 1200, five times 320 by 240; files of any other
		// size in the folder are not counted, and exactly one must match.
		for (File file : photoFolder().listFiles()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			saved += bitmap != null && bitmap.getWidth() == 1600 && bitmap.getHeight() == 1200 ? 1 : 0;
		}
		assertEquals(1, saved);

		click(R.id.btn_share);
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		// Sharing goes through a content Uri from the genericfileprovider authority, not through a
		// file Uri.
		assertEquals("com.jalrolix.genericfileprovider", stream.getAuthority());
		click(R.id.btn_gallery);
		assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());

		click(R.id.btn_new);
		// New returns to the camera preview, and two back presses lead back to the home fragment.
		assertTrue(shown() instanceof CameraPreviewFragment);
		home.onBackPressed();
		home.onBackPressed();
		Start.settle();
		assertTrue(shown() instanceof GallerySplashFragment);
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnOpenGallery).getVisibility());
	}

	@Test
	public void aPreviewSkippedForWantOfAFolderLeavesTheNextPresetFree() throws Exception {
		pickPhoto();
		String shown = shownResult();
		// A plain file at the folder's path keeps the folder from being used, so the Sepia preview
		// is skipped.
		File moved = new File(photoFolder().getParent(), "moved");
		assertTrue(photoFolder().renameTo(moved) && photoFolder().createNewFile());
		presetItem(2).performClick();
		Start.settle();
		assertTrue(photoFolder().delete() && moved.renameTo(photoFolder()));
		presetItem(3).performClick();
		Start.settle();
		// Preset 3 must still render a new preview, which shows the skipped one left nothing
		// blocking.
		assertFalse(shown.equals(shownResult()));
	}

	@Test
	public void theShutterWaitsForThePresetsShotsAndEmptyPicturesFail() throws Exception {
		// Puts a two-picture Duo preset first by replacing the first [ in preset.json, which must
		// be the bracket that opens the preset array.
		String json = Utils.getStringAsset(home, "preset.json").replaceFirst("\\[", "[{\"name\": \"Duo\", \"camera\": true, "
				+ "\"filters\": [{\"type\": \"multi_pictures\", \"params\": [{\"name\": \"pictures_count\", \"value\": \"2\"}]}]},");
		setCameraPresets(json);
		click(R.id.btnTakePhoto);
		click(R.id.btn_shoot);
		click(R.id.btn_photo);
		assertTrue(shown() instanceof CameraPreviewFragment);
		assertEquals(1, photoFolder().listFiles().length);
		// Records the event count so far, so that only events from the second shot are searched.
		int logged = FlurryAgent.events.size();
		click(R.id.btn_photo);
		assertTrue(shown() instanceof ChooseProcessingFragment);
		// The second shot opens processing with two .jpeg files, and rendering is expected to fail
		// and log a ProcessPreviewPhotoError event that names a Filter.
		assertEquals(2, photoFolder().list((dir, name) -> name.endsWith(".jpeg")).length);
		assertTrue(FlurryAgent.events.subList(logged, FlurryAgent.events.size()).stream()
				.anyMatch(event -> event.startsWith("ProcessPreviewPhotoError {") && event.contains("Filter=")));
		click(R.id.btn_save);
		assertEquals(home.getString(R.string.failed_notification), ShadowToast.getTextOfLatestToast());
		// The failed save left no file to share: share saves again, and fails again.
		int toasts = ShadowToast.shownToastCount();
		click(R.id.btn_share);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aLockedPackPreviewsButSavingAsksToBuyUntilItIsBought() throws Exception {
		pickPhoto();
		// Noir, index 6, belongs to a locked pack but still renders a preview, and its lock image
		// holds a bitmap.
		presetItem(6).performClick();
		Start.settle();
		ImageView lock = (ImageView) ((ViewGroup) presetItem(6)).getChildAt(1);
		assertNotNull(((BitmapDrawable) lock.getDrawable()).getBitmap());
		// Save, share and gallery each start BuyDialogActivity for a result instead of acting.
		for (int button : new int[] {R.id.btn_save, R.id.btn_share, R.id.btn_gallery}) {
			click(button);
			ShadowActivity.IntentForResult buy = shadowOf(home).getNextStartedActivityForResult();
			assertEquals(BuyDialogActivity.class.getName(), buy.intent.getComponent().getClassName());
		}
		click(R.id.btn_save);
		Intent buyIntent = shadowOf(home).getNextStartedActivityForResult().intent;
		BuyDialogActivity dialog = Robolectric.buildActivity(BuyDialogActivity.class, buyIntent).setup().get();
		assertEquals(R.drawable.background_pack_bw, drawableId((ImageView) dialog.findViewById(R.id.buy_dialog_bg)));
		dialog.findViewById(R.id.buy_dialog_buy_btn).performClick();
		// Buy ends with result code 1 and the pack's product id; Buy all ends with pack_all.
		assertEquals(1, shadowOf(dialog).getResultCode());
		assertEquals("pack_bw", shadowOf(dialog).getResultIntent().getStringExtra(BuyDialogActivity.PRODUCT_ID_KEY));
		BuyDialogActivity all = Robolectric.buildActivity(BuyDialogActivity.class, buyIntent).setup().get();
		all.findViewById(R.id.buy_dialog_buy_all_btn).performClick();
		assertEquals("pack_all", shadowOf(all).getResultIntent().getStringExtra(BuyDialogActivity.PRODUCT_ID_KEY));

		// Delivering the buy answer to home is expected to fail with remove_ads_purchased_error
		// and record nothing, so the lock and a zero count remain.
		shadowOf(home).receiveResult(buyIntent, 1, shadowOf(dialog).getResultIntent());
		Start.settle();
		assertEquals(home.getString(R.string.remove_ads_purchased_error), ShadowToast.getTextOfLatestToast());
		assertFalse(GallerySplashActivity.getProductIds(home).contains("pack_bw"));
		assertNotNull(((BitmapDrawable) lock.getDrawable()).getBitmap());
		assertEquals(0, GallerySplashActivity.getPurchasesCount(home));

		// New and a second photo: the screen opens on Noir, and it still asks to buy before saving.
		click(R.id.btn_new);
		pickFromGallery();
		assertEquals(6, ChooseProcessingFragment.currentSelection);
		int files = photoFolder().list().length;
		click(R.id.btn_save);
		assertEquals(BuyDialogActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(files, photoFolder().list().length);
		// Read again from the list built for the second photo.
		lock = (ImageView) ((ViewGroup) presetItem(6)).getChildAt(1);

		// Recording REMOVE_ADS_ID is expected to unlock pack_bw and count as two purchases once a
		// pause and resume refresh the screen.
		BillingManager.recordPurchase(home, GallerySplashActivity.REMOVE_ADS_ID);
		controller.pause().resume();
		assertNull(((BitmapDrawable) lock.getDrawable()).getBitmap());
		assertEquals(List.of("pack_bw"), GallerySplashActivity.getProductIds(home));
		assertEquals(2, GallerySplashActivity.getPurchasesCount(home));
	}

	@Test
	public void previewButtonsSetFlashSoundAndCamera() throws Exception {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Two cameras that can mute the shutter, so that rotate has a second camera and the sound
		// buttons apply.
		info.canDisableShutterSound = true;
		ShadowCamera.addCameraInfo(0, info);
		ShadowCamera.addCameraInfo(1, info);
		click(R.id.btnTakePhoto);
		click(R.id.btn_shoot);
		ImageButton flash = home.findViewById(R.id.btn_change_flash_settings);
		// The flash starts in auto; its button opens the select pane, and choosing on closes the
		// pane.
		assertEquals(R.drawable.step3_flash_auto, drawableId(flash));
		click(R.id.btn_change_flash_settings);
		assertEquals(View.VISIBLE, home.findViewById(R.id.flash_select_pane).getVisibility());
		click(R.id.btn_turn_flash_on);
		assertEquals(View.GONE, home.findViewById(R.id.flash_select_pane).getVisibility());
		assertEquals(R.drawable.step3_flash_on, drawableId(flash));
		Field field = com.zentenia.camera.BaseCameraPreviewActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		// Field.get needs the shown fragment to be a BaseCameraPreviewActivity instance that holds
		// a camera field.
		Camera camera = (Camera) field.get(shown());
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());

		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		click(R.id.btn_rotate_camera);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		click(R.id.btn_turn_off_sound);
		assertEquals(View.GONE, home.findViewById(R.id.btn_turn_off_sound).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_turn_on_sound).getVisibility());
		camera = (Camera) field.get(shown());
		click(R.id.btn_photo);
		// The shot taken with the sound off must have the shutter sound disabled.
		assertFalse(shadowOf(camera).isShutterSoundEnabled());
	}
}
