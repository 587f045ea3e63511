/*
 * Installs an app-wide default uncaught exception handler before the rest of application startup
 * runs.
 */
package com.jalrolix;

import android.app.Application;

import com.zentenia.ad.AppUncaughtExceptionHandler;

public class CameraApplication extends Application {

	public CameraApplication() {
	}

	@Override
	public void onCreate() {
		Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler());
		super.onCreate();
	}
}
