// Stand-in for React Native's NativeViewHierarchyManager: resolves a view by its tag.
package com.facebook.react.uimanager;

import android.view.View;
import java.util.HashMap;
import java.util.Map;

public class NativeViewHierarchyManager {

	public final Map<Integer, View> views = new HashMap<>();

	public View resolveView(int tag) {
		View view = views.get(tag);
		if (view == null) {
			throw new IllegalViewOperationException("Trying to resolve view with tag " + tag + " which doesn't exist");
		}
		return view;
	}
}
