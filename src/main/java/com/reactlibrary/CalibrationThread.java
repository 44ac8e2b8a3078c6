package com.reactlibrary;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down countdown seconds before a calibration measures. The listener hears the seconds
 * left when the thread starts, then after each second on the main thread, where the sensor events
 * arrive too, and 0 at the end. Setting stopped ends it early, and the listener hears no more.
 */
public class CalibrationThread extends Thread {

	public interface Listener {
		void onCountdown(int secondsLeft);
	}

	public static final String WATCH_CHANNEL = "Surfr. jumps 2 (watch)";

	public final Listener listener;
	public volatile int countdown = 0;
	public volatile boolean stopped = false;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public CalibrationThread(Listener listener) {
		this.listener = listener;
	}

	/** The listener hears the full countdown at once, on the caller's thread. */
	@Override
	public synchronized void start() {
		listener.onCountdown(countdown);
		super.start();
	}

	@Override
	public void run() {
		while (!stopped && countdown > 0) {
			SystemClock.sleep(1000);
			final int left = --countdown;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!stopped) {
						listener.onCountdown(left);
					}
				}
			});
		}
	}

	/**
	 * The watch notifications are posted on this channel; from Android O on a notification whose
	 * channel does not exist is dropped. Creating an existing channel again changes nothing.
	 */
	public static void ensureChannel(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(WATCH_CHANNEL, WATCH_CHANNEL, NotificationManager.IMPORTANCE_HIGH);
			context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
		}
	}

	/**
	 * Renders the text (a jump height such as " 12.1 ") in white on black, large enough to read
	 * on a watch.
	 */
	public static Bitmap createTextBitmap(String text) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(120f);
		paint.setTextAlign(Paint.Align.LEFT);
		int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
		int height = Math.max(1, (int) Math.ceil(paint.descent() - paint.ascent()));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		canvas.drawText(text, 0, -paint.ascent(), paint);
		return bitmap;
	}
}
