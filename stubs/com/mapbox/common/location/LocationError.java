// Stand-in for Mapbox Common's LocationError: a location failure with its message.
package com.mapbox.common.location;

public class LocationError {

	public final String message;

	public LocationError(String message) {
		this.message = message;
	}
}
