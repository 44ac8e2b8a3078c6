package com.prisavan;

import android.app.Application;

import androidx.appcompat.widget.m_2;

import com.facebook.react.ReactNativeHost;

import java.util.ArrayList;

import modules.AppPackage;

public final class MainReactNativeHost extends ReactNativeHost {
	
	public MainReactNativeHost(Application application) {
	    super(application);
	}

	@Override
	public final ArrayList getPackages() {
		m_2 packageList =
				new m_2(
						this,
						null
				);
		
		ArrayList packages = packageList.i();
		// Appended after the packages from packageList.i(), so AppPackage is always last in the
		// returned list.
		packages.add(new AppPackage(3));
		return packages;
	}
	
	/**
	 * Empty overrides: the base class behaviour for b() and f() is replaced by nothing.
	 */
	@Override
	public final void b() {
		return;
	}
	
	@Override
	public final void f() {
		return;
	}

}
