// Stand-in for Mapbox Maps' FeatureExtensionValue: a feature-extension query result.
package com.mapbox.maps;

import com.mapbox.geojson.Feature;
import java.util.List;

public class FeatureExtensionValue {

	private final List<Feature> featureCollection;

	public FeatureExtensionValue(List<Feature> featureCollection) {
		this.featureCollection = featureCollection;
	}

	public List<Feature> getFeatureCollection() {
		return featureCollection;
	}
}
