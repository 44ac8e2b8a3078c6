// Stand-in for the Mapbox style extension's terrain functions: removes a style's terrain.
package com.mapbox.maps.extension.style.terrain.generated;

import com.mapbox.maps.Style;

public class TerrainUtils {

	public static void removeTerrain(Style style) {
		style.terrain = null;
	}
}
