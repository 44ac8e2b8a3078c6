// Stand-in for Mapbox Common's GoogleActivityRecognition: its failure-logging body.
package com.mapbox.common.movement;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GoogleActivityRecognition {

	public static class Companion {

		public static void a(String tag, Exception e) {
			Logger.getLogger(tag).log(Level.WARNING, "Activity recognition failed", e);
		}
	}
}
