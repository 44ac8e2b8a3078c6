package com.reactlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.prisavan.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import app.jump.SessionUploader;

/**
 * Issue 9 through the launcher: location, permissions, sensors, battery, window, watch
 * notification, settings calls, fake data, prepareFiles and the file modes.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleCallsTest {

	private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private final Context app = RuntimeEnvironment.getApplication();
	private Launcher launcher;

	@Before
	public void startApp() throws Exception {
		launcher = new Launcher(new PrintStream(output, true));
		launcher.run("server");
		launcher.run("call getUnsaveDataReact");
	}

	@After
	public void stopApp() throws Exception {
		launcher.run("call stop");
		launcher.server.stop();
	}

	private String play(String... lines) throws Exception {
		output.reset();
		for (String line : lines) {
			launcher.run(line);
		}
		return output.toString();
	}

	/** Plays the call, then waits up to 5 s for its reply from another thread. */
	private String awaitReply(String call) throws Exception {
		play(call);
		for (int i = 0; i < 50 && !output.toString().contains("reply "); i++) {
			launcher.run("wait 100");
		}
		return output.toString();
	}

	@Test
	public void retrieveLocationAnswersAFixAndKeepsItFor15Minutes() throws Exception {
		assertEquals("reply retrieveLocation {\"success\":false}\n", play("call retrieveLocation"));
		assertTrue(play("grant " + FINE, "gps 51.8 4.6", "call retrieveLocation")
				.contains("reply retrieveLocation {\"success\":true,\"latitude\":51.8,\"longitude\":4.6}"));
		assertTrue(play("gps 52.1 4.3", "call retrieveLocation").contains("\"latitude\":51.8,"));
		assertEquals("reply retrieveLocation {\"success\":false}\n", play("provider gps off", "call retrieveLocation"));
	}

	@Test
	public void checkGpsPermSetCountsGrantedPermissions() throws Exception {
		assertTrue(play("call checkGPSPermSet").contains("{\"success\":0,\"gpsenabled\":true}"));
		assertTrue(play("grant " + FINE, "call checkGPSPermSet").contains("{\"success\":1,\"gpsenabled\":true}"));
		assertTrue(play("grant android.permission.ACCESS_BACKGROUND_LOCATION", "provider gps off", "call checkGPSPermSet")
				.contains("{\"success\":2,\"gpsenabled\":false}"));
	}

	@Test
	public void askPermissionAndAlarmPermRequestLocationWithoutAnswering() throws Exception {
		String requested = "permissions requested 1 " + FINE + ",android.permission.ACCESS_COARSE_LOCATION";
		String ask = play("call askPermission");
		assertTrue(ask.contains(requested));
		assertFalse(ask.contains("reply"));
		assertTrue(play("call alarmPerm").contains(requested));
		assertFalse(play("grant " + FINE + " android.permission.ACCESS_COARSE_LOCATION", "call askPermission").contains("permissions requested"));
	}

	@Test
	public void hasSensorsNeedsAccelerometerAndGyroscope() throws Exception {
		assertTrue(play("call hasSensors").contains("reply hasSensors {\"success\":true, \"range\":"));
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).removeSensor(sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
		assertTrue(play("call hasSensors").contains("reply hasSensors {\"success\":false,\"gyro\":false,\"accel\":true}"));
	}

	@Test
	public void batteryWhiteListAsksOnlyWhenNotExempt() throws Exception {
		assertTrue(play("call checkBatteryWhiteList").contains("{\"success\":false}"));
		assertTrue(play("call batteryWhiteList").contains("activity android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS package:com.prisavan"));
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations("com.prisavan", true);
		assertTrue(play("call checkBatteryWhiteList").contains("{\"success\":true}"));
		assertFalse(play("call batteryWhiteList").contains("activity"));
	}

	@Test
	public void navigationBarHidesAndShows() throws Exception {
		assertTrue(play("call hideNavigationBar").contains("window flags 0x1006"));
		assertTrue(play("call showNavigation").contains("window flags 0x100"));
	}

	@Test
	public void watchPostsTheTestNotification() throws Exception {
		assertTrue(play("call watch 1").contains("notification Surfr. jumps 2 (watch) title null text null with picture"));
		assertTrue(play("call watch 2").contains("notification Surfr. jumps 2 (watch) title 12.1 meter text 12.1\n"));
	}

	@Test
	public void settingsCallsReachTheSession() throws Exception {
		play("call setIOSAccesstoken \"tok9\" true false", "call putInCompMode \"Eva\"", "call putInCompMode \"\"", "call confirmJump 3");
		assertEquals("tok9", SessionUploader.accessToken);
		assertTrue(HeightAlgoModule.compMode);
		assertEquals("Eva", HeightAlgoModule.name);
		play("call bindService", "call start {} \"0\" \"tok9\" 0 false 0 0 -1 0 false 1.5 false");
		assertTrue(((HeightAlgoModule) HeightAlgoModule.reactContext.getNativeModule("HeightAlgoModule")).mService.recorder.debug);
	}

	@Test
	public void fakeJumpIsStoredAndSentToJs() throws Exception {
		play("call bindService", "call start {} \"0\" \"tok\" 0 false 0 0 -1 0 false 1.5 false");
		assertTrue(play("call fakeJump", "wait 300").contains("event jump {airtime="));
		assertTrue(play("call getUnsaveDataReact").contains("\"jumps\":[{"));
	}

	@Test
	public void prepareFilesFetchesFilesFromTheBackend() throws Exception {
		launcher.server.files.put("gps", "1;2;3\n");
		assertTrue(awaitReply("call prepareFiles {\"unsaved_gps\":\"/files/gps\"}").contains("reply prepareFiles {\"success\":true}"));
		File file = new File(app.getExternalFilesDir(null), "prisavan/unsaved_gps");
		assertEquals("1;2;3\n", new String(Files.readAllBytes(file.toPath())));
		assertTrue(awaitReply("call prepareFiles {\"x\":\"/files/missing\"}").contains("reply prepareFiles {\"success\":false}"));
	}

	@Test
	public void fileModesStartTheServiceAndReportTheirMode() throws Exception {
		assertTrue(play("call bindService", "call startWriteFile {} \"1\" \"tok\"", "call bindService")
				.contains("reply bindService {\"recording\":true, \"mode\":2,"));
		assertTrue(play("call stop", "call startReadFile {} \"1\" \"tok\"", "call bindService")
				.contains("reply bindService {\"recording\":true, \"mode\":1,"));
		assertTrue(play("call stop", "call startReplaySession \"{\\\"a\\\":1}\" \"1\" \"tok\" false true", "call bindService")
				.contains("reply bindService {\"recording\":true, \"mode\":1,"));
	}
}
