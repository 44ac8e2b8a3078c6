// Stand-in for Mapbox Maps' Snapshotter: its snapshot-complete body.
package com.mapbox.maps;

import com.mapbox.bindgen.Expected;

public class Snapshotter {

	public Object snapshot;

	public static void a(Snapshotter snapshotter, Expected<?, ?> expected) {
		snapshotter.snapshot = expected.isValue() ? expected.getValue() : null;
	}
}
