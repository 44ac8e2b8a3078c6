// Stand-in for an obfuscated static holder: Q/S = the in-app purchase library's PromiseUtils.safeReject/safeResolve.
package w7;

import com.facebook.react.bridge.Promise;

public class a_2 {

	/**
	 * Both calls go straight to the promise, so one already settled throws here, whereas the
	 * in-app purchase library's safe variants catch that error and only log it.
	 */
	public static void Q(Promise promise, String code, String message) {
		promise.reject(code, message);
	}

	public static void S(Promise promise, Object value) {
		promise.resolve(value);
	}
}
