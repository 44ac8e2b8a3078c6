// Stand-in for Mapbox Maps' RendererError.
package com.mapbox.maps.renderer;

public enum RendererError {
	EGL_ERROR
}
