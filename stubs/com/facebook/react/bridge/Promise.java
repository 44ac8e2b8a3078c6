// Stand-in for React Native's Promise: a JavaScript promise the native side resolves or rejects.
package com.facebook.react.bridge;

public interface Promise {
	void resolve(Object value);

	void reject(String code, String message);
}
