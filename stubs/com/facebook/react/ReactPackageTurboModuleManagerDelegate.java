// Stand-in for React Native's ReactPackageTurboModuleManagerDelegate (new architecture, off in this app).
package com.facebook.react;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactPackageTurboModuleManagerDelegate {

	/**
	 * Ignores both arguments; React Native's delegate keeps the packages.
	 */
	protected ReactPackageTurboModuleManagerDelegate(ReactApplicationContext reactApplicationContext, List<ReactPackage> packages) {
	}

	protected abstract HybridData initHybrid();

	protected synchronized void maybeLoadOtherSoLibraries() {
	}
}
