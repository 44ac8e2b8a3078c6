// Stand-in for the React Native map library's map view (RNMBXMapView): its map and saved style.
package zb;

import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;

public class MapViewHolder {

	private final MapboxMap mapboxMap;
	private final Style savedStyle;

	public MapViewHolder(MapboxMap mapboxMap, Style savedStyle) {
		this.mapboxMap = mapboxMap;
		this.savedStyle = savedStyle;
	}

	public MapboxMap getMapboxMap() {
		return mapboxMap;
	}

	public Style getSavedStyle() {
		return savedStyle;
	}
}
