/*
 * The constructor ignores both arguments, and each getPackages call returns a new, empty, raw
 * ArrayList, so callers can add to it without affecting later calls.
 */
package com.facebook.react;

import java.util.ArrayList;

/**
 * The package list that autolinking generates: the React Native libraries linked into the app,
 * none of which this project holds, so getPackages() starts empty.
 */
public final class PackageList {

	public PackageList(ReactNativeHost host, Object config) {
	}

	/** The autolinked packages; the caller appends its own. */
	public final ArrayList getPackages() {
		return new ArrayList();
	}
}
