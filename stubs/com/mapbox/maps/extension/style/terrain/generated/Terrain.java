// Stand-in for the Mapbox style extension's Terrain: a source id with its exaggeration.
package com.mapbox.maps.extension.style.terrain.generated;

import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.expressions.generated.Expression;

public class Terrain {

	public final String sourceId;
	public Object exaggeration;

	public Terrain(String sourceId) {
		this.sourceId = sourceId;
	}

	public Terrain exaggeration(double value) {
		exaggeration = value;
		return this;
	}

	public Terrain exaggeration(Expression expression) {
		exaggeration = expression;
		return this;
	}

	public void bindTo(Style style) {
		// Stores itself in a field instead of setting terrain properties on the style.
		style.terrain = this;
	}
}
