/*
 * Each createNativeModules call returns a list holding only a new HeightAlgoModule bound to the
 * given context. The constructor ignores its argument, so every instance behaves the same.
 */
package modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.reactlibrary.HeightAlgoModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own package: registers HeightAlgoModule with React Native. The int chose this package
 * among the merged ones (3).
 */
public final class AppPackage implements ReactPackage {

	public AppPackage(int kind) {
	}

	@Override
	public final List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		List<NativeModule> modules = new ArrayList<>();
		modules.add(new HeightAlgoModule(reactContext));
		return modules;
	}
}
