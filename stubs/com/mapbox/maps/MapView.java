// Stand-in for Mapbox Maps' MapView: only its OnSnapshotReady listener.
package com.mapbox.maps;

public class MapView {

	public interface OnSnapshotReady {
		void onSnapshotReady(Object bitmap);
	}
}
