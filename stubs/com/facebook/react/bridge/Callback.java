// Stand-in for React Native's Callback: a JavaScript function the native side answers once.
package com.facebook.react.bridge;

public interface Callback {
	void invoke(Object... args);
}
