// Stand-in for React Native's DeviceEventManagerModule: its emitter hands each event to the listener that the start sets.
package com.facebook.react.modules.core;

/**
 * Events sent before the emitter is set are dropped.
 */
public class DeviceEventManagerModule {

	public interface RCTDeviceEventEmitter {
		void emit(String eventName, Object data);
	}

	/** Where events sent to JavaScript go; the start points it at its printer. */
	public static volatile RCTDeviceEventEmitter emitter = (eventName, data) -> { };
}
