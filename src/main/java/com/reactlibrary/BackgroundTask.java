/*
 * The listener ignores every count and the context is not kept, so only the inherited relay loop
 * matters; it ends when stopped is set or the thread is interrupted while idle.
 */
package com.reactlibrary;

import android.content.Context;

/**
 * The thread that runs beside a recording session: a CalibrationThread with no countdown, so it
 * carries the queued events to the UI from the start until stopped is set.
 */
public class BackgroundTask extends CalibrationThread {

	public BackgroundTask(Context context) {
		super(secondsLeft -> { });
	}
}
