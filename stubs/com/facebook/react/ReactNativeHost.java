// Stand-in for React Native's ReactNativeHost: getReactInstanceManager() builds the React context once, with the native modules of getPackages().
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {

	private final Application application;
	private ReactInstanceManager reactInstanceManager;

	protected ReactNativeHost(Application application) {
		this.application = application;
	}

	protected abstract List<ReactPackage> getPackages();

	/**
	 * Builds the context synchronously; in React Native it is created in the background and reads
	 * null until then.
	 */
	public synchronized ReactInstanceManager getReactInstanceManager() {
		if (reactInstanceManager == null) {
			ReactApplicationContext reactContext = new ReactApplicationContext(application);
			for (ReactPackage reactPackage : getPackages()) {
				reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
			}
			reactInstanceManager = new ReactInstanceManager(reactContext);
		}
		return reactInstanceManager;
	}

	/** The getter that a host overrides, under its obfuscated name; nothing here reads it. */
	public void b() {
	}

	/** The other getter that a host overrides, under its obfuscated name; nothing here reads it. */
	public void f() {
	}
}
