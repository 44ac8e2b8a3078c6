// Stand-in for React Native's IllegalViewOperationException.
package com.facebook.react.uimanager;

public class f_2 extends RuntimeException {

	public f_2(String message) {
		super(message);
	}
}
