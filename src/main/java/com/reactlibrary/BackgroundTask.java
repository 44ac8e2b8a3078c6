package com.reactlibrary;

import android.content.Context;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import app.jump.EventPayload;
import app.jump.SessionUploader;

import java.util.Iterator;

/**
 * Runs beside a recording session and carries the events that the engine queues to the UI: each
 * queued type and JSON payload goes to HeightAlgoModule.sendEvent. It loops until stopped is set.
 */
public class BackgroundTask extends Thread {

	public final Context context;
	public volatile boolean stopped = false;

	public BackgroundTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		while (!stopped) {
			for (EventPayload event : SessionUploader.drainEvents()) {
				// drainEvents leaves a slot null when copying that payload failed.
				if (event != null) {
					HeightAlgoModule.sendEvent(event.type, toMap(event));
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				stopped = true;
			}
		}
	}

	/** The payload's top-level values; nested objects and arrays go as their JSON text. */
	public static WritableMap toMap(EventPayload event) {
		WritableMap map = new WritableNativeMap();
		for (Iterator<String> keys = event.json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Object value = event.json.opt(key);
			if (value instanceof Boolean) {
				map.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				map.putInt(key, (Integer) value);
			} else if (value instanceof Number) {
				map.putDouble(key, ((Number) value).doubleValue());
			} else {
				map.putString(key, String.valueOf(value));
			}
		}
		return map;
	}
}
