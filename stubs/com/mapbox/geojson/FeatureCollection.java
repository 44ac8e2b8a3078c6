// Stand-in for Mapbox GeoJSON's FeatureCollection: features written as a GeoJSON collection.
package com.mapbox.geojson;

import java.util.List;

public class FeatureCollection {

	private final List<Feature> features;

	private FeatureCollection(List<Feature> features) {
		this.features = features;
	}

	public static FeatureCollection fromFeatures(List<Feature> features) {
		return new FeatureCollection(features);
	}

	/**
	 * This stub joins the features' JSON by hand and throws on a null list, unlike Mapbox, which
	 * serializes through Gson.
	 */
	public String toJson() {
		StringBuilder out = new StringBuilder("{\"type\":\"FeatureCollection\",\"features\":[");
		for (int i = 0; i < features.size(); i++) {
			out.append(i == 0 ? "" : ",").append(features.get(i).toJson());
		}
		return out.append("]}").toString();
	}
}
