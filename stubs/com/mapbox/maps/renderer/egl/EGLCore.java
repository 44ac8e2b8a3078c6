// Stand-in for Mapbox Maps' EGLCore: its error fan-out body.
package com.mapbox.maps.renderer.egl;

import com.mapbox.maps.renderer.RendererError;
import java.util.HashSet;

public class EGLCore {

	public static void b(HashSet<?> listeners, RendererError error) {
	}
}
