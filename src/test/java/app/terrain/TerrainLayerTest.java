/*
 * Checks TerrainLayer's life cycle on a map style. Attaching creates a terrain bound to the source
 * id, using the exaggeration from the React style. A later style update rewrites that same
 * terrain, and detaching removes it from the style.
 */
package app.terrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.ReadableMap;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.expressions.generated.Expression;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

import zb.MapViewHolder;

@RunWith(RobolectricTestRunner.class)
public class TerrainLayerTest {

	/**
	 * The lambda compiles because this ReadableMap has a single abstract method returning the
	 * backing map. Each call builds a fresh map with one key.
	 */
	private static ReadableMap style(String key, Object value) {
		HashMap<String, Object> map = new HashMap<>();
		map.put(key, value);
		return () -> map;
	}

	@Test
	public void attachBindsTerrainWithStyleAndDetachRemovesIt() {
		Style mapStyle = new Style();
		MapViewHolder mapView = new MapViewHolder(new MapboxMap(), mapStyle);
		TerrainLayer layer = new TerrainLayer(RuntimeEnvironment.getApplication());
		layer.setID("terrain");
		layer.setSourceID("dem");
		layer.setReactStyle(style("exaggeration", 1.5));

		layer.onAttach(mapView);
		// assertSame shows the style holds the layer's own terrain object, so a later
		// setReactStyle reaches the map without attaching again.
		assertSame(layer.getMTerrain(), mapStyle.terrain);
		assertEquals("dem", layer.getMTerrain().sourceId);
		assertEquals(1.5, layer.getMTerrain().exaggeration);

		// A list value becomes an expression whose first element names the operator, here "zoom",
		// instead of a plain number.
		layer.setReactStyle(style("exaggeration", Arrays.asList("zoom")));
		assertEquals("zoom", ((Expression) layer.getMTerrain().exaggeration).operator);

		layer.onDetach(mapView, null);
		assertNull(mapStyle.terrain);
	}
}
