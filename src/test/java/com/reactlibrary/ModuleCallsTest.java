/*
 * Exercises single module calls through the launcher against Robolectric shadows, with a fresh
 * launcher and local server per test and a stop in teardown. Between calls the tests change the
 * shadowed platform: they grant permissions, turn the provider off, remove a sensor or set the
 * battery exemption. They then check the printed reply or the side-effect line the launcher
 * records, such as a permission request, a started activity, window flags or a notification. Calls
 * that answer from another thread go through awaitReply.
 */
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

import java.io.File;
import java.nio.file.Files;

import app.jump.SessionUploader;

/**
 * Module calls through the launcher: location, permissions, sensors, battery, window, watch
 * notification, settings calls, fake data, prepareFiles and the file modes.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleCallsTest {

	private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
	/**
	 * The Robolectric application, used to reach the shadowed system services.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private Launcher launcher;

	@Before
	public void startApp() throws Exception {
		launcher = new Launcher();
		launcher.run("server");
		launcher.run("call getUnsaveDataReact");
	}

	@After
	public void stopApp() throws Exception {
		launcher.run("call stop");
		launcher.server.stop();
	}

	/** Plays the call, then waits up to 5 s for its reply from another thread. */
	private String awaitReply(String call) throws Exception {
		launcher.play(call);
		// Polls in steps of 100 ms, at most 50 of them (5 s), and stops as soon as any reply has
		// been printed.
		for (int i = 0; i < 50 && !launcher.printed().contains("reply "); i++) {
			launcher.run("wait 100");
		}
		return launcher.printed();
	}

	@Test
	public void retrieveLocationAnswersAFixAndKeepsItFor15Minutes() throws Exception {
		// Without the location permission there is no fix.
		assertEquals("reply retrieveLocation {\"success\":false}\n", launcher.play("call retrieveLocation"));
		assertTrue(launcher.play("grant " + FINE, "gps 51.8 4.6", "call retrieveLocation")
				.contains("reply retrieveLocation {\"success\":true,\"latitude\":51.8,\"longitude\":4.6}"));
		// A second fix soon after is ignored: the first fix, 51.8, is still returned.
		assertTrue(launcher.play("gps 52.1 4.3", "call retrieveLocation").contains("\"latitude\":51.8,"));
		// With the provider off the answer is false, even though a fix is held.
		assertEquals("reply retrieveLocation {\"success\":false}\n", launcher.play("provider gps off", "call retrieveLocation"));
	}

	@Test
	public void checkGpsPermSetCountsGrantedPermissions() throws Exception {
		// success counts the granted location permissions (0, 1, then 2), and gpsenabled follows
		// the provider.
		assertTrue(launcher.play("call checkGPSPermSet").contains("{\"success\":0,\"gpsenabled\":true}"));
		assertTrue(launcher.play("grant " + FINE, "call checkGPSPermSet").contains("{\"success\":1,\"gpsenabled\":true}"));
		assertTrue(launcher.play("grant android.permission.ACCESS_BACKGROUND_LOCATION", "provider gps off", "call checkGPSPermSet")
				.contains("{\"success\":2,\"gpsenabled\":false}"));
	}

	@Test
	public void askPermissionAndAlarmPermRequestLocationWithoutAnswering() throws Exception {
		// Request code 1, asking for the fine and coarse permissions together.
		String requested = "permissions requested 1 " + FINE + ",android.permission.ACCESS_COARSE_LOCATION";
		String ask = launcher.play("call askPermission");
		assertTrue(ask.contains(requested));
		// askPermission prints the request but sends no reply.
		assertFalse(ask.contains("reply"));
		assertTrue(launcher.play("call alarmPerm").contains(requested));
		// Once both permissions are granted, no request is made.
		assertFalse(launcher.play("grant " + FINE + " android.permission.ACCESS_COARSE_LOCATION", "call askPermission").contains("permissions requested"));
	}

	@Test
	public void hasSensorsNeedsAccelerometerAndGyroscope() throws Exception {
		assertTrue(launcher.play("call hasSensors").contains("reply hasSensors {\"success\":true, \"range\":"));
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).removeSensor(sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
		// With the gyroscope removed, the reply names each sensor instead of giving the range.
		assertTrue(launcher.play("call hasSensors").contains("reply hasSensors {\"success\":false,\"gyro\":false,\"accel\":true}"));
	}

	@Test
	public void batteryWhiteListAsksOnlyWhenNotExempt() throws Exception {
		// Not exempt yet, so the check is false and batteryWhiteList opens the exemption request
		// for the app's package.
		assertTrue(launcher.play("call checkBatteryWhiteList").contains("{\"success\":false}"));
		assertTrue(launcher.play("call batteryWhiteList").contains("activity android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS package:com.prisavan"));
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations("com.prisavan", true);
		assertTrue(launcher.play("call checkBatteryWhiteList").contains("{\"success\":true}"));
		// Once the exemption is granted, no activity is started.
		assertFalse(launcher.play("call batteryWhiteList").contains("activity"));
	}

	@Test
	public void navigationBarHidesAndShows() throws Exception {
		assertTrue(launcher.play("call hideNavigationBar").contains("window flags 0x1006"));
		assertTrue(launcher.play("call showNavigation").contains("window flags 0x100"));
	}

	@Test
	public void watchPostsTheTestNotification() throws Exception {
		assertTrue(launcher.play("call watch 1").contains("notification Surfr. jumps 2 (watch) title null text null with picture"));
		// Mode 1 posts the picture notification with null title and text; mode 2 posts a text
		// notification carrying the height.
		assertTrue(launcher.play("call watch 2").contains("notification Surfr. jumps 2 (watch) title 12.1 meter text 12.1\n"));
	}

	@Test
	public void settingsCallsReachTheSession() throws Exception {
		// Calls made before any session exists. The empty name afterwards leaves both competition
		// mode and the earlier name in place.
		launcher.play("call setIOSAccesstoken \"tok9\" true false", "call putInCompMode \"Eva\"", "call putInCompMode \"\"", "call confirmJump 3");
		assertEquals("tok9", SessionUploader.accessToken);
		assertTrue(HeightAlgoModule.compMode);
		assertEquals("Eva", HeightAlgoModule.name);
		launcher.play("call bindService", "call start {} \"0\" \"tok9\" 0 false 0 0 -1 0 false 1.5 false");
		// Settings from before bindService carry into the session started afterwards: its recorder
		// has debug set.
		assertTrue(((HeightAlgoModule) HeightAlgoModule.reactContext.getNativeModule("HeightAlgoModule")).mService.recorder.debug);
	}

	@Test
	public void fakeJumpIsStoredAndSentToJs() throws Exception {
		launcher.play("call bindService", "call start {} \"0\" \"tok\" 0 false 0 0 -1 0 false 1.5 false");
		// The pause lets the queued event reach the output.
		assertTrue(launcher.play("call fakeJump", "wait 300").contains("event jump {airtime="));
		assertTrue(launcher.play("call getUnsaveDataReact").contains("\"jumps\":[{"));
	}

	@Test
	public void prepareFilesFetchesFilesFromTheBackend() throws Exception {
		// The local server answers path /files/gps with this body.
		launcher.server.files.put("gps", "1;2;3\n");
		// Maps a target file name to a server path; the file is written under the external files
		// dir in a subfolder.
		assertTrue(awaitReply("call prepareFiles {\"unsaved_gps\":\"/files/gps\"}").contains("reply prepareFiles {\"success\":true}"));
		File file = new File(app.getExternalFilesDir(null), "prisavan/unsaved_gps");
		assertEquals("1;2;3\n", new String(Files.readAllBytes(file.toPath())));
		// A path the server lacks makes the whole call fail.
		assertTrue(awaitReply("call prepareFiles {\"x\":\"/files/missing\"}").contains("reply prepareFiles {\"success\":false}"));
	}

	@Test
	public void fileModesStartTheServiceAndReportTheirMode() throws Exception {
		// Each mode is stopped before the next starts; a bindService after the start reports mode
		// 2 for writing and mode 1 for reading and replay.
		assertTrue(launcher.play("call bindService", "call startWriteFile {} \"1\" \"tok\"", "call bindService")
				.contains("reply bindService {\"recording\":true, \"mode\":2,"));
		assertTrue(launcher.play("call stop", "call startReadFile {} \"1\" \"tok\"", "call bindService")
				.contains("reply bindService {\"recording\":true, \"mode\":1,"));
		assertTrue(launcher.play("call stop", "call startReplaySession \"{\\\"a\\\":1}\" \"1\" \"tok\" false true", "call bindService")
				.contains("reply bindService {\"recording\":true, \"mode\":1,"));
	}
}
