/*
 * Combines a relay loop, which polls SessionUploader.drainEvents and sends each payload through
 * toMap to HeightAlgoModule.sendEvent, with an optional countdown whose ticks are posted to the
 * main looper. countdown must be set before start, since start reports it and run counts it down;
 * stopped is the only way the loop ends, set by its owner or by an interrupt during the idle
 * sleep. While counting down, events are drained once a second, afterwards every 100 ms. The
 * static helpers are independent of the thread and prepare the watch notification's channel and
 * image.
 */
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

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import app.jump.EventPayload;
import app.jump.SessionUploader;

import java.util.Iterator;

/**
 * Runs beside a calibration or a recording session (BackgroundTask) and carries the events that
 * the engine queues to the UI: each queued type and JSON payload goes to
 * HeightAlgoModule.sendEvent. First it counts down countdown seconds: the listener hears the
 * seconds left when the thread starts, then after each second on the main thread, where the
 * sensor events arrive too, and 0 at the end. Setting stopped ends it after one last pass over
 * the queue, and the listener hears no more.
 */
public class CalibrationThread extends Thread {

	public interface Listener {
		void onCountdown(int secondsLeft);
	}

	public static final String WATCH_CHANNEL = "Surfr. jumps 2 (watch)";

	public final Listener listener;
	/**
	 * Decremented only by run after start, so it must be set before start to take effect.
	 */
	public volatile int countdown = 0;
	/**
	 * Volatile so that a stop set on another thread is seen by the next pass and by ticks already
	 * posted.
	 */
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
		while (true) {
			// Read before draining, so a stop set during the drain still gets a full pass
			// afterwards and events queued before the stop are sent.
			boolean last = stopped;
			for (EventPayload event : SessionUploader.drainEvents()) {
				// drainEvents leaves a slot null when copying that payload failed.
				if (event != null) {
					HeightAlgoModule.sendEvent(event.type, toMap(event));
				}
			}
			if (last) {
				return;
			}
			// Example with countdown 3: after one, two and three seconds the listener hears 2, 1
			// and 0, then the loop polls every 100 ms.
			if (countdown > 0) {
				SystemClock.sleep(1000);
				// Copied into a final local because the posted Runnable may run after later
				// decrements.
				final int left = --countdown;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again when the tick runs, because a tick can be posted before
						// the stop and run after it.
						if (!stopped) {
							listener.onCountdown(left);
						}
					}
				});
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt here acts as a stop: the next pass drains once more and
					// returns. SystemClock.sleep in the countdown ignores interrupts but restores
					// the flag, so such an interrupt ends the loop at the first idle sleep after
					// the countdown.
					stopped = true;
				}
			}
		}
	}

	/** The payload's top-level values; nested objects and arrays go as their JSON text. */
	public static WritableMap toMap(EventPayload event) {
		WritableMap map = new WritableNativeMap();
		for (Iterator<String> keys = event.json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Object value = event.json.opt(key);
			// Integer is tested before Number so ints stay ints; Long, Double and other numbers
			// become doubles, so a long above 2^53 can lose precision.
			if (value instanceof Boolean) {
				map.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				map.putInt(key, (Integer) value);
			} else if (value instanceof Number) {
				map.putDouble(key, ((Number) value).doubleValue());
			} else {
				// Strings, nested objects and arrays, and JSONObject.NULL go through
				// String.valueOf, the last as the text "null".
				map.putString(key, String.valueOf(value));
			}
		}
		return map;
	}

	/**
	 * The watch notifications are posted on this channel; from Android O on a notification whose
	 * channel does not exist is dropped. Creating an existing channel again changes nothing.
	 */
	public static void ensureChannel(Context context) {
		// Below O there are no channels, so nothing is done.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The same string serves as the channel's id and as the name users see in settings.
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
		// Width is the text's measured advance and height the font's ascent-to-descent span at 120
		// px, each at least 1 because createBitmap rejects a zero size, as an empty string would
		// give.
		int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
		int height = Math.max(1, (int) Math.ceil(paint.descent() - paint.ascent()));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		// ascent is negative, so a baseline at -ascent puts the tallest glyphs at the top edge and
		// descenders at the bottom.
		canvas.drawText(text, 0, -paint.ascent(), paint);
		return bitmap;
	}
}
