// Stand-in for Mapbox Maps' MapboxRenderer: its snapshot body.
package com.mapbox.maps.renderer;

import com.mapbox.maps.MapView;

public class MapboxRenderer {

	public static void a(MapView.OnSnapshotReady listener, MapboxRenderer renderer) {
		// Passes null in place of the rendered bitmap.
		listener.onSnapshotReady(null);
	}
}
