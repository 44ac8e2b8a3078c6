/*
 * Receives platform location fixes and converts each into a GpsPoint, whose flags follow from the
 * fix: accuracy above 10 m clears accurate and speed above 40 m/s clears slow. The fix time goes
 * to LocationState.lastFixTime before the point is handed to the speedTracker of the
 * OrientationFusion given at construction.
 */
package com.reactlibrary;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import app.jump.GpsPoint;
import app.jump.LocationState;
import app.jump.OrientationFusion;
import app.jump.SessionUploader;

/**
 * Turns each GPS fix into a GpsPoint and hands it to the session's SpeedTracker. The
 * sample keeps the longitude in heightGps and the latitude in speed; the fix speed in m/s goes in
 * as the raw speed (above 40 it clears lowHeight) and the horizontal accuracy in metres as the
 * accuracy (above 10 it clears lowSpeed).
 */
public class GpsListener implements LocationListener {

	public final OrientationFusion recorder;

	public GpsListener(OrientationFusion recorder) {
		this.recorder = recorder;
	}

	@Override
	public void onLocationChanged(Location location) {
		// A failure is logged and the fix dropped, so it never reaches the location manager.
		try {
			// Location returns floats for speed, accuracy and bearings; they widen to the double
			// fields without change.
			GpsPoint sample = new GpsPoint(location.getLongitude(), location.getLatitude(), location.getSpeed(),
					location.getTime(), location.getAccuracy(), location.getBearing(), location.getBearingAccuracyDegrees());
			// Set before addPoint, so the fix counts as received even if the tracker then throws.
			LocationState.lastFixTime = location.getTime();
			recorder.speedTracker.addPoint(sample);
		} catch (Exception e) {
			SessionUploader.logException("Error while processing location", e);
		}
	}

	/**
	 * Provider and status changes are ignored; only fixes reach the tracker.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
