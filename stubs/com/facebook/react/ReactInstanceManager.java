// Stand-in for React Native's ReactInstanceManager: holds the React context that its host built.
package com.facebook.react;

import com.facebook.react.bridge.ReactApplicationContext;

public class ReactInstanceManager {

	private final ReactApplicationContext currentReactContext;

	ReactInstanceManager(ReactApplicationContext currentReactContext) {
		this.currentReactContext = currentReactContext;
	}

	public ReactApplicationContext getCurrentReactContext() {
		return currentReactContext;
	}
}
