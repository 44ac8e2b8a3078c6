// Stand-in for Mapbox Maps' QueriedFeature: a feature found by a query.
package com.mapbox.maps;

import com.mapbox.geojson.Feature;

public class QueriedFeature {

	private final Feature feature;

	public QueriedFeature(Feature feature) {
		this.feature = feature;
	}

	public Feature getFeature() {
		return feature;
	}
}
