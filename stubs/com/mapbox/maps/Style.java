// Stand-in for Mapbox Maps' Style: the loaded style that holds the terrain.
package com.mapbox.maps;

public class Style {

	public Object terrain;
}
