// Stand-in for React Native's ReactApplicationContext: holds the native modules, the current activity and the JS event emitter.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {

	private final List<NativeModule> nativeModules = new ArrayList<>();
	private volatile Activity currentActivity;

	public ReactApplicationContext(Context context) {
		super(context);
	}

	public void addNativeModules(List<NativeModule> modules) {
		nativeModules.addAll(modules);
	}

	public NativeModule getNativeModule(String moduleName) {
		for (NativeModule module : nativeModules) {
			if (module.getName().equals(moduleName)) {
				return module;
			}
		}
		return null;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void onHostResume(Activity activity) {
		// Lifecycle listeners are not notified, unlike React Native.
		currentActivity = activity;
	}

	public void onHostDestroy(Activity activity) {
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getJSModule(Class<T> jsInterface) {
		// Only the device event emitter resolves; React Native proxies any JavaScript module
		// interface.
		if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
			return (T) DeviceEventManagerModule.emitter;
		}
		throw new IllegalArgumentException("No JS module " + jsInterface.getName());
	}
}
