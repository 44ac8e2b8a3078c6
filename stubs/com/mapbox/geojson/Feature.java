// Stand-in for Mapbox GeoJSON's Feature: one feature as GeoJSON text.
package com.mapbox.geojson;

public class Feature {

	private final String json;

	public Feature(String json) {
		this.json = json;
	}

	public String toJson() {
		return json;
	}
}
