// Stand-in for Mapbox Common's TelemetryUtilsResponseCallback.
package com.mapbox.common;

public interface TelemetryUtilsResponseCallback {
	void run(EventsServiceError error);
}
