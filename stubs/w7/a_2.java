// Stand-in for an obfuscated static holder of React Native helpers: h = Assertions.assertNotNull,
// Q/S = the in-app purchase library's PromiseUtils.safeReject/safeResolve.
package w7;

import com.facebook.react.bridge.Promise;

public class a_2 {

	public static <T> T h(T object) {
		if (object == null) {
			throw new AssertionError("Expected object to not be null!");
		}
		return object;
	}

	public static void Q(Promise promise, String code, String message) {
		promise.reject(code, message);
	}

	public static void S(Promise promise, Object value) {
		promise.resolve(value);
	}
}
