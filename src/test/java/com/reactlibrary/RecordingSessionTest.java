/*
 * Covers the recording service's lifecycle through the launcher: a fresh launcher and server per
 * test, bind then start, state read from bindService replies, and stop in teardown even when the
 * test already stopped. service() reaches the EventListenerService held by the native module, so
 * tests can inspect its wake lock, listeners, heartbeat and background task; alarms() wraps the
 * AlarmManager shadow. Checks cover the foreground notification and wake lock, sensor and location
 * registration, the 30 s alarm chain, start arguments copied into static OrientationFusion fields,
 * recovery mode, and release of everything on stop or task removal.
 */
package com.reactlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;

import com.prisavan.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.jump.HeartbeatThread;
import app.jump.HeightCalculator;
import app.jump.OrientationFusion;

/**
 * The recording session through the launcher: bind, start, state, events, stop, recovery, the alarm chain.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingSessionTest {

	/** Board (mode 0), kitespot 7, kite 3, writefiles on, competition mode on. */
	private static final String START = "call start {\"KEY_PREF_CALIBRATION_GAIN_0\":1.02} \"0\" \"tok\" 0 false 7 3 -1 0 true 1.5 true";
	/**
	 * The Robolectric application, used for the shadowed system services and the files dir.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private Launcher launcher;

	@Before
	public void startApp() throws Exception {
		launcher = new Launcher();
		launcher.run("server");
	}

	@After
	public void stopSession() throws Exception {
		launcher.run("call stop");
		launcher.server.stop();
	}

	/**
	 * Stays null when start fails, as startBeforeBindFails checks.
	 */
	private EventListenerService service() {
		return ((HeightAlgoModule) HeightAlgoModule.reactContext.getNativeModule("HeightAlgoModule")).mService;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void bindAnswersIdleState() throws Exception {
		assertTrue(launcher.play("call bindService").contains("reply bindService {\"recording\":false,\"hasInvalidJumps\":false"));
	}

	@Test
	public void stopBeforeStartStillAnswers() throws Exception {
		// stop answers success even with no session running.
		assertTrue(launcher.play("call bindService", "call stop").contains("reply stop {\"success\":true}"));
	}

	@Test
	public void startBeforeBindFails() throws Exception {
		// Without a bind, start answers false and creates no service.
		assertTrue(launcher.play(START).contains("reply start {\"success\":false}"));
		assertNull(service());
	}

	@Test
	public void startRunsInForegroundAndReportsRecording() throws Exception {
		assertTrue(launcher.play("call bindService", START).contains("reply start {\"success\":true}"));
		EventListenerService service = service();
		assertEquals("Wavelog. service", shadowOf(service).getLastForegroundNotification().getChannelId());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// The session's wake lock is held, under its own tag.
		assertTrue(wakeLock.isHeld());
		assertEquals("WAVELOG::LongRunningWakeLock", shadowOf(wakeLock).getTag());
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		assertTrue(shadowOf(sensors).hasListener(service, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
		assertTrue(shadowOf(sensors).hasListener(service, sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE)));
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(location).getLocationUpdateListeners().contains(service.gpsListener));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// One RTC_WAKEUP alarm about 30 s ahead, within 2 s.
		assertEquals(30000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 2000);
		// mode 0 matches the Board argument of START.
		assertTrue(launcher.play("call bindService").contains("reply bindService {\"recording\":true, \"mode\":0,"));
	}

	@Test
	public void sessionSettingsReachTheEngineUnderOneName() throws Exception {
		launcher.play("call bindService", START);
		// Each start argument lands in a static engine field: placement from mode 0, the endpoint
		// from the local server URL, and the key from the token.
		assertEquals(OrientationFusion.Placement.Board, OrientationFusion.placement);
		assertFalse(OrientationFusion.useRaw);
		assertEquals(launcher.server.url(), OrientationFusion.endpoint);
		assertEquals("tok", OrientationFusion.sessionKey);
		// With file writing on, the log file handler is attached to the height logger.
		assertTrue(Arrays.asList(HeightCalculator.logger.getHandlers()).contains(OrientationFusion.logFileHandler));
		assertEquals("Board", OrientationFusion.lastJson.getString("recordingtype"));
		assertEquals(7, OrientationFusion.lastJson.getInt("spotid"));
		assertTrue(service().recorder.logging);
	}

	@Test
	public void queuedEngineEventReachesJs() throws Exception {
		// The pause lets the queued engine event drain to the output.
		assertTrue(launcher.play("call bindService", START, "call fakeSpeed", "wait 300")
				.contains("event speed {speed="));
	}

	@Test
	public void stopEndsEverything() throws Exception {
		launcher.play("call bindService", START);
		EventListenerService service = service();
		// Taken before stop so that they can still be checked after it.
		HeartbeatThread heartbeat = service.recorder.heartbeat;
		BackgroundTask task = service.backgroundTask;
		assertTrue(heartbeat.isAlive());
		assertTrue(launcher.play("call stop").contains("reply stop {\"success\":true}"));
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(shadowOf(service).isForegroundStopped());
		assertFalse(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).hasListener(service));
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(heartbeat.stopRequested);
		// Gives the background task up to a second to end before asserting it has.
		task.join(1000);
		assertFalse(task.isAlive());
		assertTrue(AlarmBroadCastReceiver.stopped);
	}

	@Test
	public void removingTheTaskReleasesTheSession() throws Exception {
		launcher.play("call bindService", START);
		EventListenerService service = service();
		BackgroundTask task = service.backgroundTask;
		// Called directly with a null intent; the short wait lets any posted work run.
		service.onTaskRemoved(null);
		launcher.play("wait 10");
		assertFalse(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).hasListener(service));
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
		assertFalse(service.wakeLock.isHeld());
		assertTrue(service.recorder.heartbeat.stopRequested);
		assertTrue(AlarmBroadCastReceiver.stopped);
		task.join(1000);
		assertFalse(task.isAlive());
	}

	@Test
	public void filesOfAnEarlierDayStillRecord() throws Exception {
		File dir = new File(app.getExternalFilesDir(null), "prisavan");
		dir.mkdirs();
		long yesterday = System.currentTimeMillis() - 86400000L;
		// An unsaved_gps line stamped a day earlier, already present when the session starts.
		Files.write(new File(dir, "unsaved_gps").toPath(), ("1;4.5;52.0;5.0;" + yesterday + ";3.0;12.0;0\n").getBytes());
		// A fix at 10 m/s still yields a speed event, so the old day's file does not block
		// recording.
		assertTrue(launcher.play("call bindService", START, "gps 52.0 4.5 10 5", "wait 100").contains("event speed {"));
	}

	@Test
	public void recoveryReportsItsLiveId() throws Exception {
		// Recovery started with live id 42 runs with no heartbeat and reports mode 9 together with
		// its live id.
		assertTrue(launcher.play("call bindService", "call startRecovery {} \"tok\" 42").contains("reply startRecovery {\"success\":true}"));
		assertEquals(OrientationFusion.Mode.Recovery, service().mode);
		assertNull(service().recorder.heartbeat);
		assertTrue(launcher.play("call bindService").contains("reply bindService {\"recording\":true, \"mode\":9, \"liveid\":42,"));
	}

	@Test
	public void alarmKeepsCpuAwakeAndChainsUntilStopped() throws Exception {
		launcher.play("call bindService", START);
		// Fires the scheduled alarm, then idles the main looper so that the receiver runs.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		// held as soon as the receiver has returned
		shadowOf(Looper.getMainLooper()).idle();
		PowerManager.WakeLock alarmLock = ShadowPowerManager.getLatestWakeLock();
		assertEquals("WAVELOG:AlarmWavelogWakeLock", shadowOf(alarmLock).getTag());
		assertTrue(alarmLock.isHeld());
		// While the alarm's lock is held, no next alarm is scheduled yet.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// After 2.2 s the lock is released and the next alarm is set about 30 s ahead.
		launcher.play("wait 2200");
		assertFalse(alarmLock.isHeld());
		assertEquals(30000, alarms().peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis(), 2000);
		launcher.play("call stop");
		// An alarm fired after stop schedules nothing more.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		launcher.play("wait 2400");
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}
}
