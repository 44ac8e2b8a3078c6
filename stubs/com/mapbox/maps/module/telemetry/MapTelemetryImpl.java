// Stand-in for Mapbox Maps' MapTelemetryImpl: its send-result lambda bodies.
package com.mapbox.maps.module.telemetry;

import com.mapbox.common.EventsServiceError;

public class MapTelemetryImpl {

	public static void a(EventsServiceError error) {
	}

	public static void c(EventsServiceError error) {
	}
}
