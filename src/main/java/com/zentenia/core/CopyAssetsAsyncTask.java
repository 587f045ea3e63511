/*
 * Background task that copies assets file by file into the app's external files directory.
 * doInBackground walks each given folder's listing and skips entries that are themselves folders.
 * A failure in one folder does not stop the others, so the Boolean result only tells whether every
 * folder succeeded. onPostExecute then logs that result on the main thread.
 */
package com.zentenia.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the files of the given asset folders ("" is the root) to
 * <external files dir>/assets/<folder>/; the result tells whether all of them were copied.
 */
public class CopyAssetsAsyncTask extends AsyncTask<String, Void, Boolean> {

	private final Context context;

	public CopyAssetsAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... folders) {
		AssetManager assets = context.getAssets();
		File root = new File(context.getExternalFilesDir(null), "assets");
		boolean copied = true;
		for (String folder : folders) {
			try {
				File target = new File(root, folder);
				// The result of mkdirs is not checked; a missing folder shows up as a failing
				// FileOutputStream, which is caught below.
				target.mkdirs();
				for (String name : assets.list(folder)) {
					String path = folder.isEmpty() ? name : folder + "/" + name;
					// assets.list returns a non-empty array for a folder and an empty one for a
					// file, and this is how folders are told apart.
					if (name.contains("/") || assets.list(path).length > 0) {
						continue; // in a subfolder, copied only when that folder is named itself
					}
					InputStream in = assets.open(path);
					OutputStream out = new FileOutputStream(new File(target, name));
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
				}
			} catch (Exception e) {
				Log.e("CopyAssets", "Cannot copy " + folder, e);
				copied = false;
			}
		}
		return copied;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.d("CopyAssets", "copied: " + result);
	}
}
