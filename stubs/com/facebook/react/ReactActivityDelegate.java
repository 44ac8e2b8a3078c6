// Stand-in for React Native's ReactActivityDelegate: sets the root view that createRootView makes as the activity's content.
package com.facebook.react;

import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivityDelegate {

	/** The activity (React Native's mActivity under its obfuscated name). */
	protected final ReactActivity a;
	private final String mainComponentName;

	public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
		this.a = activity;
		this.mainComponentName = mainComponentName;
	}

	public String getMainComponentName() {
		return mainComponentName;
	}

	protected ReactRootView createRootView() {
		return new ReactRootView(a);
	}

	ReactApplicationContext getReactApplicationContext() {
		return ((ReactApplication) a.getApplication()).getReactNativeHost().d();
	}

	void onCreate() {
		a.setContentView(createRootView());
	}
}
