/*
 * Checks that the application's onCreate installs a default uncaught-exception handler. That
 * handler drops the error from the thread named AdWorker #1 and passes other threads' errors on to
 * the handler that was in place before.
 */
package com.jalrolix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CameraApplicationTest {

	private static void throwOn(String threadName) throws InterruptedException {
		Thread thread = new Thread(() -> {
			throw new IllegalStateException(threadName);
		}, threadName);
		thread.start();
		// join waits for the thread to die, so the handler has run before the assertion.
		thread.join();
	}

	@Test
	public void adWorkerErrorsAreOnlyLoggedOthersReachThePreviousHandler() throws Exception {
		Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
		List<String> reached = new ArrayList<String>();
		try {
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> reached.add(e.getMessage()));
			RuntimeEnvironment.getApplication().onCreate();
			throwOn("AdWorker #1");
			throwOn("worker");
			assertEquals(List.of("worker"), reached);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(saved);
		}
	}
}
