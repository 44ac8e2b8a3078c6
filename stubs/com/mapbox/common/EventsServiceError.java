// Stand-in for Mapbox Common's EventsServiceError: a telemetry send error with its message.
package com.mapbox.common;

public class EventsServiceError {

	public final String message;

	public EventsServiceError(String message) {
		this.message = message;
	}
}
