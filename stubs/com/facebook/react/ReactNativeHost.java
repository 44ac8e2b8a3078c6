// Stand-in for React Native's ReactNativeHost: d() builds the React context once and creates the native modules of getPackages().
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {

	private final Application application;
	private ReactApplicationContext reactContext;

	protected ReactNativeHost(Application application) {
		this.application = application;
	}

	protected abstract List<ReactPackage> getPackages();

	/** getReactInstanceManager() under its obfuscated name: the context stands for the instance. */
	public synchronized ReactApplicationContext d() {
		if (reactContext == null) {
			reactContext = new ReactApplicationContext(application);
			for (ReactPackage reactPackage : getPackages()) {
				reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
			}
		}
		return reactContext;
	}

	/** The getter that a host overrides, under its obfuscated name; nothing here reads it. */
	public void b() {
	}

	/** The other getter that a host overrides, under its obfuscated name; nothing here reads it. */
	public void f() {
	}
}
