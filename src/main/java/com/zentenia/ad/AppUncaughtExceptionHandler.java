package com.zentenia.ad;

import android.util.Log;

/**
 * Drops exceptions from threads whose names start with "AdWorker" and passes all others to the
 * handler that was the default at construction. Construct this before installing it, so that it
 * does not capture itself.
 */
public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
	/** The original uncaught exception handler */	
	Thread.UncaughtExceptionHandler systemHandler;
	
	public AppUncaughtExceptionHandler() {
		systemHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// if the thread throwing the exception is one of AdMob's
		if (thread != null && thread.getName().startsWith("AdWorker"))
		{
			Log.w("ADMOB", "AdWorker thread thrown an exception.", ex);
		}
		else
		{
			if (systemHandler != null) {
				systemHandler.uncaughtException(thread, ex);
			} else {
				// If there was no earlier handler, the exception is rethrown wrapped.
				throw new RuntimeException("No default uncaught exception handler.", ex);
			}
		}
	}
}
