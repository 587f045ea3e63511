/*
 * A photo-editing screen that shows one image and a scrolling column of processing presets, and
 * renders the chosen preset onto the picked photos. A tap on a preset runs two passes: a quick
 * 200x150 render into a fixed temp file, then a render at preview size into a new file, each shown
 * in a one-item Gallery. Save, share and gallery either reuse that preview file, when preview and
 * save sizes match, or start a full-resolution render through saveHDImage and pass its file to a
 * callback. The flags isProcessBusy and nextProcessingIndex serialize renders, so a tap during a
 * render keeps only the newest request. Presets in packs the user does not own set
 * saveAndShareLocked, which sends save and share to the buy dialog. onCreateView must build the
 * static presets and lock views before onResume or unlockByProductId use them.
 */
package com.jalrolix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.MarketingHelper;
import com.smsbackupandroid.lib.SettingsHelper;
import com.zentenia.ad.Banner;
import com.zentenia.camera.AppSettings;
import com.zentenia.core.ActionCallback;
import com.zentenia.core.Image2;
import com.zentenia.core.ImageProcessing;
import com.jalrolix.lomotest.Preset;
import com.zentenia.core.Presets;
import com.zentenia.core.ProcessingCallback;
import com.zentenia.core.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseProcessingFragment extends Fragment {

	public static final String FRAGMENT_TAG = "ChooseProcessingFragment";
	/**
	 * Offset added to a preset index to form the tag of its icon and lock views, so
	 * selectProcessing can find them with findViewWithTag; preset 3 gets 500003. The promo icon
	 * takes BASE_TAG plus the preset count, one past the last preset, so it never matches a
	 * selection.
	 */
	private static final int BASE_TAG = 500000;
	/**
	 * Index of the highlighted preset, shared statically; -1 means nothing is selected yet.
	 */
	public static int currentSelection;
	private View rootView;
	/**
	 * Static so the static unlockByProductId can scan the presets; index i here matches index i in
	 * lockedViews.
	 */
	private static Preset[] processingPresets;
	private Preset cameraPreset;
	/**
	 * Path of the current preview-size render, deleted when a newer one replaces it. It is set to
	 * null once the file is handed to save, share or gallery, so that file is kept.
	 */
	private String oldProcessedFile;
	private boolean toastVisible = false;
	private ProcImageAdapter galleryAdapter;
	private TextView tvToast;
	private Typeface myTypeface;
	private ProgressDialog progressBar;
	private ProgressDialog saveProgressBar;
	private static List<ImageView> lockedViews = null;
	private static List<ImageView> allViews = null;
	private static MarketingHelper marketingHelper;
	/**
	 * Preset index whose full-resolution render last started, or -1; a repeat request for the same
	 * index reuses lastHDFileName or waits for the running render.
	 */
	private int lastSavedSelection;
	private String lastHDFileName;

	private boolean saveAndShareLocked = false;
	private List<String> packIds;
	/**
	 * Callback of a request that arrived while the full-resolution render for the same preset was
	 * still running; onSuccess runs it in place of the render's own callback.
	 */
	private ActionCallback<String> lastOnSuccessCallback;
	/**
	 * True from the start of processImage until the preview-size pass ends; while set, new
	 * requests only overwrite nextProcessingIndex.
	 */
	private boolean isProcessBusy = false;

	private static final String ORIGINAL_FILE_NAMES = "ORIGINAL_FILE_NAMES";
	private static final String ORIGINAL_FILE_TYPES = "ORIGINAL_FILE_TYPES";
	private static final String LAST_USED_PROCESSING = "last_used_processing";
	/**
	 * Parallel to originalFileTypes: true marks a path taken straight from the Uri because the
	 * media query gave no cursor, and only such files are removed by deleteOriginalFiles.
	 */
	private List<String> originalFileNames;
    private List<Boolean> originalFileTypes;
	private String resultFileName;

	/**
	 * Set only after the preview-size pass succeeds with no request queued; save, share and
	 * gallery need it before reusing resultFileName.
	 */
	private boolean processImage2Completed = false;
	private Gallery procImageGallery;
	private ScrollView procList;
	private View leftPanel;
	/**
	 * Pixels scrolled in onStart; replaced by half the promo icon's height once that icon loads.
	 */
	private int promoScroll = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.choose_processing,
				container, false);

		myTypeface = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/" + "BebasNeue" + ".otf");
		oldProcessedFile = null;
		lastSavedSelection = -1;
		lastHDFileName = null;
		saveProgressBar = null;

		// Positions stored statically by GallerySplashActivity pick the camera preset; both preset
		// arrays come from the same CameraListFragment source.
		int cameraIdx = GallerySplashActivity.cameraPosition;
        int procIdx = GallerySplashActivity.processingPosition;

		cameraPreset = CameraListFragment.getPresets(getActivity(), false).getCameraPresets()[cameraIdx];
		processingPresets = CameraListFragment.getPresets(getActivity(), false).getProcessingPresets();

		// Must run before the adapter gets its paths, which are the very list this fills.
		initOriginalFileNames(savedInstanceState);

        procImageGallery = (Gallery) rootView.findViewById(R.id.proc_image_gallery);
        galleryAdapter = new ProcImageAdapter(getActivity());
        // The adapter first shows the original photo; each render later swaps in a one-path list
        // holding its result.
        galleryAdapter.setPaths(originalFileNames);
		procImageGallery.setAdapter(galleryAdapter);
        procImageGallery.setSelection(0);

		procImageGallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
        leftPanel = rootView.findViewById(R.id.left_panel);
        procList = (ScrollView) rootView.findViewById(R.id.proc_list);

        procImageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the image toggles both side panels together; getProcImageViewWidth
                // reads their visibility, so the next getView decodes the thumbnail for the wider
                // or narrower space.
                if(leftPanel.getVisibility() == View.VISIBLE) {
                    leftPanel.setVisibility(View.GONE);
                    procList.setVisibility(View.GONE);
                } else {
                    leftPanel.setVisibility(View.VISIBLE);
                    procList.setVisibility(View.VISIBLE);
                }
            }
        });

		tvToast = (TextView) rootView.findViewById(R.id.tvToast);
		// Items go into the scroll view's first child, so the column holds the promo first when it
		// is shown, then the presets in array order.
		LinearLayout mainLayout = (LinearLayout) procList.getChildAt(0);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Icons are treated as drawn for 320 dpi and scaled to the screen density; on a 160 dpi
		// screen a 200 px tall icon decodes at 100 px.
		opts.inDensity = 320;
		opts.inTargetDensity = getActivity().getResources()
				.getDisplayMetrics().densityDpi;
		// Rebuilt on each view creation; static so unlockByProductId can reach them without an
		// instance.
		lockedViews = new ArrayList<ImageView>();
		allViews = new ArrayList<ImageView>();

		AssetManager assetManager = getActivity().getAssets();
		InputStream istr;
		
		// The promo entry is added only outside the full version and only when the promo flag is
		// on.
		if (!isFullVersion() && isProVersionPromoEnabled()) {
			try {
				LayoutInflater layoutInflater = LayoutInflater
						.from(mainLayout.getContext());
				FrameLayout proc_view = (FrameLayout) layoutInflater
						.inflate(R.layout.proc_list_item, null);
				ImageView imgView = (ImageView) proc_view.getChildAt(0);
				Bitmap procIcon = null;
				try {
					istr = assetManager.open("drawable/"
							+ "lomo_camera_pro_download" + ".png");
					procIcon = BitmapFactory.decodeStream(istr, null, opts);
					Log.e("Promo", "ShowPromo: " + procIcon.getHeight());
					// Half the promo height, so onStart scrolls past about half of the promo and
					// the first preset comes into view.
					promoScroll = procIcon.getHeight()/2;
					istr.close();
				} catch (IOException e) {
					e.printStackTrace();
					new ExceptionHandler(e, "LoadProcessingPromoError");
				}
				imgView.setImageBitmap(procIcon);
				imgView.setTag(BASE_TAG + processingPresets.length);
				proc_view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Log.d("Promo", "ShowPromo");
							FlurryAgent.logEvent("PromoButtonClicked");
							Intent intent = new Intent(Intent.ACTION_VIEW);
							String link = getString(R.string.full_app_link);
							// An empty link string leaves the tap without effect.
							if (link != null && link.length() > 0) {
								intent.setData(Uri.parse(link));
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
							new ExceptionHandler(e, "PromoClickError");
						}
					}
				});
				mainLayout.addView(proc_view);
			} catch (Exception e) {
				e.printStackTrace();
				new ExceptionHandler(e, "PromoAddError");
			}
		}

		for (int i = 0; i < processingPresets.length; i++) {
			LayoutInflater layoutInflater = LayoutInflater
					.from(mainLayout.getContext());
			FrameLayout proc_view = (FrameLayout) layoutInflater.inflate(
					R.layout.proc_list_item, null);
			ImageView imgView = (ImageView) proc_view.getChildAt(0);
			ImageView lockimgView = (ImageView) proc_view.getChildAt(1);
			Bitmap procIcon = null;
			try {
				istr = assetManager.open("drawable/"
						+ processingPresets[i].getImageResourceName() + ".png");
				procIcon = BitmapFactory.decodeStream(istr, null, opts);
				istr.close();
			} catch (IOException e) {
				e.printStackTrace();
				new ExceptionHandler(e, "LoadProcessingIconError");
			}
			imgView.setImageBitmap(procIcon);
			// Icon and lock view share one tag; the icon is child 0, ahead of the lock view, so a
			// tag search that visits children in order reaches the icon first.
			int curTag = BASE_TAG + i;
			imgView.setTag(curTag);
			allViews.add(imgView);

			Bitmap procLockIcon = null;
			// A lock badge is loaded only when the preset names a lock image and none of the three
			// unlock conditions holds; otherwise the lock view gets a null bitmap.
			if (!"".equals(processingPresets[i].getImageLockName()) && !isUnlockedAll() && !isUnlockedByInstalledVersion() && !isFullVersion()) {
				try {
					istr = assetManager.open("drawable/"
							+ processingPresets[i].getImageLockName() + ".png");
					procLockIcon = BitmapFactory.decodeStream(istr, null, opts);
					istr.close();
				} catch (IOException e) {
					e.printStackTrace();
					new ExceptionHandler(e, "LoadProcessingLockError");
				}
			}
			lockimgView.setImageBitmap(procLockIcon);
			lockimgView.setTag(curTag);
			// One lock view is added per preset in array order, which keeps lockedViews
			// index-aligned with processingPresets for unlockByProductId.
			lockedViews.add(lockimgView);

			// The entry's own tag is the plain preset index, read back in the click handler.
			proc_view.setTag(i);
			proc_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are ignored while progressBar is set, and a tap on the current preset
					// does nothing.
					if (progressBar != null) {
						return;
					}
					int index = (Integer) v.getTag();
					if (index == currentSelection) {
						return;
					}
					Utils.reportFlurryEvent("EditPhotoActions", "SelectFilter");
					// Lock state is worked out per tap; packIds is kept so save or share can pass
					// it to the buy dialog.
					if (isPackLocked(index)) {
						saveAndShareLocked = true;
						packIds = processingPresets[index].getPackIds();
					} else {
						saveAndShareLocked = false;
					}
					// The highlight and stored selection change before rendering starts, so the
					// list reacts at once even if the render is queued.
					selectProcessing(index);
					processImage(index, false);
				}
			});

			mainLayout.addView(proc_view);
		}

		rootView.findViewById(R.id.btn_share).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							share();
						} catch (Exception e) {
							e.printStackTrace();
							new ExceptionHandler(e, "ShareOnClickError");
						}
					}
				});

		rootView.findViewById(R.id.btn_gallery).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							showGallery();
						} catch (Exception e) {
							e.printStackTrace();
							new ExceptionHandler(e, "ShowGalleryOnClickError");
						}
					}
				});

		rootView.findViewById(R.id.btn_save).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							savePhoto();
						} catch (Exception e) {
							e.printStackTrace();
							new ExceptionHandler(e, "SaveOnClickError");
						}
					}
				});

		rootView.findViewById(R.id.btn_new).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.reportFlurryEvent("EditPhotoActions", "New");
						Activity activity = ChooseProcessingFragment.this
								.getActivity();
						if (activity != null) {
							activity.onBackPressed();
						}
					}
				});
		marketingHelper = new MarketingHelper(getActivity(), getActivity());
		// The banner needs the interstitial flag, a workflow other than "retro", no purchases, no
		// stored product ids and none of the unlock conditions.
		if (getResources().getBoolean(R.bool.interstitial_enabled) && !getResources().getString(R.string.workflow).equals("retro")) {
			List<String> productIds = GallerySplashActivity.getProductIds(getActivity());
			if (!isFullVersion() && isBannerEnabled()
					&& GallerySplashActivity.getPurchasesCount(getActivity()) <= 0 && (productIds == null || productIds.size() <= 0)
					&& !isUnlockedByInstalledVersion() && !isUnlockedAll()) {
				Banner.show(getActivity());
			}
		}
		// Reset to -1 so selectProcessing treats the stored preset as a change; for stored index 0
		// it looks up tag 499999, finds nothing to clear, and highlights tag 500000.
		currentSelection = -1;
		selectProcessing(getLastUsedProcessing());
		processImage(getLastUsedProcessing(), true);
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(getActivity(), getString(R.string.flurryApiKey));
		try {
			if(!isFullVersion()) {
				if(isProVersionPromoEnabled()) {
					// Posted so the scroll runs after layout, when the scroll view has its content
					// height; a 240 px promo icon gives a 120 px scroll.
					procList.post(new Runnable() {
						@Override
						public void run() {
							procList.scrollBy(0, promoScroll);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			new ExceptionHandler(e, "PromoScrollError");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Buying "remove_ads" also unlocks the "pack_bw" pack.
		if (GallerySplashActivity.isItemPurchased(getActivity(), "remove_ads")) {
			ChooseProcessingFragment.unlockByProductId(getActivity(), "pack_bw");
		} 
		
		// Each stored product id is applied again, which clears the lock badge of every preset in
		// that pack.
		List<String> productIds = GallerySplashActivity.getProductIds(getActivity());
		for (int i = 0; i < productIds.size(); i++) {
			ChooseProcessingFragment.unlockByProductId(getActivity(),
					productIds.get(i));
		}
		// The preset that the screen shows, the restored one too, goes through the lock rule of a
		// tap once the owned packs are applied.
		saveAndShareLocked = isPackLocked(currentSelection);
		packIds = processingPresets[currentSelection].getPackIds();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		try {
			// State is written only for a non-empty list; the cast holds because
			// initOriginalFileNames creates the list as an ArrayList.
			if ((originalFileNames != null) && (originalFileNames.size() > 0)) {
				outState.putStringArrayList(ORIGINAL_FILE_NAMES, (ArrayList<String>) originalFileNames);
				// Booleans are unboxed into an array because a Bundle stores boolean[], not
				// List<Boolean>.
				boolean[] tmp = new boolean[originalFileTypes.size()];
				for (int i = 0; i < tmp.length; i++) {
					tmp[i] = originalFileTypes.get(i);
				}
				outState.putBooleanArray(ORIGINAL_FILE_TYPES, tmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			new ExceptionHandler(e, "OnSaveInstanceStateError");
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Removes the current preview file unless it was handed off and nulled, and always
			// removes the temp file of the quick pass.
			deleteOldProcessedFile();
			if (galleryAdapter != null) {
				galleryAdapter.onDestroy();
				galleryAdapter = null;
			}
			// Bitmaps of all lock badges and icons are recycled and detached so their memory is
			// freed with the screen.
			for (int i = 0; i < lockedViews.size(); i++) {
				ImageView imageView = lockedViews.get(i);
				if (imageView != null) {
					Drawable d = imageView.getDrawable();
					if (d instanceof BitmapDrawable) {
						Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
						if (bitmap != null) {
							if (!bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
					}
					imageView.setImageBitmap(null);
					imageView.setImageResource(0);
				}
			}

			for (int i = 0; i < allViews.size(); i++) {
				ImageView imageView = allViews.get(i);
				if (imageView != null) {
					Drawable d = imageView.getDrawable();
					if (d instanceof BitmapDrawable) {
						Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
						if (bitmap != null) {
							if (!bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
					}
					imageView.setImageBitmap(null);
					imageView.setImageResource(0);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			new ExceptionHandler(e, "ChooseProcessingFragment:OnDestroyError");
		}
		// Dialogs are dismissed in a separate try so a failure in the cleanup above cannot leave
		// them open.
		try {
			if (progressBar != null) {
				progressBar.dismiss();
				progressBar = null;
			}
			if (saveProgressBar != null) {
				saveProgressBar.dismiss();
				saveProgressBar = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}



	private void initOriginalFileNames(Bundle savedInstanceState) {
		try {
			// Lists are created once and cleared on each call, so repeated calls never append
			// duplicates.
			if(originalFileNames == null) {
				originalFileNames = new ArrayList<String>();
				originalFileTypes = new ArrayList<Boolean>();
			}
			originalFileNames.clear();
			originalFileTypes.clear();

			// Saved state wins over the incoming Uris; types are restored only when the boolean
			// array is present as well.
			if (savedInstanceState != null) {
				ArrayList<String> originalFiles = savedInstanceState
						.getStringArrayList(ORIGINAL_FILE_NAMES);
				if (originalFiles != null) {
					originalFileNames.addAll(originalFiles);
					boolean[] tmp = savedInstanceState
							.getBooleanArray(ORIGINAL_FILE_TYPES);
					if (tmp != null) {
						for (int i = 0; i < tmp.length; i++) {
							originalFileTypes.add(tmp[i]);
						}
					}
				}
			} else {
				// On a fresh start each incoming Uri is resolved to a file path through the
				// MediaStore DATA column.
				Cursor cursor;
				String path = null;
				String[] projection = {MediaStore.Images.Media.DATA };
				if (GallerySplashActivity.imgUris != null) {
					for (Parcelable parcelable : GallerySplashActivity.imgUris) {
						Uri uri = (Uri) parcelable;
						cursor = getActivity().managedQuery(uri, projection, null, null, null);
						if (cursor != null) {
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							path = cursor.getString(column_index);
							originalFileNames.add(path);
							originalFileTypes.add(false);
						} else {
							// Without a cursor the raw Uri path is used and marked true, which is
							// the only kind deleteOriginalFiles deletes.
							originalFileNames.add(uri.getPath());
							originalFileTypes.add(true);
						}
					}
					// An empty or null Uri list is only reported as an event; both lists stay
					// empty.
					if (GallerySplashActivity.imgUris.size() <= 0) {
						Utils.reportFlurryEvent("ImgUrisEmpty", "empty");
					}
				} else {
					Utils.reportFlurryEvent("ImgUrisEmpty", "null");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			new ExceptionHandler(e, "InitOriginalFileNamesError");
		}
	}

	/**
	 * When the list is empty, for example after deleteOriginalFiles cleared it, it is rebuilt from
	 * the incoming Uris; passing null forces that branch.
	 */
	private List<String> getOriginalFileName() {
		if ((originalFileNames == null) || (originalFileNames.size() <= 0)) {
			initOriginalFileNames(null);
		}
		return originalFileNames;
	}

	/**
	 * Builds the JSON given to ImageProcessing: the home list holds the camera preset and the
	 * chosen processing preset, two entries, and the other list stays empty.
	 */
	private String createJSONPreset(int processingIndex) {
		final List<Preset> home = new ArrayList<Preset>();
		final List<Preset> other = new ArrayList<Preset>();
		Log.d("processing", "cameraPreset = " + cameraPreset.convertToJSON());
		home.add(cameraPreset);
		Preset proc = processingPresets[processingIndex];
		if (proc != null) {
			home.add(proc);
		}
		final Preset[] h = new Preset[home.size()];
		home.toArray(h);
		final Preset[] o = new Preset[other.size()];
		other.toArray(o);
		final Presets presets = new Presets(o, h, null);
		final String res = presets.convertToJSON();
		Log.d("processing", res);
		return res;
	}
	
	private void saveHDImage(final ActionCallback<String> onSuccessCallback, final boolean isShowProgress) {
		// A locked preset renders nothing and opens the buy dialog for its packs.
		if (saveAndShareLocked) {
			showBuyDialog(packIds);
			return;
		}

        // Same preset as the last started render: a non-null saveProgressBar means it is still
        // running, so this request's callback is stored and shown as waiting; otherwise the
        // earlier file is handed over at once.
        if (currentSelection == lastSavedSelection) {
			if (saveProgressBar != null) {
				// Only the newest waiting callback runs; with Share then Save during one render,
				// only Save's callback gets the file.
				lastOnSuccessCallback = onSuccessCallback;
				if (isShowProgress) {
					saveProgressBar = ProgressDialog.show(getActivity(), "",
							getString(R.string.savingProgress), true, false);
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.saved_notification),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				onSuccessCallback.onAction(lastHDFileName);
			}
			return;
		}

        final Preset filter = processingPresets[currentSelection];
		Utils.reportFlurryEvent("SaveHDFilter", filter.getName());

		// The save resolution, not the preview size, is used for this full render.
		final int saveWidth = AppSettings.getWidth(getActivity());
		final int saveHeight = AppSettings.getHeight(getActivity());

		Utils.reportFlurryEvent("SaveHDResolution", saveWidth + "x" + saveHeight);
		ImageProcessing proc =  new ImageProcessing(getActivity(),
				cameraPreset, filter,
				createJSONPreset(currentSelection), saveWidth, saveHeight,
				new ProcessingCallback() {
					@Override
					public void onStart() {
						try {
							// Set when the render starts, not when it ends, so requests during the
							// render take the waiting branch above.
							lastSavedSelection = currentSelection;
							if (isShowProgress) {
								saveProgressBar = ProgressDialog.show(getActivity(), "",
										getString(R.string.savingProgress), true, false);
							} else {
								// With no visible dialog, an unshown ProgressDialog still marks
								// the render as running for that branch.
								saveProgressBar = new ProgressDialog(getActivity());
								Toast.makeText(getActivity(),
										getString(R.string.saved_notification),
										Toast.LENGTH_SHORT).show();
							}
							Map<String, String> articleParams = new HashMap<String, String>();
							articleParams.put("Camera", cameraPreset.getName());
							articleParams.put("Filter", filter.getName());
							FlurryAgent.onEvent("ProcessHDPhoto", articleParams);
							getActivity().getWindow().addFlags(
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						} catch (Exception e) {
							e.printStackTrace();
							new ExceptionHandler(e, "ProcessHDPhoto:onStartError");
						}
					}

					@Override
					public void onFail(Throwable ex) {
						// Nothing was saved for this filter, so the next request saves again.
						lastSavedSelection = -1;
						lastOnSuccessCallback = null;
						try {
							if (saveProgressBar != null) {
								saveProgressBar.dismiss();
								saveProgressBar = null;
							}
							Toast.makeText(getActivity(),
									getString(R.string.failed_notification),
									Toast.LENGTH_SHORT).show();
							Utils.reportFlurryEvent("SaveHDResult", "Error");
							getActivity().getWindow().clearFlags(
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						} catch (Exception saveException) {
							saveException.printStackTrace();
						} finally {
							ex.printStackTrace();
							new ExceptionHandler(ex, "PROCESSING_HD_FAILED");
						}
						try {
							FlurryAgent.endTimedEvent("ProcessHDPhoto");
							Map<String, String> articleParams = new HashMap<String, String>();
							articleParams.put("Camera", cameraPreset.getName());
							articleParams.put("Filter", filter.getName());
							articleParams.put("Resolution", saveWidth + "x" + saveHeight);
							articleParams.put("OpenCVLoaderStatus", "" + SettingsHelper.getBoolean(getActivity(), "OpenCVLoaderStatus", false));
							articleParams.put("AllParams",
									cameraPreset.getName() + "_" + filter.getName() +
											"_" + saveWidth + "x" + saveHeight
											+ "_" + SettingsHelper.getBoolean(getActivity(), "OpenCVLoaderStatus", false)
							);
							FlurryAgent.onEvent("ProcessHDPhotoError", articleParams);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onSuccess(final String result) {
						try {
							if (saveProgressBar != null) {
								saveProgressBar.dismiss();
								saveProgressBar = null;
							}
							getActivity().getWindow().clearFlags(
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						} catch (Exception e) {
							e.printStackTrace();
							new ExceptionHandler(e, "ImageProcessing:onSuccess");
						}
						// Kept so a later request for the same preset reuses this file.
						lastHDFileName = result;
						Utils.addPhotoToGallery(getActivity(), result);
						// A callback stored while the render ran wins over the one it started
						// with.
						if (lastOnSuccessCallback != null) {
							lastOnSuccessCallback.onAction(result);
							lastOnSuccessCallback = null;
						} else {
							onSuccessCallback.onAction(result);
						}
						FlurryAgent.endTimedEvent("ProcessHDPhoto");
						Utils.reportFlurryEvent("SaveHDResult", "OK");
					}

					@Override
					public void onBitmapCreated(Image2 image) {
					}

					@Override
					public void onBitmapCreated(Bitmap bitmap) {
					}

					@Override
					public void onBitmapCreatedOpenCV() {
					}
				});
		// Each full render writes to a new file name from the photo folder.
		String fileName = getProcessedFileName();
		proc.processPictureAsync(getOriginalFileName(), fileName);
	}

	private void processImage(final int processingIndex, final boolean isFirstTime) {
		// While busy only the newest request is remembered; taps on presets 2, 5 and 7 during one
		// render leave only 7 to run next.
		if (isProcessBusy) {
			nextProcessingIndex = processingIndex;
			return;
		}
		// This call now serves any queued request, so the queue is cleared.
		nextProcessingIndex = -1;
		if (getActivity() == null) {
			return;
		}
		isProcessBusy = true;
		final Preset filter = processingPresets[processingIndex];
		Utils.reportFlurryEvent("FilterChoosed", filter.getName());
		// Used only in failure events; index 0 counts as no previous filter because the test is
		// greater than zero.
		final Preset old_filter = (currentSelection > 0) ? processingPresets[currentSelection]
				: null;
		// Quick 200x150 pass into the fixed temp file, giving a fast image before the preview-size
		// pass.
		ImageProcessing proc = new ImageProcessing(getActivity(),
				cameraPreset, filter,
				createJSONPreset(processingIndex), 200, 150,
				new ProcessingCallback() {

					@Override
					public void onStart() {
						try {
							getActivity().getWindow().addFlags(
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						} catch (Exception e) {
							new ExceptionHandler(e, "ImageProcessing:onStart");
							e.printStackTrace();
						}
						
						// Shows the localized filter name over the image until the preview-size
						// pass ends.
						showCustomToast(processingPresets[processingIndex].getName());
						processImage2Completed = false;
						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("Camera", cameraPreset.getName());
						articleParams.put("Filter", filter.getName());
						FlurryAgent.onEvent("ProcessPhoto", articleParams);
					}

					@Override
					public void onSuccess(final String result) {
						try {
							if (getActivity() != null) {
								getActivity().getWindow().clearFlags(
										WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
						} catch (Exception e) {
							e.printStackTrace();
							new ExceptionHandler(e, "ImageProcessing:onSuccess");
						}

                        List<String> procResult = new ArrayList<String>();
                        procResult.add(result);
                        ProcImageAdapter adapter = (ProcImageAdapter) procImageGallery.getAdapter();
                        adapter.setPaths(procResult);
                        adapter.notifyDataSetChanged();
                        resultFileName = result;
						// If another preset was requested meanwhile, the second pass is skipped
						// and that preset starts; busy is cleared first, or processImage would
						// only queue it again.
						if (nextProcessingIndex != -1) {
							isProcessBusy = false;
							processImage(nextProcessingIndex, false);
						} else {
							processImage2(processingIndex);
						}
						FlurryAgent.endTimedEvent("ProcessPhoto");
					}

					@Override
					public void onFail(Throwable ex) {
						try {
							FlurryAgent.endTimedEvent("ProcessPhoto");
							Map<String, String> articleParams = new HashMap<String, String>();
							articleParams.put("Camera", cameraPreset.getName());
							articleParams.put("Filter", filter.getName());
							articleParams.put("OldFilter", (old_filter != null) ? old_filter.getName() : "NULL");
							articleParams.put("OpenCVLoaderStatus",
									"" + SettingsHelper.getBoolean(getActivity(), "OpenCVLoaderStatus", false)
							);
							articleParams.put("AllParams",
									cameraPreset.getName() + "_" + filter.getName() +
											"_" + SettingsHelper.getBoolean(getActivity(), "OpenCVLoaderStatus", false)
							);
							FlurryAgent.onEvent("ProcessPreviewPhotoError", articleParams);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// After a failed quick pass the same branching runs, so the preview-size
						// pass is still tried.
						if (nextProcessingIndex != -1) {
							isProcessBusy = false;
							processImage(nextProcessingIndex, false);
						} else {
							processImage2(processingIndex);
						}
					}

					@Override
					public void onBitmapCreated(Image2 bitmap) {
					}


					@Override
					public void onBitmapCreated(Bitmap bitmap) {
					}

					@Override
					public void onBitmapCreatedOpenCV() {
					}
				});
		// An empty name means no activity or no folder path; busy is cleared and nothing renders.
		String fileName = getTempProcessedFileName();
		if (!fileName.equals("")) {
			proc.processPictureAsync(getOriginalFileName(), fileName);
		} else {
			isProcessBusy = false;
		}
	}

	private void processImage2(final int processingIndex) {
		// With the fragment detached the busy flag is released so later requests are not stuck
		// queued.
		if (getActivity() == null) {
			isProcessBusy = false;
			return;
		}
		final Preset filter = processingPresets[processingIndex];
		Utils.reportFlurryEvent("FilterChoosed", filter.getName());
		final Preset old_filter = (currentSelection > 0) ? processingPresets[currentSelection]
				: null;
		// Second pass at the preview size from AppSettings into a new file, the one save and share
		// may reuse.
		ImageProcessing proc = new ImageProcessing(getActivity(),
				cameraPreset, filter,
				createJSONPreset(processingIndex),
				AppSettings.getPreviewWidth(getActivity()),
				AppSettings.getPreviewHeight(getActivity()),
				new ProcessingCallback() {

					@Override
					public void onStart() {
						try {
							getActivity().getWindow().addFlags(
									WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						} catch (Exception e) {
							new ExceptionHandler(e, "ImageProcessing:onStart");
							e.printStackTrace();
						}
						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("Camera", cameraPreset.getName());
						articleParams.put("Filter", filter.getName());
						FlurryAgent.onEvent("ProcessPhoto", articleParams);
					}
					
					@Override
					public void onSuccess(final String result) {
						try {
							if (getActivity() != null) {
								getActivity().getWindow().clearFlags(
										WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
						} catch (Exception e) {
							e.printStackTrace();
							new ExceptionHandler(e, "ImageProcessing:onSuccess");
						}
                        List<String> procResult = new ArrayList<String>();
                        procResult.add(result);
                        ProcImageAdapter adapter = (ProcImageAdapter) procImageGallery.getAdapter();
                        adapter.setPaths(procResult);
                        adapter.notifyDataSetChanged();
                        // The previous preview file and the temp file are removed before this
                        // result is remembered; resultFileName is set afterwards so the delete's
                        // reset cannot clear it.
                        deleteOldProcessedFile();
						oldProcessedFile = result;
                        resultFileName = result;
						hideCustomToast();
						// Busy is cleared before a queued request starts, so processImage renders
						// it instead of queueing it again.
						isProcessBusy = false;
						if (nextProcessingIndex != -1) {
							processImage(nextProcessingIndex, false);
						} else {
							processImage2Completed = true;
						}
						FlurryAgent.endTimedEvent("ProcessPhoto");
					}

					@Override
					public void onFail(Throwable ex) {
						try {
							FlurryAgent.endTimedEvent("ProcessPhoto");
							Map<String, String> articleParams = new HashMap<String, String>();
							articleParams.put("Camera", cameraPreset.getName());
							articleParams.put("Filter", filter.getName());
							articleParams.put("OldFilter", (old_filter != null) ? old_filter.getName() : "NULL");
							articleParams.put("OpenCVLoaderStatus",
									"" + SettingsHelper.getBoolean(getActivity(), "OpenCVLoaderStatus", false)
							);
							articleParams.put("AllParams",
									cameraPreset.getName() + "_" + filter.getName() +
											"_" + SettingsHelper.getBoolean(getActivity(), "OpenCVLoaderStatus", false)
							);
							FlurryAgent.onEvent("ProcessPreviewPhotoError", articleParams);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// On failure processImage2Completed stays false from the quick pass's
						// start, so save and share fall back to a full-resolution render.
						hideCustomToast();
						isProcessBusy = false;
						if (nextProcessingIndex != -1) {
							processImage(nextProcessingIndex, false);
						}
					}

					@Override
					public void onBitmapCreated(Image2 image) {
					}

					@Override
					public void onBitmapCreated(Bitmap bitmap) {
					}

					@Override
					public void onBitmapCreatedOpenCV() {
					}
				});
		String fileName = getProcessedFileName();
		if (!fileName.equals("")) {
			proc.processPictureAsync(getOriginalFileName(), fileName);
		}
	}
	
	private void selectProcessing(int index) {
		// On a change the old highlight is cleared and the new entry turns white; a repeat of
		// index 0 only paints index 0 again.
		if (currentSelection != index) {
			View currentIView = rootView.findViewWithTag(currentSelection
					+ BASE_TAG);
			View selectedView = rootView.findViewWithTag(index + BASE_TAG);
			if (currentIView != null) {
				currentIView.setBackgroundDrawable(null);
			}
			selectedView.setBackgroundColor(Color.WHITE);
		} else if (index == 0) {
			View currentIView = rootView.findViewWithTag(index + BASE_TAG);
			currentIView.setBackgroundColor(Color.WHITE);
		}
		currentSelection = index;
		// Stored so the next onCreateView starts on this preset.
		setLastUsedProcessing(getActivity(), index);
	}

    /**
     * Full display height is used when the image view has no measured height yet.
     */
    public int getProcImageViewHeight() {
        return getActivity().getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * Display width minus each visible side panel; 1280 minus 200 and 150 gives 930.
     */
    public int getProcImageViewWidth() {
        int leftPanelWidth = 0;
        int procListWidth = 0;
        if(leftPanel.getVisibility() == View.VISIBLE) {
            leftPanelWidth = leftPanel.getWidth();
        }

        if(procList.getVisibility() == View.VISIBLE) {
            procListWidth = procList.getWidth();
        }
        return getActivity().getWindowManager().getDefaultDisplay().getWidth() - leftPanelWidth - procListWidth;
    }

	/**
	 * A new file name in the photo folder for each preview-size or full render.
	 */
	public String getProcessedFileName() {
		return Utils.getFullFileName(
				getActivity().getApplicationContext().getString(
						R.string.photoFolder), "jpg");
	}

	/**
	 * Returns "" when detached or when the folder path is empty; otherwise every quick pass reuses
	 * the same smalltemp.jpg.
	 */
	public String getTempProcessedFileName() {
		String res = "";
		if (getActivity() != null) {
			res = Utils.getFolderPath(getActivity().getApplicationContext()
					.getString(R.string.photoFolder));
		}
		if (!res.equals("")) {
			return res + "/" + "smalltemp.jpg";
		}
		return res;
	}

	/**
	 * Preset index waiting for the running render, or -1 when none waits.
	 */
	private int nextProcessingIndex = -1;

	private int tempProcessImageIndex = 0;

	private void deleteOriginalFiles() {
		// Originals are kept when the setting asks for it; otherwise only files marked true are
		// deleted, then both lists are cleared.
		if (AppSettings.isSaveOriginal(getActivity())) {
			return;
		}
		try {
			for (int i = 0; i < originalFileNames.size(); i++) {
				if ((i < originalFileTypes.size()) && originalFileTypes.get(i)) {
					File toDelete = new File(originalFileNames.get(i));
					toDelete.delete();
				}
			}
			originalFileNames.clear();
			originalFileTypes.clear();
		} catch (Exception e) {
			e.printStackTrace();
			new ExceptionHandler(e, "DeleteOriginalFiles");
		}
	}
	
	private void deleteOldProcessedFile() {
		if (oldProcessedFile != null) {
			// If the deleted file was the current result, resultFileName is cleared so save and
			// share cannot point at a missing file.
			if (oldProcessedFile.equals(resultFileName)) {
				resultFileName = null;
			}
			File toDelete = new File(oldProcessedFile);
			toDelete.delete();
			oldProcessedFile = null;
		}
		final String tempFileName = getTempProcessedFileName();
		File tempFile = new File(tempFileName);
		if (tempFile.exists()) {
			tempFile.delete();
		}
	}

	/**
	 * True only when preview and save sizes are equal, so the preview file can serve as the final
	 * output.
	 */
	private boolean usePreview() {
		final int previewWidth = AppSettings.getPreviewWidth(getActivity());
		final int previewHeight = AppSettings.getPreviewHeight(getActivity());
		final int saveWidth = AppSettings.getWidth(getActivity());
		final int saveHeight = AppSettings.getHeight(getActivity());
		return (previewWidth == saveWidth) && (previewHeight == saveHeight);
	}

	private void share() {
		FlurryAgent.logEvent("EditPhotoShare");
		Utils.reportFlurryEvent("EditPhotoActions", "Share");
		// The preview file is reused only when sizes match, a result exists and the preview-size
		// pass finished; otherwise a full render runs.
		if (usePreview() && (resultFileName != null) && processImage2Completed) {
			if (saveAndShareLocked) {
				showBuyDialog(packIds);
				return;
			}
			Utils.reportFlurryEvent("SaveHDResolution", "UsePreview");
			Utils.addPhotoToGallery(getActivity(), resultFileName);
			share(resultFileName);
			// Nulled so the shared file is not deleted when the next preview replaces it.
			oldProcessedFile = null;
			return;
		}
		saveHDImage(new ActionCallback<String>() {
			@Override
			public void onAction(String parameter) {
				share(parameter);
			}
		}, true);
	}

	private void share(String fileName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("image/jpeg");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// A content Uri from the FileProvider authority package name plus ".genericfileprovider";
		// the read grant lets the receiving app open it.
		Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".genericfileprovider", new File(fileName));
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(intent);
	}

	private void showGallery() {
		FlurryAgent.logEvent("EditPhotoGallery");
		Utils.reportFlurryEvent("EditPhotoActions", "Gallery");
		if (usePreview() && (resultFileName != null) && processImage2Completed) {
			if (saveAndShareLocked) {
				showBuyDialog(packIds);
				return;
			}
			Utils.reportFlurryEvent("SaveHDResolution", "UsePreview");
			Utils.addPhotoToGallery(getActivity(), resultFileName);
			showGallery(resultFileName);
			oldProcessedFile = null;
			return;
		}
		saveHDImage(new ActionCallback<String>() {
			@Override
			public void onAction(String parameter) {
				showGallery(parameter);
			}
		}, true);
	}

	private void showGallery(String fileName) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			File file = new File(fileName);
			Uri uri = Uri.fromFile(file);
			// From Android N a file Uri in an intent raises FileUriExposedException, so a
			// FileProvider Uri is used there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".genericfileprovider", file);
			}
			intent.setDataAndType(uri, "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void uploadPic(final String fileName) {
	}

	private void savePhoto() {
		FlurryAgent.logEvent("EditPhotoSave");
		Utils.reportFlurryEvent("EditPhotoActions", "Save");
		if (usePreview() && (resultFileName != null) && processImage2Completed) {
			if (saveAndShareLocked) {
				showBuyDialog(packIds);
				return;
			}
			Utils.reportFlurryEvent("SaveHDResolution", "UsePreview");
			Utils.addPhotoToGallery(getActivity(), resultFileName);
			if (!saveAndShareLocked) {
				Toast.makeText(getActivity(),
						getString(R.string.saved_notification),
						Toast.LENGTH_SHORT).show();
			}
			oldProcessedFile = null;
			return;
		}
		// The save needs no follow-up, so the callback is empty and false shows a toast instead of
		// a dialog.
		saveHDImage(new ActionCallback<String>() {
			@Override
			public void onAction(String parameter) {
			}
		}, false);
	}

	protected String getFlurryKey() {
		return getString(R.string.flurryApiKey);
	}

	private int getLastUsedProcessing() {
		// Defaults to preset 0 when nothing was stored.
		return SettingsHelper.getInt(getActivity(), LAST_USED_PROCESSING, 0);
	}

	public static void setLastUsedProcessing(final Context context, int i) {
		SettingsHelper.setInt(context, LAST_USED_PROCESSING, i);
	}


	/**
	 * Locked only when the preset has pack ids, no global unlock applies and none of its pack ids
	 * is owned; with packs [pack_bw, pack_all] and pack_all owned it is unlocked.
	 */
	private boolean isPackLocked(int filterId) {
		final List<String> ids = processingPresets[filterId].getPackIds();
		if ((ids != null) && (ids.size() != 0) && !isUnlockedAll()
				&& !isUnlockedByInstalledVersion() && !isFullVersion()) {
			for (int i = 0; i < ids.size(); i++) {
				if (GallerySplashActivity.getProductIds(getActivity()).contains(ids.get(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public void showCustomToast(String filterName) {
		// Looks up a string resource named "filtername_" plus the preset name; without one the
		// label is not shown.
		final int resId = getResources().getIdentifier(
				"filtername_" + filterName, "string",
				getActivity().getPackageName());
		if (resId == 0) {
			return;
		}
		toastVisible = true;
		if (tvToast != null) {
			tvToast.setText(resId);
			tvToast.setTypeface(myTypeface);
			tvToast.setTextColor(Color.rgb(255, 255, 255));
			tvToast.setVisibility(View.VISIBLE);
		}
	}

	public void hideCustomToast() {
		if (toastVisible) {
			if (tvToast != null) {
				tvToast.setVisibility(View.INVISIBLE);
				toastVisible = false;
			}
		}
	}

	protected boolean isFullVersion() {
		// Decided only by whether the package name contains "full".
		final boolean result = getActivity().getPackageName().contains("full");
		return result;
	}

	public boolean isBannerEnabled() {
		return getResources().getBoolean(R.bool.banner_enabled);
	}

	private void showBuyDialog(List<String> ids) {
		Intent intent = new Intent(getActivity(), BuyDialogActivity.class);
		intent.putStringArrayListExtra("productIds", (ArrayList<String>) ids);
		// The result returns under BUY_DIALOG_REQUEST; the cast needs the pack id list to be an
		// ArrayList.
		startActivityForResult(intent, GallerySplashActivity.BUY_DIALOG_REQUEST);
	}

	/**
	 * Returns false on the first call and sets the flag, so every later call returns true.
	 */
	public boolean isPromoAppAlreadyShow() {
		final String PROMO_APP = "promo_app";
		final String PROMO_APP_ALREADY_SHOW = "promo_app_already_show";

		final SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences(PROMO_APP, Context.MODE_PRIVATE);
		boolean isKeyExist = sharedPreferences.getBoolean(
				PROMO_APP_ALREADY_SHOW, false);

		if (!isKeyExist) {
			final SharedPreferences.Editor editor = getActivity()
					.getSharedPreferences(PROMO_APP, Context.MODE_PRIVATE)
					.edit();
			editor.putBoolean(PROMO_APP_ALREADY_SHOW, true);
			editor.commit();
		}

		return isKeyExist;
	}

	/**
	 * Stores the product id if new, then clears the lock badge of each preset whose packs include
	 * it, returning true if any matched. It relies on lockedViews matching the presets from the
	 * last onCreateView; with no presets loaded it only stores the id.
	 */
	public static boolean unlockByProductId(Context context, String productId) {
		boolean retValue = false;
		final List<String> ids = GallerySplashActivity.getProductIds(context);
		if (!ids.contains(productId)) {
			GallerySplashActivity.addProductId(context, productId);
		}
		if (processingPresets != null) {
			for (int i = 0; i < processingPresets.length; i++) {
				Preset obj = processingPresets[i];
				if (obj.getPackIds().contains(productId)) {
					lockedViews.get(i).setImageBitmap(null);
					retValue = true;
				}
			}
		}
		return retValue;
	}

	public boolean isUnlockedAll() {
		return getResources().getBoolean(R.bool.unlocked_all);
	}

	public boolean isProVersionPromoEnabled() {
		return getResources().getBoolean(R.bool.pro_version_promo_enabled);
	}

	public boolean isUnlockedByInstalledVersion() {
		// Unlocked when the stored install version equals any entry of the resource array; an
		// unset value reads as "".
		String installVersion = SettingsHelper.getString(getActivity().getApplicationContext(), "APP_INSTALL_VERSION", "");
		String[] unlockedVesions = getResources().getStringArray(R.array.unlocked_versionnames);
		for (int i = 0; i < unlockedVesions.length; i++) {
			if (installVersion.equals(unlockedVesions[i])) {
				return true;
			}
		}
		return false;
	}





	/**
	 * Shows at most one image, the first path, decoded as a thumbnail sized to the space left
	 * beside the panels and cached until the path or size changes.
	 */
	private class ProcImageAdapter extends BaseAdapter {
		private List<String> paths;
		private ImageView procImageView;
		private boolean pathWasChanged = false;
		private int width = 0;
		private int height = 0;
        private Bitmap bitmap;
        private ViewGroup parent;

        public ProcImageAdapter(Context context) {

		}

		public void setPaths(List<String> paths) {
			this.paths = paths;
			pathWasChanged = true;
		}

		@Override
		public int getCount() {
            // Zero paths give a count of 0; any more give 1, so with several originals only the
            // first is shown.
            if(paths.size() < 1) {
                return paths.size();
            } else {
                return 1;
            }
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles the bitmap in the last bound view; called from the fragment's onDestroy.
		 */
		public void onDestroy() {
			if (procImageView != null) {
				Drawable d = procImageView.getDrawable();
				if (d instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
					if (bitmap != null) {
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
				procImageView.setImageBitmap(null);
				procImageView.setImageResource(0);
			}
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {

			View view = (convertView == null) ? getActivity().getLayoutInflater().inflate(R.layout.proc_image_item, parent, false) : convertView;
			procImageView = (ImageView)view.findViewById(R.id.proc_image_item);

			// Before layout the view reports 0, so the sizes fall back to the display-based
			// estimates.
			int procX = procImageView.getWidth();
            int procY = procImageView.getHeight();

            if(procX <= 0) {
                procX = getProcImageViewWidth();
            }

            if(procY <= 0) {
                procY = getProcImageViewHeight();
            }

			try {
				// A new decode happens only after setPaths or when the target size differs, as
				// after the panels are toggled; otherwise the cached bitmap is set again.
				if (pathWasChanged || (this.width != procX) || (this.height != procY)) {
					bitmap = Utils.getThumbnailFromPath((String) getItem(position), procX, procY);
					procImageView.setImageBitmap(bitmap);
					pathWasChanged = false;
					this.width = procX;
					this.height = procY;
				} else {
					procImageView.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
				new ExceptionHandler(e, "GetViewError");
			}
			return view;
		}
	}
}
