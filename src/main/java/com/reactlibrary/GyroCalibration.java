/*
 * Handles the single flat-phone step with the same thread pairing as AccelerometerCalibration, and
 * lends it defaultSensor. resultPending of 1 means the calibrator still wants samples and 0 means
 * it has built resultJson; counting and resultPending are both checked under the calibrator's
 * lock. When a sample brings resultPending to 0, the listener is unregistered, the thread stopped
 * and the callback answered, all outside the lock.
 */
package com.reactlibrary;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;

import app.jump.Calibrator;

/**
 * The flat-phone check: once the countdown has ended, accelerometer samples go to the calibrator
 * as type 0 and gyroscope samples as type 1 until it has built its result, which answers the
 * callback once and ends the thread that carries its events.
 */
public class GyroCalibration implements SensorEventListener {

	public final SensorManager sensorManager;
	public final Sensor primarySensor;
	public final Sensor secondarySensor;
	public final Calibrator calibrator = new Calibrator();
	public Callback callback;
	public CalibrationThread countdownThread;
	/** Samples are passed on only while the calibrator runs and no countdown is running. */
	public volatile boolean counting = false;

	public final CalibrationThread.Listener threadListener = new CalibrationThread.Listener() {
		@Override
		public void onCountdown(int secondsLeft) {
			// Unlike the accelerometer steps, the end of the countdown answers nothing; only the
			// calibrator's result does, so a check that never completes never answers.
			counting = secondsLeft > 0;
		}
	};

	public GyroCalibration(ReactApplicationContext context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		primarySensor = defaultSensor(sensorManager, Sensor.TYPE_ACCELEROMETER_UNCALIBRATED, Sensor.TYPE_ACCELEROMETER);
		secondarySensor = defaultSensor(sensorManager, Sensor.TYPE_GYROSCOPE_UNCALIBRATED, Sensor.TYPE_GYROSCOPE);
	}

	/** The uncalibrated sensor, as the recording service uses, else the calibrated one. */
	static Sensor defaultSensor(SensorManager sensorManager, int uncalibrated, int calibrated) {
		Sensor sensor = sensorManager.getDefaultSensor(uncalibrated);
		// Example: a device without an uncalibrated gyroscope gets its calibrated one; the result
		// is null only when both are absent.
		return sensor != null ? sensor : sensorManager.getDefaultSensor(calibrated);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		String result;
		synchronized (calibrator) {
			// Any value but 1, before the calibrator starts or after its result, drops the event.
			if (counting || calibrator.resultPending != 1) {
				return;
			}
			// Every sensor but primarySensor is reported as type 1. The values are cloned because
			// the platform may reuse the event's array for later events.
			calibrator.onSensor(event.sensor == primarySensor ? 0 : 1, event.values.clone());
			if (calibrator.resultPending != 0) {
				return;
			}
			result = calibrator.resultJson;
		}
		sensorManager.unregisterListener(this);
		// countdownThread must be set by now; stopping it lets the thread drain the queue once
		// more and end.
		countdownThread.stopped = true;
		Callback answer = callback;
		// Taken and cleared before invoking, as in AccelerometerCalibration, because a React
		// Native callback may be invoked only once.
		callback = null;
		if (answer != null) {
			answer.invoke(result);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
