package com.reactlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import app.jump.HeightCalculator;
import app.jump.SessionUploader;

/**
 * Each alarm holds a partial wake lock for about two seconds, then asks the service to schedule
 * the next alarm. This keeps a 30-second chain going until stopped is set.
 */
public class AlarmBroadCastReceiver extends BroadcastReceiver {

	public static EventListenerService eventService = null;
	public static boolean stopped = false;

	public PowerManager.WakeLock wakeLock;

	@Override
	public final void onReceive(final Context context, Intent intent) {
		// The lock is taken before onReceive returns, as the device may sleep right after it.
		if (wakeLock==null)
		{
			//PARTIAL_WAKE_LOCK --> Keep processor from sleeping when a message is received.
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAVELOG:AlarmWavelogWakeLock");
		}
		wakeLock.acquire();
		// Work runs on its own thread, so onReceive returns at once while the sleep happens
		// elsewhere.
		Thread t = new Thread()
		{
			@Override
			public final void run()
			{
				  HeightCalculator.logger.info(" alarm went off, keeping things alive. ");
				  try {
					  Thread.sleep(2000);
				  } catch (Exception e) {
					  SessionUploader.logException("Thread could not sleep", e);
				  }

				  wakeLock.release();
				  // eventService is set by scheduleAlarm and stopped is cleared in onStartCommand.
				  // Rescheduling comes after the release, so each link of the chain holds the lock
				  // only during its own sleep.
				  if (!stopped && eventService != null) {
					  eventService.scheduleAlarm();
				  }
			}
		};
		t.start();
	}
}
