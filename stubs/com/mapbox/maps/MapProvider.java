// Stand-in for Mapbox Maps' MapProvider: its flushPendingEvents result body.
package com.mapbox.maps;

import com.mapbox.bindgen.Expected;

public class MapProvider {

	public static void c(Expected<?, ?> expected) {
	}
}
