// Stand-in for Mapbox Common's LocationClientStartStopCallback.
package com.mapbox.common.location;

public interface LocationClientStartStopCallback {
	void run(LocationError error);
}
