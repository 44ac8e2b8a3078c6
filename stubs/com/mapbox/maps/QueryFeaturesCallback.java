// Stand-in for Mapbox Maps' QueryFeaturesCallback.
package com.mapbox.maps;

import com.mapbox.bindgen.Expected;

public interface QueryFeaturesCallback {
	void run(Expected<?, ?> expected);
}
