// Stand-in for Mapbox Common's BaseLiveTrackingClient: its lifecycle mode and lambda bodies.
package com.mapbox.common.location;

import java.util.Map;

public class BaseLiveTrackingClient {

	public enum LifecycleMode {
		FOREGROUND, BACKGROUND
	}

	public static void a(LocationError error) {
	}

	public static void c(Map.Entry<?, ?> observer, LiveTrackingState state) {
	}
}
