// Stand-in for React Native's ReactActivityDelegate: sets the root view that createRootView makes as the activity's content.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivityDelegate {

	private final ReactActivity mActivity;
	private final String mainComponentName;

	public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
		this.mActivity = activity;
		this.mainComponentName = mainComponentName;
	}

	public String getMainComponentName() {
		return mainComponentName;
	}

	protected Context getContext() {
		return mActivity;
	}

	protected ReactRootView createRootView() {
		return new ReactRootView(getContext());
	}

	ReactApplicationContext getReactApplicationContext() {
		return ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
	}

	void onCreate() {
		// Only sets an empty root view; React Native's delegate also starts the JavaScript app.
		mActivity.setContentView(createRootView());
	}
}
