// Stand-in for React Native's NativeModule: a module the JavaScript side calls by name.
package com.facebook.react.bridge;

public interface NativeModule {
	String getName();

	void onCatalystInstanceDestroy();
}
