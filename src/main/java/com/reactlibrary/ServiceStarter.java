/*
 * startForegroundService exists from API 26 (O). A service started this way must call
 * startForeground soon, or the system stops the app with an error.
 */
package com.reactlibrary;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the recording service as a foreground service, which Android O and later require for a
 * service started while the app may go to the background.
 */
public final class ServiceStarter {

	private ServiceStarter() {
	}

	public static void startForeground(Activity activity, Intent intent) {
		activity.startForegroundService(intent);
	}
}
