// Stand-in for React Native's WritableNativeMap: a WritableMap kept in a Java map.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values sit in a Java map here, while React Native keeps them in native memory.
 */
public class WritableNativeMap implements WritableMap {

	private final Map<String, Object> values = new LinkedHashMap<>();

	@Override
	public void putString(String key, String value) {
		values.put(key, value);
	}

	@Override
	public void putDouble(String key, double value) {
		values.put(key, value);
	}

	@Override
	public void putInt(String key, int value) {
		values.put(key, value);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		values.put(key, value);
	}

	@Override
	public HashMap<String, Object> toHashMap() {
		return new HashMap<>(values);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
