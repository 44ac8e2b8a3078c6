// Stand-in for React Native's ReactActivity (the host): creates its delegate and root view, and is the context's current activity until destroyed.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {

	private ReactActivityDelegate mDelegate;

	protected String getMainComponentName() {
		return null;
	}

	protected ReactActivityDelegate createReactActivityDelegate() {
		return new ReactActivityDelegate(this, getMainComponentName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDelegate = createReactActivityDelegate();
		mDelegate.onCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDelegate.getReactApplicationContext().onHostResume(this);
	}

	@Override
	protected void onDestroy() {
		mDelegate.getReactApplicationContext().onHostDestroy(this);
		super.onDestroy();
	}
}
