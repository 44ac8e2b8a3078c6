/*
 * Runs one calibration step per setup: the calibrator's stage names the step and its phase says
 * whether this step samples (1) or only waits (0). countdownThread and callback must be set before
 * the step can finish, since answer stops the thread and takes the callback. The thread's ticks
 * update counting, and sensor events fill the calibrator's windows under its lock; whichever comes
 * first, a full window or the end of a countdown in phase 0, calls answer. answer replies at most
 * once per callback, because it clears the field before invoking it.
 */
package com.reactlibrary;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;

import app.jump.AccelerometerCalibrator;
import app.jump.JsonObject;

/**
 * One step of the seven-orientation accelerometer calibration per call. On odd steps, once the
 * countdown has ended, accelerometer samples fill the calibrator's windows; a full window gives
 * the means of that orientation and answers the callback. Steps without sampling are answered
 * when the countdown ends, step 14 with the calibrator's report.
 */
public class AccelerometerCalibration implements SensorEventListener {

	public final SensorManager sensorManager;
	public final Sensor primarySensor;
	public final Sensor secondarySensor;
	public final AccelerometerCalibrator calibrator = new AccelerometerCalibrator();
	public Callback callback;
	public CalibrationThread countdownThread;
	/** No samples are taken while the countdown runs, so the phone can settle. */
	public volatile boolean counting = false;

	/**
	 * Called once from start with the full countdown and then with each later second, so counting
	 * stays true until the tick for 0. That last tick answers at once only when the step takes no
	 * samples (phase 0); in phase 1 it just opens sampling.
	 */
	public final CalibrationThread.Listener threadListener = new CalibrationThread.Listener() {
		@Override
		public void onCountdown(int secondsLeft) {
			counting = secondsLeft > 0;
			if (secondsLeft == 0 && calibrator.phase == 0) {
				answer();
			}
		}
	};

	public AccelerometerCalibration(ReactApplicationContext context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		primarySensor = GyroCalibration.defaultSensor(sensorManager, Sensor.TYPE_ACCELEROMETER_UNCALIBRATED, Sensor.TYPE_ACCELEROMETER);
		secondarySensor = GyroCalibration.defaultSensor(sensorManager, Sensor.TYPE_GYROSCOPE_UNCALIBRATED, Sensor.TYPE_GYROSCOPE);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Checked before taking the lock: events from any other sensor, the gyroscope included,
		// are dropped, and so is everything while the countdown runs.
		if (counting || event.sensor != primarySensor) {
			return;
		}
		synchronized (calibrator) {
			// Once a window fills, phase drops to 0 below, so events that arrive before
			// unregistration takes effect add nothing.
			if (calibrator.phase != 1) {
				return;
			}
			calibrator.xSamples.add(event.values[0]);
			calibrator.ySamples.add(event.values[1]);
			calibrator.zSamples.add(event.values[2]);
			calibrator.sampleCount++;
			// Only the x window decides; y and z get a sample on every call too, so the three fill
			// together.
			if (calibrator.xSamples.percentFull() < 100) {
				return;
			}
			// Odd steps 1..13 are orientations 0..6.
			int orientation = (calibrator.stage - 1) / 2;
			calibrator.means[0][orientation] = calibrator.xSamples.recentMean();
			calibrator.means[1][orientation] = calibrator.ySamples.recentMean();
			calibrator.means[2][orientation] = calibrator.zSamples.recentMean();
			calibrator.phase = 0;
		}
		// Unregistering and answering happen after the lock is released, so the callback never
		// runs while the calibrator is held.
		sensorManager.unregisterListener(this);
		answer();
	}

	/**
	 * Answers the step's callback once: the report at step 14, else the step reached. The step's
	 * thread ends, and with it the carrying of its events.
	 */
	void answer() {
		String reply;
		synchronized (calibrator) {
			// At step 14 the reply is the calibrator's lastReport as it stands, with no step JSON
			// around it.
			if (calibrator.stage == 14) {
				reply = calibrator.lastReport;
			} else {
				JsonObject json = new JsonObject();
				json.put("step", calibrator.stage);
				reply = json.toString();
			}
		}
		// countdownThread must be set by now; stopping it gives one last pass over the queue, and
		// ticks posted earlier are dropped when they run.
		countdownThread.stopped = true;
		Callback answer = callback;
		// The field is cleared before invoking, so a second call, from both the full window and
		// the final tick, finds null and does nothing; a React Native callback may be invoked only
		// once.
		callback = null;
		if (answer != null) {
			answer.invoke(reply);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
