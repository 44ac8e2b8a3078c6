// Stand-in for Mapbox Maps' QueryFeatureExtensionCallback.
package com.mapbox.maps;

import com.mapbox.bindgen.Expected;

public interface QueryFeatureExtensionCallback {
	void run(Expected<?, ?> expected);
}
