// Stand-in for Mapbox Maps' MapboxMap: the map a layer attaches to.
package com.mapbox.maps;

public class MapboxMap {
}
