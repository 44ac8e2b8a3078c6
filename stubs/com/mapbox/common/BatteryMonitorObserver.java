// Stand-in for Mapbox Common's BatteryMonitorObserver: told the battery state.
package com.mapbox.common;

public interface BatteryMonitorObserver {
	void onBatteryStateChanged(String state);
}
