// Stand-in for SoLoader: init prepares nothing here, loadLibrary loads through the platform.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

	public static void init(Context context, boolean nativeExopackage) {
	}

	public static boolean loadLibrary(String shortName) {
		System.loadLibrary(shortName);
		return true;
	}
}
