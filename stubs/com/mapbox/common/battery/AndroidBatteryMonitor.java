// Stand-in for Mapbox Common's AndroidBatteryMonitor: its lambda bodies that hand a result to the observer.
package com.mapbox.common.battery;

import com.mapbox.bindgen.Expected;
import com.mapbox.common.BatteryMonitorObserver;

public class AndroidBatteryMonitor {

	public static void a(BatteryMonitorObserver observer, Expected<?, ?> result) {
		if (result.isValue()) {
			observer.onBatteryStateChanged(String.valueOf(result.getValue()));
		}
	}

	public static class Companion {

		public static void a(BatteryMonitorObserver observer, String state) {
			observer.onBatteryStateChanged(state);
		}
	}
}
