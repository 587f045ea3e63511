/*
 * Loads the opencv_java3 native library and reports success as a boolean instead of throwing, so
 * callers can carry on without it.
 */
package com.zentenia.core.opnecv;

import android.util.Log;

/**
 * Loads OpenCV's native library when the device has it.
 */
public class OpenCVLoader {

	/** Whether the library loaded; false when it is absent. */
	public static boolean initDebug() {
		try {
			System.loadLibrary("opencv_java3");
			return true;
		} catch (UnsatisfiedLinkError e) {
			Log.w("OpenCVLoader", "OpenCV is not available", e);
			return false;
		}
	}
}
