// Stand-in for Mapbox Common's EventsServiceResponseCallback.
package com.mapbox.common;

public interface EventsServiceResponseCallback {
	void run(EventsServiceError error);
}
