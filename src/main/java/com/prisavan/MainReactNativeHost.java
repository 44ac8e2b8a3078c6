/*
 * Supplies the React Native host for the app. getPackages returns the autolinked packages from
 * PackageList with one AppPackage added to the end. The b and f overrides do nothing and return at
 * once.
 */
package com.prisavan;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactNativeHost;

import java.util.ArrayList;

import modules.AppPackage;

public final class MainReactNativeHost extends ReactNativeHost {
	
	public MainReactNativeHost(Application application) {
	    super(application);
	}

	@Override
	public final ArrayList getPackages() {
		PackageList packageList =
				new PackageList(
						this,
						null
				);
		
		ArrayList packages = packageList.getPackages();
		// Appended after the autolinked packages, so AppPackage is always last in the returned list.
		packages.add(new AppPackage(3));
		return packages;
	}
	
	@Override
	public final void b() {
		return;
	}
	
	@Override
	public final void f() {
		return;
	}

}
