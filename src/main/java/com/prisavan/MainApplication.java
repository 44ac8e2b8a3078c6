package com.prisavan;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.soloader.SoLoader;

public class MainApplication extends Application implements ReactApplication {

	public final MainReactNativeHost reactNativeHost = new MainReactNativeHost(this);

	@Override
	public final void onCreate() {
		super.onCreate();
		// Set before the host builds its instance manager, so the host starts with TurboModules disabled.
		ReactFeatureFlags.useTurboModules = false;
		SoLoader.init(this, false);
		reactNativeHost.getReactInstanceManager();
	}

	@Override
	public final MainReactNativeHost getReactNativeHost() {
		return reactNativeHost;
	}
}
