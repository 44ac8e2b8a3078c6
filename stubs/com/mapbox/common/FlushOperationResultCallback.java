// Stand-in for Mapbox Common's FlushOperationResultCallback.
package com.mapbox.common;

import com.mapbox.bindgen.Expected;

public interface FlushOperationResultCallback {
	void run(Expected<Object, Object> expected);
}
