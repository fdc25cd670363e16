/*
 * Keeps one tracker per application, registered for that application's activity lifecycle
 * callbacks, and counts activities between their start and stop. A count above zero means an
 * activity is visible. get(Application) has to run before activities start, or their starts go
 * uncounted.
 */
package net.dradelio.android.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities, so that code without an activity (ReminderService) can ask
 * whether the app is on screen.
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
	private static ForegroundTracker instance;
	private final Application application;
	/**
	 * Rises on each start and falls on each stop. When activity B starts before activity A stops,
	 * the count goes 1 → 2 → 1, never reaching zero, so the app does not look backgrounded
	 * mid-switch.
	 */
	private int startedActivities;

	private ForegroundTracker(Application application) {
		this.application = application;
	}

	public static synchronized ForegroundTracker get(Application application) {
		// A different application replaces the singleton and registers the new tracker; the old
		// tracker stays registered on its own application.
		if (instance == null || instance.application != application) {
			instance = new ForegroundTracker(application);
			application.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	/**
	 * Synchronized so a caller off the main thread sees the latest count written by the lifecycle
	 * callbacks.
	 */
	public synchronized boolean isInForeground() {
		return startedActivities > 0;
	}

	@Override
	public synchronized void onActivityStarted(Activity activity) {
		startedActivities++;
	}

	@Override
	public synchronized void onActivityStopped(Activity activity) {
		startedActivities--;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
