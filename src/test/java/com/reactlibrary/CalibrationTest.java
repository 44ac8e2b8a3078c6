/*
 * Drives the module's calibration methods through Launcher scripts, feeding synthetic
 * accelerometer and gyroscope samples. Replies and events are read back from the printed output.
 * Each test starts a new Launcher and ends by stopping all calibrations. The cases are a good run,
 * samples sent too fast, a lagging gyroscope, the seven-pose accelerometer calibration that start
 * applies, and the removal of listeners and threads.
 */
package com.reactlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;

import com.prisavan.Launcher;
import com.prisavan.MainApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {

	private Launcher launcher;

	@Before
	public void startApp() throws Exception {
		launcher = new Launcher();
	}

	@After
	public void stopCalibrations() throws Exception {
		// The module keeps its calibrations in static fields; this drops them for the next test.
		launcher.run("call stopAllCalibrationProcesses");
	}

	private List<String> replies(String method) {
		// Collects, in order, the text after "reply method " on every matching line. The trailing
		// space in the prefix keeps calibrate from matching calibrateAccelero.
		List<String> replies = new ArrayList<>();
		for (String line : launcher.printed().split("\n")) {
			if (line.startsWith("reply " + method + " ")) {
				replies.add(line.substring(("reply " + method + " ").length()));
			}
		}
		return replies;
	}

	/** The calibration threads still running, after a moment to end (the service's own aside). */
	private long calibrationThreadsRunning() throws Exception {
		launcher.run("wait 300");
		// Counts live CalibrationThread instances in the whole JVM, leaving out BackgroundTask
		// threads.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread instanceof CalibrationThread && !(thread instanceof BackgroundTask)).count();
	}

	/**
	 * Feeds accelerometer and gyroscope pairs, paced at about 110 per second unless fast. Every
	 * other accelerometer sample gets a trailing digit, a tiny jitter on z.
	 */
	private void feed(int pairs, String accel, boolean fast) throws Exception {
		long begin = System.currentTimeMillis();
		for (int n = 0; n < pairs; ) {
			// In paced mode, due is the number of pairs that should have been sent by now at one
			// per 9 ms, about 111 a second; after 45 ms it is 45 / 9 + 1 = 6. Fast mode sets due
			// to the total and sends everything in one burst with no waits.
			long due = fast ? pairs : (System.currentTimeMillis() - begin) / 9 + 1;
			for (; n < due && n < pairs; n++) {
				// Odd samples append "1" to the last number, so "9.800" becomes "9.8001". z
				// therefore needs enough digits for the added jitter to stay small.
				launcher.run("sensor accel " + accel + (n % 2 == 0 ? "" : "1"));
				launcher.run("sensor gyro 0.001 -0.002 0.0005");
			}
			if (!fast) {
				// Each short wait moves the clocks between bursts and lets the calibration threads
				// consume the samples.
				launcher.run("wait 5");
			}
		}
	}

	@Test
	public void phoneLaidFlatHearsProgressAndAnswersOnceWithTheResult() throws Exception {
		// The 20 ms wait after the call lets the calibration register its listeners before samples
		// arrive.
		launcher.run("call calibrate");
		launcher.run("wait 20");
		// The first 100 pairs put gravity on y, a tilted pose; the next 2300 put it on z, so the
		// phone lies flat.
		feed(100, "0.1 9.8 0.3", true);
		feed(2300, "0.01 -0.02 9.800", false);

		String printed = launcher.printed();
		int reply = printed.indexOf("reply calibrate ");
		// Splitting with limit -1 and subtracting one counts occurrences: exactly two
		// wrong-position errors must come before the reply.
		assertEquals(2, printed.substring(0, reply).split("event calibration \\{error=Phone is in wrong position", -1).length - 1);
		assertTrue(printed.substring(0, reply).contains("event calibration {progress1="));
		List<String> replies = replies("calibrate");
		assertEquals(1, replies.size());
		JSONObject result = new JSONObject(replies.get(0));
		assertTrue(result.toString(), result.getBoolean("result"));
		assertTrue(result.getBoolean("gyro") && result.getBoolean("accelero"));
		// The averages must match the constant gyroscope values fed, and gravity must average near
		// 9.8 despite the jitter on z.
		assertEquals(0.0005, result.getDouble("gyrozavg"), 0.00005);
		assertEquals(-0.002, result.getDouble("gyroyavg"), 0.0002);
		assertEquals(9.8, result.getDouble("gravzavg"), 0.01);
		assertEquals(0, calibrationThreadsRunning());
	}

	@Test
	public void samplesFasterThan135PerSecondFailTheFrequencyCheck() throws Exception {
		launcher.run("call calibrate");
		launcher.run("wait 20");
		// No wait separates the samples, so the measured rate exceeds the limit named by the test.
		for (int n = 0; n < 2000; n++) {
			// x alternates 0 and 0.12 (deviation 0.06): the 95% margin of the window's mean stays
			// under 0.1, so the window is not restarted
			launcher.run("sensor accel " + (n % 2 == 0 ? "0" : "0.12") + " -0.02 9.8");
			launcher.run("sensor gyro 0.001 -0.002 0.0005");
		}

		// Only the first reply is read; it must report failure with a message that starts with the
		// accelerometer frequency text.
		JSONObject result = new JSONObject(replies("calibrate").get(0));
		assertEquals(false, result.getBoolean("result"));
		assertTrue(result.getString("message").startsWith("Accelerometer frequency issue"));
	}

	/** A gyroscope that lags the accelerometer: its baseline comes late, or not at all. */
	@Test
	public void slowGyroscopeStillGetsAnAnswer() throws Exception {
		// 2000 accelerometer samples and 667 gyro samples: no baseline (1000th gyro sample)
		launcher.run("call calibrate");
		launcher.run("wait 20");
		// A gyro sample follows every third accelerometer sample: n = 0, 3, …, 1998 gives 667 of
		// them.
		for (int n = 0; n < 2000; n++) {
			launcher.run("sensor accel 0.01 -0.02 9.8");
			if (n % 3 == 0) {
				launcher.run("sensor gyro 0.001 -0.002 0.0005");
			}
		}
		// the baseline 95 accelerometer samples before the window is full
		launcher.run("call calibrate");
		launcher.run("wait 20");
		for (int n = 0; n < 2000; n++) {
			launcher.run("sensor accel 0.01 -0.02 9.8");
			// Odd n send one gyro sample and even n send none, except n = 1899, which sends 51.
			// The 949 odd values before it bring the 1000th gyro sample into that burst, on the
			// 1900th accelerometer sample.
			for (int gyro = n == 1899 ? 51 : n % 2; gyro > 0; gyro--) {
				launcher.run("sensor gyro 0.001 -0.002 0.0005");
			}
		}

		List<String> replies = replies("calibrate");
		// Each of the two runs must still reply exactly once, failing with a frequency message.
		assertEquals(2, replies.size());
		for (String reply : replies) {
			JSONObject result = new JSONObject(reply);
			assertEquals(false, result.getBoolean("result"));
			assertTrue(result.getString("message").contains("frequency issue"));
		}
	}

	@Test
	public void sevenOrientationsGiveTheCalibrationThatStartApplies() throws Exception {
		double g = 9.80665;
		// Seven poses: flat twice, then each axis along gravity and against it.
		double[][] poses = {{0, 0, g}, {0, 0, g}, {g, 0, 0}, {-g, 0, 0}, {0, g, 0}, {0, -g, 0}, {0, 0, -g}};
		// Fourteen calls alternate: odd steps feed 300 samples of pose (step - 1) / 2 and even
		// steps feed nothing. So step 1 uses poses[0] and step 13 uses poses[6].
		for (int step = 1; step <= 14; step++) {
			launcher.run("call calibrateAccelero");
			launcher.run("wait 20");
			if (step % 2 == 1) {
				double[] pose = poses[(step - 1) / 2];
				for (int n = 0; n < 300; n++) {
					// gains 1.01, 0.99, 1.02 and offsets 0.1, -0.05, 0.2
					launcher.run(String.format(Locale.ROOT, "sensor accel %.5f %.5f %.5f",
							pose[0] * 1.01 + 0.1, pose[1] * 0.99 - 0.05, pose[2] * 1.02 + 0.2));
				}
			}
		}
		List<String> replies = replies("calibrateAccelero");
		assertEquals(14, replies.size());
		// The seventh reply reports step 7, and the last reply holds the final report with the
		// recovered gains and offsets.
		assertEquals(7, new JSONObject(replies.get(6)).getInt("step"));
		JSONObject report = new JSONObject(replies.get(13));
		assertEquals(14, report.getInt("step"));
		assertEquals(1.01, report.getDouble("KEY_PREF_CALIBRATION_GAIN_0"), 0.001);
		assertEquals(0.99, report.getDouble("KEY_PREF_CALIBRATION_GAIN_1"), 0.001);
		assertEquals(0.2, report.getDouble("KEY_PREF_CALIBRATION_OFFSET_2"), 0.001);

		launcher.run("call bindService");
		// The report goes in as one quoted JSON string, followed by the other start arguments as
		// script values that convert fits to the method's parameter types.
		launcher.run("call start " + JSONObject.quote(report.toString()) + " \"0\" \"token\" 0 false 0 0 -1 0 false 1.5 false");
		HeightAlgoModule module = (HeightAlgoModule) ((MainApplication) RuntimeEnvironment.getApplication())
				.getReactNativeHost().getReactInstanceManager().getCurrentReactContext().getNativeModule("HeightAlgoModule");
		// The service's recorder must hold the values from the report, such as gain 2 of 1.02 and
		// offset 1 of -0.05, as fed.
		float[] gains = module.mService.recorder.calibrationGains;
		assertEquals(1.02, gains[2], 0.001);
		assertEquals(-0.05, module.mService.recorder.calibrationOffsets[1], 0.001);
		launcher.run("call stop");
	}

	@Test
	public void stopAllCalibrationProcessesLeavesNoSensorListener() throws Exception {
		launcher.run("call calibrate");
		launcher.run("call calibrateAccelero");
		launcher.run("wait 20");
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// After the 20 ms wait both calibrations have registered listeners. Stopping them must
		// remove every listener and end their threads.
		assertEquals(false, shadowOf(sensors).getListeners().isEmpty());

		launcher.run("call stopAllCalibrationProcesses");
		assertEquals(0, shadowOf(sensors).getListeners().size());
		assertEquals(0, calibrationThreadsRunning());
	}
}
