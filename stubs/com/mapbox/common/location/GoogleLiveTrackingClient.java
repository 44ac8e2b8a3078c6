// Stand-in for Mapbox Common's GoogleLiveTrackingClient: its start/stop success bodies and version check.
package com.mapbox.common.location;

public class GoogleLiveTrackingClient {

	public static void e(GoogleLiveTrackingClient client, LocationClientStartStopCallback callback, Void result) {
		callback.run(null);
	}

	public static void j(GoogleLiveTrackingClient client, LocationClientStartStopCallback callback, Void result) {
		callback.run(null);
	}

	public static boolean g() {
		return false;
	}

	public static class Companion {

		public interface ResolveSkipInvalidVersion {
			boolean invoke();
		}
	}
}
