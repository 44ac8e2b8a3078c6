// Stand-in for SoLoader: g = init, l = loadLibrary (under their obfuscated names).
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

	public static void g(Context context) {
	}

	public static boolean l(int flags, String shortName) {
		System.loadLibrary(shortName);
		return true;
	}
}
