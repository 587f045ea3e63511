/*
 * Previews a chosen camera preset combined with a selectable filter on one or more source images,
 * and lets the user save, share or open the result at full resolution. onCreate resolves the
 * incoming image URIs to file paths, builds one thumbnail button per filter and renders the
 * starting filter. Each filter tap runs processImage, which renders a preview-size file
 * asynchronously and swaps it into a single-item gallery. Save, share and gallery actions either
 * reuse that preview file when preview and full sizes match, or go through saveHDImage, which
 * renders at full size once per filter and hands the file to a callback. Fields such as
 * currentSelection, lastSavedSelection, saveProgressBar and oldProcessedFile are shared by these
 * callbacks and decide whether work is repeated and which temporary files are deleted on back, New
 * and destroy.
 */
package com.jalrolix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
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
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.MarketingHelper;
import com.smsbackupandroid.lib.SettingsHelper;
import com.zentenia.camera.AppSettings;
import com.zentenia.core.ActionCallback;
import com.zentenia.core.Image2;
import com.zentenia.core.ImageProcessing;
import com.jalrolix.lomotest.Preset;
import com.zentenia.core.ProcessingCallback;
import com.zentenia.core.Utils;
import com.zentenia.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseProcessingActivity extends BaseActivity
{
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private final class Dialogs
	{
		private static final int RATE = 1;
		private static final int FACEBOOK_SHARE = 2;
	}

	/**
	 * Settings key under which selectProcessing stores the filter index, read back by
	 * getLastUsedProcessing when the intent names no filter.
	 */
	private static final String LAST_USED_PROCESSING = "last_used_processing";

	/**
	 * View ids given to the filter thumbnails in list order, so selectProcessing can find a
	 * thumbnail by filter index; the loop in onCreate indexes this array by preset, so there can
	 * be at most 21 processing presets.
	 */
	private static final Integer[] procIds =
	{ R.id.proc_item0, R.id.proc_item1, R.id.proc_item2, R.id.proc_item3, R.id.proc_item4, R.id.proc_item5, R.id.proc_item6, R.id.proc_item7, R.id.proc_item8, R.id.proc_item9, R.id.proc_item10, R.id.proc_item11,
			R.id.proc_item12, R.id.proc_item13, R.id.proc_item14, R.id.proc_item15, R.id.proc_item16, R.id.proc_item17, R.id.proc_item18, R.id.proc_item19, R.id.proc_item20 };
	private ScrollView procList;

	private ProcImageAdapter galleryAdapter;

	private Gallery procImageGallery;
	private ProgressDialog progressBar;
	private ProgressDialog saveProgressBar;
	private Preset cameraPreset;
	private Preset[] processingPresets;
	/**
	 * Index into processingPresets of the filter now shown; it starts at 0, which the first
	 * highlight in selectProcessing depends on.
	 */
	private int currentSelection;
	/**
	 * Filter index from the intent; -1 means none was given and the last used filter is rendered
	 * first.
	 */
	private int selectedProcessingIdx;

	private int selectedCameraIdx;

	private View leftPanel;

	/**
	 * Source file paths, one per incoming URI, in intent order; the whole list is passed to every
	 * preview and full-size render.
	 */
	private List<String> originalFileNames;

	/**
	 * Parallel to originalFileNames: true when the path came straight from the URI because the
	 * media query gave no cursor, and only those files are removed by deleteOriginalFiles.
	 */
	private List<Boolean> originalFileTypes;

	/**
	 * Path of the latest preview render, set before it starts; reused as the final file when
	 * preview and full sizes match.
	 */
	private String resultFileName;

	/**
	 * Preview file that is currently displayed and is deleted when replaced or when the screen
	 * closes; it is set to null once the file has been added to the gallery, so that it is kept.
	 */
	private String oldProcessedFile;

	/**
	 * Filter index of the last full-resolution save started; -1 until the first one and after a
	 * failed one.
	 */
	private int lastSavedSelection;

	/**
	 * File from the last successful full-size save, handed straight to a callback when the same
	 * filter is saved again.
	 */
	private String lastHDFileName;

	/**
	 * Callback of a request that arrived while a save of the same filter was still running;
	 * onSuccess calls it instead of the callback it captured.
	 */
	private ActionCallback<String> lastOnSuccessCallback;

	private MarketingHelper marketingHelper;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		oldProcessedFile = null;
		lastSavedSelection = -1;
		lastHDFileName = null;
		saveProgressBar = null;
		Intent intent = getIntent();
		// The source images arrive as the "uris" extra; the camera and filter positions come from
		// the same intent through the list activities' helpers.
		Parcelable[] imgUris = intent.getParcelableArrayExtra("uris");
		selectedCameraIdx = CameraListActivity.getPosition(intent);
		selectedProcessingIdx = ProcessingListActivity.getPosition(intent);
		cameraPreset = CameraListActivity.getPresets(this).getCameraPresets()[selectedCameraIdx];
		processingPresets = CameraListActivity.getPresets(this).getProcessingPresets();
		Resources res = getResources();
		String packageName = getPackageName();

		originalFileNames = new ArrayList<String>();
		originalFileTypes = new ArrayList<Boolean>();
		String[] proj =
		{ MediaStore.Images.Media.DATA };
		Cursor cursor;
		for (Parcelable uri : imgUris)
		{
			// For media store URIs the DATA column of the first row gives the file path on disk.
			cursor = managedQuery((Uri) uri, proj, null, null, null);
			if (cursor != null)
			{
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				originalFileNames.add(cursor.getString(column_index));
				originalFileTypes.add(false);
			}
			else
			{
				// With no cursor the URI's own path is used, and the entry is marked true so that
				// the file is deleted when the screen is left.
				originalFileNames.add(((Uri) uri).getPath());
				originalFileTypes.add(true);
			}
		}

		procImageGallery = ((Gallery) findViewById(R.id.proc_image_gallery));
		galleryAdapter = new ProcImageAdapter(getApplicationContext());
		galleryAdapter.setPaths(originalFileNames);
		procImageGallery.setAdapter(galleryAdapter);
		procImageGallery.setSelection(0);
		procImageGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
			{
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});

		leftPanel = findViewById(R.id.left_panel);
		procList = (ScrollView) findViewById(R.id.proc_list);

		// Tapping the image shows or hides both side panels together, which changes the width
		// getProcImageViewWidth reports for the next thumbnail.
		procImageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				if (leftPanel.getVisibility() == View.VISIBLE)
				{
					leftPanel.setVisibility(View.GONE);
					procList.setVisibility(View.GONE);
				}
				else
				{
					leftPanel.setVisibility(View.VISIBLE);
					procList.setVisibility(View.VISIBLE);
				}
			}
		});

		LinearLayout procListLayout = (LinearLayout) procList.getChildAt(0);

		// One thumbnail per preset; the index stored as the view's tag is what the click handler
		// passes to processImage.
		for (int i = 0; i < processingPresets.length; i++)
		{
			FrameLayout view = (FrameLayout) LayoutInflater.from(procListLayout.getContext()).inflate(R.layout.proc_list_item, null);
			ImageView img = (ImageView) view.getChildAt(0);
			img.setId(procIds[i]);
			// The drawable is looked up by the resource name the preset supplies, within this
			// app's package.
			img.setImageResource(res.getIdentifier(processingPresets[i].getImageResourceName(), "drawable", packageName));
			view.setTag(Integer.valueOf(i));
			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Utils.reportFlurryEvent("EditPhotoActions", "SelectFilter");
					processImage((Integer) v.getTag(), false);
				}
			});
			procListLayout.addView(view);
		}

		View sharingButton = findViewById(R.id.btn_share);
		sharingButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				share();
			}
		});

		View galleryButton = findViewById(R.id.btn_gallery);

		galleryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showGallery();
			}
		});

		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				savePhoto();
			}
		});

		View newButton = findViewById(R.id.btn_new);

		newButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Utils.reportFlurryEvent("EditPhotoActions", "New");
				// New throws away the temporary preview and the URI-sourced originals before
				// closing, just as back does.
				deleteOldProcessedFile();
				deleteOriginalFiles();
				finish();
			}
		});

		marketingHelper = new MarketingHelper(this, this);
		// isFirstProcessing is true so this render runs even though the index may equal the
		// default currentSelection of 0; e.g. no filter in the intent and 3 stored as last used
		// renders filter 3.
		processImage(selectedProcessingIdx != -1 ? selectedProcessingIdx : getLastUsedProcessing(), true);
	}

	private AdView getAdView()
	{
		return (AdView) findViewById(R.id.adView);
	}

	@Override
	protected int getRootLayout()
	{
		return R.id.processing_root;
	}

	@Override
	protected int getPortraitLayout()
	{
		return R.layout.choose_processing;
	}

	@Override
	protected int getLandscapeLayout()
	{
		return R.layout.choose_processing;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Cleanup runs after the back handling, so leaving by back also removes the preview and
		// the URI-sourced originals.
		deleteOldProcessedFile();
		deleteOriginalFiles();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Ads are hidden for the full version or once any purchase is recorded.
		if (isFullVersion() || CameraListActivity.getPurchasesCount(this) > 0)
		{
			hideAds();
		}
		FlurryAgent.onStartSession(getApplicationContext(), getString(R.string.flurryApiKey));
		// The rating prompt is checked again on every start.
		rate();
	}

	private void rate()
	{
		try
		{
			if (marketingHelper != null)
			{
				marketingHelper.updateRateCondition();
				// The helper's rate condition is updated first, then asked with a threshold of 10
				// whether to show the RATE dialog.
				if (marketingHelper.showRate(10))
				{
					showDialog(Dialogs.RATE);
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			new ExceptionHandler(e, "ShowRate");
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog dialog = null;
		// Only RATE builds a dialog; any other id, or a missing marketing helper, returns null.
		switch (id)
		{
		case Dialogs.RATE:
			if (marketingHelper != null)
				dialog = marketingHelper.createRateDialog(getString(R.string.rateTitle), getPackageName());
			break;
		}
		return dialog;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(getApplicationContext());
	}

	@Override
	public void onDestroy()
	{
		// The ad view is destroyed before the activity itself.
		AdView adView = getAdView();
		if (adView != null)
		{
			adView.destroy();
		}
		super.onDestroy();
		// The adapter recycles its cached thumbnail bitmap.
		galleryAdapter.onDestroy();

		LinearLayout procListLayout = (LinearLayout) procList.getChildAt(0);

		for (int i = 0; i < processingPresets.length; i++)
		{
			FrameLayout view = (FrameLayout) LayoutInflater.from(procListLayout.getContext()).inflate(R.layout.proc_list_item, null);
			ImageView img = (ImageView) view.getChildAt(0);
			img.setImageResource(0);
		}
		// Temporary files are also removed here for exits that skip back and New.
		deleteOldProcessedFile();
		deleteOriginalFiles();
		// Dialogs still showing are dismissed and cleared; any failure while doing so is only
		// printed.
		try
		{
			if (progressBar != null)
			{
				progressBar.dismiss();
				progressBar = null;
			}
			if (saveProgressBar != null)
			{
				saveProgressBar.dismiss();
				saveProgressBar = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void saveHDImage(final ActionCallback<String> onSuccessCallback, final boolean showProgress)
	{
		// Same filter as the last save started: if saveProgressBar is still set, that save is
		// running, so this request's callback takes over and only the progress feedback is shown
		// again; otherwise the finished file is handed over at once.
		if (currentSelection == lastSavedSelection)
		{
			if (saveProgressBar != null)
			{
				lastOnSuccessCallback = onSuccessCallback;
				if (showProgress)
				{
					saveProgressBar = ProgressDialog.show(ChooseProcessingActivity.this, "", getString(R.string.savingProgress), true, false);
				}
				else
				{
					Toast.makeText(ChooseProcessingActivity.this, getString(R.string.saved_notification), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				onSuccessCallback.onAction(lastHDFileName);
			}
		}
		else
		{
			// A different filter, or a failed earlier save, starts a new render at the configured
			// full width and height.
			final Preset filter = processingPresets[currentSelection];
			Utils.reportFlurryEvent("SaveHDFilter", filter.getName());
			final int w = AppSettings.getWidth(this);
			final int h = AppSettings.getHeight(this);
			Utils.reportFlurryEvent("SaveHDResolution", w + "x" + h);
			ImageProcessing processing = new ImageProcessing(getApplicationContext(), cameraPreset, filter, w, h, new ProcessingCallback()
			{
				@Override
				public void onSuccess(String resultFileName)
				{
					// The screen may sleep again once the render is done.
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					try
					{
						if (saveProgressBar != null)
						{
							saveProgressBar.dismiss();
							saveProgressBar = null;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						new ExceptionHandler(e, "ImageProcessing:onSuccess");

					}
					// Remembered so a repeat request for this filter gets the file without
					// rendering.
					lastHDFileName = resultFileName;
					Utils.addPhotoToGallery(ChooseProcessingActivity.this, resultFileName);
					// A callback stored by a later request takes priority over the one captured
					// here, and is cleared so it fires only once.
					if (lastOnSuccessCallback != null)
					{
						lastOnSuccessCallback.onAction(resultFileName);
						lastOnSuccessCallback = null;
					}
					else
					{
						onSuccessCallback.onAction(resultFileName);
					}
					FlurryAgent.endTimedEvent("ProcessHDPhoto");
					Utils.reportFlurryEvent("SaveHDResult", "OK");
				}

				@Override
				public void onStart()
				{
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					// Recorded when the render starts rather than when it ends, so a repeat
					// request during the render joins it instead of starting another.
					lastSavedSelection = currentSelection;
					// Without a visible dialog, an unshown ProgressDialog is still stored so that
					// a non-null saveProgressBar marks the save as running for saveHDImage.
					saveProgressBar = showProgress ? ProgressDialog.show(ChooseProcessingActivity.this, "", getString(R.string.savingProgress), true, false) : new ProgressDialog(
							ChooseProcessingActivity.this);
					if (!showProgress)
					{
						Toast.makeText(ChooseProcessingActivity.this, getString(R.string.saved_notification), Toast.LENGTH_SHORT).show();
					}

					Map<String, String> params = new HashMap<String, String>();
					params.put("Camera", cameraPreset.getName());
					params.put("Filter", filter.getName());
					FlurryAgent.onEvent("ProcessHDPhoto", params);
				}

				@Override
				public void onFail(Throwable e)
				{
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					// Nothing was saved for this filter, so the next request saves again.
					lastSavedSelection = -1;
					// A waiting callback is dropped, since no file exists to give it.
					lastOnSuccessCallback = null;
					try
					{
						if (saveProgressBar != null)
						{
							saveProgressBar.dismiss();
							saveProgressBar = null;
						}
						Toast.makeText(ChooseProcessingActivity.this, getString(R.string.failed_notification), Toast.LENGTH_SHORT).show();
						Utils.reportFlurryEvent("SaveHDResult", "Error");
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
					finally
					{
						e.printStackTrace();
						new ExceptionHandler(e, "PROCESSING_HD_FAILED");
					}
					FlurryAgent.endTimedEvent("ProcessHDPhoto");
				}

				@Override
				public void onBitmapCreated(Bitmap bitMap)
				{
				}

				@Override
				public void onBitmapCreatedOpenCV()
				{
				}

				@Override
				public void onBitmapCreated(Image2 bitMap)
				{
				}
			});
			// Each full-size save writes to its own name from getProcessedFileName.
			String resultHDFileName = getProcessedFileName();
			processing.processPictureAsync(originalFileNames, resultHDFileName);
		}
	}

	private void processImage(int newPosition, boolean isFirstProcessing)
	{
		// Tapping the filter already shown does nothing, except on the first call from onCreate.
		if (!isFirstProcessing && newPosition == currentSelection)
		{
			return;
		}
		selectProcessing(newPosition);

		final Preset filter = processingPresets[newPosition];
		Utils.reportFlurryEvent("FilterChoosed", filter.getName());
		// Rendered at the preview size, which can differ from the full size used by saveHDImage.
		ImageProcessing processing = new ImageProcessing(getApplicationContext(), cameraPreset, filter, AppSettings.getPreviewWidth(this), AppSettings.getPreviewHeight(this),
				new ProcessingCallback()
				{
					@Override
					public void onSuccess(String outFileName)
					{
						try
						{
							if (progressBar != null)
							{
								progressBar.dismiss();
							}
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							new ExceptionHandler(e, "ImageProcessing:onSuccess");
						}
						// The gallery is pointed at resultFileName, the field set before this
						// render started; setPaths marks the path changed, so getView decodes a
						// new thumbnail.
						List<String> paths = new ArrayList<String>();
						paths.add(resultFileName);
						try
						{
							ProcImageAdapter adapter = ((ProcImageAdapter) procImageGallery.getAdapter());
							adapter.setPaths(paths);
							adapter.notifyDataSetChanged();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							new ExceptionHandler(e, "ImageProcessing:onSuccess");
						}
						// The previous preview file is deleted, then this one becomes the file to
						// delete on the next render or exit.
						deleteOldProcessedFile();
						oldProcessedFile = resultFileName;
						FlurryAgent.endTimedEvent("ProcessPhoto");
					}

					@Override
					public void onStart()
					{
						getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						// A non-cancelable progress dialog blocks input while the preview renders.
						progressBar = ProgressDialog.show(ChooseProcessingActivity.this, "", getString(R.string.processingProgress), true, false);

						Map<String, String> params = new HashMap<String, String>();
						params.put("Camera", cameraPreset.getName());
						params.put("Filter", filter.getName());
						FlurryAgent.onEvent("ProcessPhoto", params);
					}

					@Override
					public void onFail(Throwable e)
					{
						try
						{
							if (progressBar != null)
							{
								progressBar.dismiss();
							}
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
						catch (Exception e1)
						{
							e1.printStackTrace();
						}
						finally
						{
							e.printStackTrace();
							new ExceptionHandler(e, "PROCESSING_FAILED");
						}
						FlurryAgent.endTimedEvent("ProcessPhoto");
					}

					@Override
					public void onBitmapCreated(Bitmap bitMap)
					{
					}

					@Override
					public void onBitmapCreatedOpenCV()
					{
					}

					@Override
					public void onBitmapCreated(Image2 bitMap)
					{
					}

				});
		// Set before the asynchronous render so that onSuccess and the save, share and gallery
		// actions see this path.
		resultFileName = getProcessedFileName();
		processing.processPictureAsync(originalFileNames, resultFileName);
	}

	private void selectProcessing(int newPosition)
	{
		// On a change, the old thumbnail's background is removed and the new one is set to white.
		if (currentSelection != newPosition)
		{
			ImageView oldImg = (ImageView) findViewById(procIds[currentSelection]);
			ImageView newImg = (ImageView) findViewById(procIds[newPosition]);
			if (oldImg != null)
			{
				oldImg.setBackgroundDrawable(null);
			}
			newImg.setBackgroundColor(Color.WHITE);
		}
		else if (newPosition == 0)
		{
			ImageView newImg = (ImageView) findViewById(procIds[newPosition]);
			newImg.setBackgroundColor(Color.WHITE);
		}
		currentSelection = newPosition;
		// The choice is persisted for the next time the screen opens without a filter.
		setLastUsedProcessing(currentSelection);
	}

	public int getProcImageViewHeight()
	{
		AdView adView = getAdView();
		// Free height is the screen minus a visible ad; e.g. an 800 pixel screen with a 50 pixel
		// ad gives 750, and 800 once ads are hidden.
		int adHeight = adView != null && adView.getVisibility() == View.VISIBLE ? adView.getHeight() : 0;
		@SuppressWarnings("deprecation")
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		return screenHeight - adHeight;
	}

	public int getProcImageViewWidth()
	{
		// Hidden panels count as zero; e.g. a 1280 pixel screen with a 200 pixel left panel and a
		// 150 pixel list gives 930, and 1280 after a tap hides both.
		int leftPanelWidth = leftPanel.getVisibility() == View.VISIBLE ? leftPanel.getWidth() : 0;
		int procListWidth = procList.getVisibility() == View.VISIBLE ? procList.getWidth() : 0;
		@SuppressWarnings("deprecation")
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		return screenWidth - leftPanelWidth - procListWidth;
	}

	public String getProcessedFileName()
	{
		// A jpg path in the photo folder; every preview and full-size render asks for its own name
		// here.
		return Utils.getFullFileName(getApplicationContext().getString(R.string.photoFolder), "jpg");
	}

	/**
	 * Gallery adapter that shows only the first path, scaled to the view, and caches the decoded
	 * bitmap between calls.
	 */
	private class ProcImageAdapter extends BaseAdapter
	{
		private List<String> paths;
		/**
		 * Set by setPaths so the next getView decodes again instead of reusing the cached bitmap.
		 */
		private boolean pathWasChanged = false;
		/**
		 * Size the cached bitmap was decoded for; a change in either value also forces a new
		 * decode.
		 */
		private int width = 0;
		private int height = 0;
		private ViewGroup parent;
		private Bitmap bitmap;

		public ProcImageAdapter(Context context)
		{
		}

		public void setPaths(List<String> paths)
		{
			this.paths = paths;
			pathWasChanged = true;
		}

		/** At most one image is shown */
		public int getCount()
		{
			// With three source paths only the first is shown; an empty list gives 0.
			return paths.size() < 1 ? 0 : 1;
		}

		/** Return the data item at position */
		public Object getItem(int position)
		{
			return paths.get(position);
		}

		/** Will return same value as position */
		public long getItemId(int position)
		{
			return position;
		}

		public void clear()
		{
			// Guards against recycling the same bitmap twice.
			if (bitmap != null && !bitmap.isRecycled())
			{
				bitmap.recycle();
			}
		}

		public void onDestroy()
		{
			View convertView = getLayoutInflater().inflate(R.layout.proc_image_item, parent, false);
			ViewGroup layout = (ViewGroup) convertView;
			ImageView procImageView = (ImageView) layout.findViewById(R.id.proc_image_item);
			procImageView.setImageDrawable(null);
			procImageView.setImageBitmap(null);
			clear();
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewGroup layout;
			if (convertView == null)
			{
				layout = (ViewGroup) getLayoutInflater().inflate(R.layout.proc_image_item, parent, false);
			}
			else
			{
				layout = (ViewGroup) convertView;
			}
			ImageView procImageView = (ImageView) layout.findViewById(R.id.proc_image_item);
			// Before layout the view reports zero size, so the free area computed by the activity
			// is used instead.
			int realWidth = procImageView.getWidth();
			int realHeight = procImageView.getHeight();
			int width = realWidth > 0 ? realWidth : getProcImageViewWidth();
			int height = realHeight > 0 ? realHeight : getProcImageViewHeight();

			// Reuse the cached thumbnail unless the path or the target size changed
			if (!pathWasChanged && this.width == width && this.height == height)
			{
				procImageView.setImageBitmap(bitmap);
			}
			else
			{
				// Decodes the path at the target size and records the path flag and size, so a
				// later call with the same size reuses this bitmap.
				bitmap = Utils.getThumbnailFromPath((String) getItem(position), width, height);
				procImageView.setImageBitmap(bitmap);
				pathWasChanged = false;
				this.width = width;
				this.height = height;
			}
			return layout;
		}
	}

	private void deleteOriginalFiles()
	{
		// With the keep-original setting on, nothing is deleted and both lists stay as they are.
		if (AppSettings.isSaveOriginal(this))
		{
			return;
		}
		try
		{
			for (int i = 0; i < originalFileNames.size(); i++)
			{
				// Only entries marked true are deleted; the size check keeps the two lists'
				// indices in step.
				if (i < originalFileTypes.size() && originalFileTypes.get(i))
				{
					File file = new File(originalFileNames.get(i));
					file.delete();
				}
			}
			// Emptying both lists makes a later call, such as onDestroy after back, delete nothing
			// more.
			originalFileNames.clear();
			originalFileTypes.clear();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			new ExceptionHandler(e, "DeleteOriginalFiles");
		}
	}

	private void deleteOldProcessedFile()
	{
		// Cleared after deleting so later calls do nothing until a new preview is recorded.
		if (oldProcessedFile != null)
		{
			File file = new File(oldProcessedFile);
			file.delete();
			oldProcessedFile = null;
		}
	}

	private boolean usePreview()
	{
		int pW = AppSettings.getPreviewWidth(this);
		int pH = AppSettings.getPreviewHeight(this);
		int w = AppSettings.getWidth(this);
		int h = AppSettings.getHeight(this);
		// True when the preview render is already full size; e.g. preview 1024x768 and full
		// 1024x768 gives true, while full 2048x1536 gives false.
		return pW == w && pH == h;
	}

	private void share()
	{
		FlurryAgent.logEvent("EditPhotoShare");
		Utils.reportFlurryEvent("EditPhotoActions", "Share");
		// At equal sizes the preview file is the final file: it is added to the gallery and
		// shared, and oldProcessedFile is cleared so that closing the screen or picking another
		// filter does not delete it.
		if (usePreview() && resultFileName != null)
		{
			Utils.reportFlurryEvent("SaveHDResolution", "UsePreview");
			Utils.addPhotoToGallery(this, resultFileName);
			share(resultFileName);
			oldProcessedFile = null;
		}
		else
		{
			// Otherwise a full-size save runs with a progress dialog and shares the file when
			// done.
			saveHDImage(new ActionCallback<String>()
			{
				@Override
				public void onAction(String fileName)
				{
					share(fileName);
				}
			}, true);
		}
	}

	private void share(String fileName)
	{
		Intent share = new Intent(Intent.ACTION_SEND);
		// Sends the file as a JPEG file URI to any app that accepts a send action.
		share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileName));
		startActivity(share);
	}

	private void showGallery()
	{
		FlurryAgent.logEvent("EditPhotoGallery");
		Utils.reportFlurryEvent("EditPhotoActions", "Gallery");
		if (usePreview() && resultFileName != null)
		{
			Utils.reportFlurryEvent("SaveHDResolution", "UsePreview");
			Utils.addPhotoToGallery(this, resultFileName);
			showGallery(resultFileName);
			oldProcessedFile = null;
		}
		else
		{
			saveHDImage(new ActionCallback<String>()
			{
				@Override
				public void onAction(String fileName)
				{
					showGallery(fileName);
				}
			}, true);
		}
	}

	private void showGallery(String fileName)
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// Opens the file with any viewer for image types.
		intent.setDataAndType(Uri.parse("file://" + fileName), "image/*");
		startActivity(intent);
	}

	private void savePhoto()
	{
		FlurryAgent.logEvent("EditPhotoSave");
		Utils.reportFlurryEvent("EditPhotoActions", "Save");
		// Same size check as share; here the user only gets a toast.
		if (usePreview() && resultFileName != null)
		{
			Utils.reportFlurryEvent("SaveHDResolution", "UsePreview");
			Utils.addPhotoToGallery(this, resultFileName);
			Toast.makeText(ChooseProcessingActivity.this, getString(R.string.saved_notification), Toast.LENGTH_SHORT).show();
			oldProcessedFile = null;
		}
		else
		{
			// Saved without a dialog; saveHDImage shows the toast and adds the file to the
			// gallery, so the callback has nothing left to do.
			saveHDImage(new ActionCallback<String>()
			{
				@Override
				public void onAction(String fileName)
				{

				}
			}, false);
		}
	}

	private void hideAds()
	{
		FlurryAgent.logEvent("Hide Ads");
		AdView adView = getAdView();
		if (adView != null)
		{
			// The ad view is removed from layout, which also returns its height to
			// getProcImageViewHeight.
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	protected String getFlurryKey()
	{
		return getString(R.string.flurryApiKey);
	}

	private int getLastUsedProcessing()
	{
		// Returns 0 when no filter has been stored yet.
		return SettingsHelper.getInt(this, LAST_USED_PROCESSING, 0);
	}

	private void setLastUsedProcessing(int selected)
	{
		SettingsHelper.setInt(this, LAST_USED_PROCESSING, selected);
	}
}
