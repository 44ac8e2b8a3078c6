// Stand-in for Mapbox Common's LocationServiceImpl: its lambda bodies.
package com.mapbox.common.location;

public class LocationServiceImpl {

	public static Object a(LocationServiceImpl service, String id, BaseLiveTrackingClient.LifecycleMode mode) {
		return mode;
	}

	public static Object b(LocationError error) {
		return error;
	}
}
