// Stand-in for React Native's ReadableMap: a map handed over from or to JavaScript.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
	HashMap<String, Object> toHashMap();
}
