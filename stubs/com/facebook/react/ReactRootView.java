// Stand-in for React Native's ReactRootView: the view the JavaScript UI would render into.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

	private boolean fabric;

	public ReactRootView(Context context) {
		super(context);
	}

	public void setIsFabric(boolean isFabric) {
		fabric = isFabric;
	}

	public boolean isFabric() {
		return fabric;
	}
}
