// Stand-in for Mapbox Common's LiveTrackingState.
package com.mapbox.common.location;

public enum LiveTrackingState {
	STARTED, STOPPED
}
