/*
 * Reads a whole asset into memory and decodes it as UTF-8.
 */
package com.smsbackupandroid.lib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsAdapter {

	/** The whole asset as UTF-8 text. */
	public static String getAsset(Context ctx, String assetName) throws IOException {
		InputStream in = ctx.getAssets().open(assetName);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// Runs whether reading succeeded or threw; a failing open throws its IOException
			// before the try.
			in.close();
		}
	}
}
