/*
 * Creates the ForegroundTracker for the application, which registers it for lifecycle callbacks;
 * the returned instance is not kept.
 */
package net.dradelio.android.util;

import net.dradelio.android.QHDApplication;

/**
 * One-time setup when the application starts: the foreground tracker begins counting activities.
 */
public class AppInitializer {

	public static void init(QHDApplication application) {
		ForegroundTracker.get(application);
	}
}
