/*
 * Drives the GPS path two ways: scripted launcher lines played against the app and a local server,
 * and direct calls to GpsListener.onLocationChanged on a recorder built in a temporary directory.
 * The fix helper keeps a moving position and clock in instance fields. Each call emits a line at
 * the current point and then advances lat, lon and time, so the order of calls defines the track.
 * Assertions read the printed events, the getUnsaveDataReact reply, the server's live posts,
 * SpeedTracker fields and the unsaved_gps file.
 */
package com.reactlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.prisavan.Launcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.jump.JumpFileIo;
import app.jump.OrientationFusion;
import app.jump.SessionUploader;
import app.jump.SpeedTracker;

/**
 * GPS fixes through GpsListener into SpeedTracker ("speed" events, unsaved_gps, totals).
 */
@RunWith(RobolectricTestRunner.class)
public class GpsTrackTest {

	/**
	 * Used unchanged for both sessions of the first test, so the second session starts with the
	 * same settings as the first.
	 */
	private static final String START = "call start {} \"0\" \"tok\" 1 false 1 1 0 0 false 1.5 false";
	/** Metres per degree of latitude on the app's 6371 km sphere. */
	private static final double M_PER_DEG = 6371000 * Math.PI / 180;

	/**
	 * Starts ten minutes back so that every fix of a test, one second apart, stays earlier than
	 * the current time.
	 */
	private long time = System.currentTimeMillis() - 600000;
	/**
	 * Position and time are shared across both sessions of the first test, so the second session
	 * continues from where the first stopped.
	 */
	private double lat = 52.0;
	private double lon = 4.0;

	/** One fix a second; the fix is then moved metres along the heading (degrees). */
	private String fix(double metres, double heading, double accuracy) {
		// The line carries the point before the move, so the first fix sits at the start position
		// and each later line is metres away from the one before it.
		String line = "gps " + lat + " " + lon + " " + metres + " " + accuracy + " 0 " + heading + " " + time;
		// Flat-earth step: the northward part, metres·cos(heading), converted to degrees of
		// latitude.
		lat += metres * Math.cos(Math.toRadians(heading)) / M_PER_DEG;
		// The eastward part is divided by the shorter longitude degree, cos(lat), using the
		// latitude already moved; at 52° and heading 90, 10 m is 10 / (111195 · 0.616) ≈ 1.46e-4
		// degrees.
		lon += metres * Math.sin(Math.toRadians(heading)) / (M_PER_DEG * Math.cos(Math.toRadians(lat)));
		time += 1000;
		return line;
	}

	/** Plays each line followed by "wait 10": the location manager delivers a fix only 10 ms after the previous one. */
	private static String play(Launcher launcher, List<String> lines) throws Exception {
		// Every scripted line is followed by its own pause, so the script is twice as long as the
		// input.
		List<String> script = new java.util.ArrayList<>();
		for (String line : lines) {
			script.add(line);
			script.add("wait 10");
		}
		return launcher.play(script.toArray(new String[0]));
	}

	private static JSONObject reply(String text, String method) throws Exception {
		// Takes the first reply of that method; '.' stops at the line end, so only that reply's
		// JSON is parsed, and a missing reply fails the test.
		Matcher m = Pattern.compile("reply " + method + " (.*)").matcher(text);
		assertTrue(m.find());
		return new JSONObject(m.group(1));
	}

	@Test
	public void trackGivesSpeedsPointsAndTotalsAndRestartContinuesNumbers() throws Exception {
		// maxSpeed and lastUploadTime are static and survive from other tests, so both are reset
		// before the launcher starts.
		JumpFileIo.maxSpeed = 0;
		// a post that failed in an earlier test would hold back this session's first one
		SessionUploader.lastUploadTime = 0;
		Launcher launcher = new Launcher();
		// The server is started and the service bound before start, because start fails without a
		// bind.
		List<String> lines = new java.util.ArrayList<>(List.of("server", "call bindService", START));
		// a run north at 10 m/s, a turn through east, the run back south, and a stop
		for (int i = 0; i < 31; i++) {
			// Trace: fixes 0–9 head north, fixes 10–14 turn through 30°, 60°, …, 150°, and fixes
			// 15–30 head south; the step is 10 m for i < 24 and 0 afterwards, giving 24 moves and
			// then 7 fixes in place.
			lines.add(fix(i < 24 ? 10 : 0, i < 10 ? 0 : i < 15 ? (i - 9) * 30 : 180, 5));
		}
		// Lets queued events and the live post reach the output before the unsaved data is read.
		lines.add("wait 300");
		lines.add("call getUnsaveDataReact");
		String text = play(launcher, lines);

		// The pattern also accepts exponents, such as 1.2E-4, which appear once the speed has
		// decayed.
		Matcher speeds = Pattern.compile("event speed \\{speed=([0-9.E-]+),").matcher(text);
		List<Double> speed = new java.util.ArrayList<>();
		while (speeds.find()) {
			speed.add(Double.parseDouble(speeds.group(1)));
		}
		// One speed event per fix, including the first one.
		assertEquals(31, speed.size());
		// smoothed with 0.8 old / 0.2 new from 0: 10 * (1 - 0.8^24) at the end of the run
		double top = 10 * (1 - Math.pow(0.8, 24));
		// Index 24 is the first fix in place, after 24 smoothing steps of 10 m: 10·(1−0.8^24) ≈
		// 9.95 m/s; six zero steps later it is ≈ 9.95·0.262 ≈ 2.61 m/s.
		assertEquals(top, speed.get(24), 0.01);
		assertEquals(top * Math.pow(0.8, 6), speed.get(30), 0.01);
		// the stop ends the run (smoothed speed under 3 m/s): one tack of 24 fixes
		Matcher tack = Pattern.compile("event tacks \\{body=(.*)\\}").matcher(text);
		assertTrue(tack.find());
		// The tack's maximum is the peak smoothed speed itself, not the raw 10 m/s.
		assertEquals(speed.get(24), new JSONArray(tack.group(1)).getJSONObject(0).getDouble("maxspeedms"), 1e-9);

		JSONObject data = reply(text, "getUnsaveDataReact");
		JSONArray gps = data.getJSONArray("gps");
		// the first three fixes are at rest (smoothed speed not yet above 4 m/s)
		assertEquals(28, gps.length());
		// Smoothed speeds run 0, 2, 3.6, 4.88, …, so fix 3 is the first point stored, and
		// numbering starts at 1 there.
		assertEquals(1, gps.getJSONObject(0).getInt("nr"));
		assertEquals(28, gps.getJSONObject(27).getInt("nr"));
		// The accuracy passed to fix() is stored unchanged.
		assertEquals(5.0, gps.getJSONObject(27).getDouble("accuracy"), 0);
		assertEquals(speed.get(24), data.getDouble("maxspeed"), 1e-9);
		assertEquals(220, data.getDouble("totaldistancekitesurfing"), 0.5);
		// the live track post of the first fix
		assertEquals(0, launcher.server.live.get(launcher.server.live.size() - 1).getJSONArray("gps").getJSONObject(0).getInt("nr"));

		// a new session of the same day continues the point numbers of unsaved_gps
		lines.clear();
		// The launcher and its unsaved files are kept, so the restarted session sees the 28 points
		// already stored.
		lines.add("call stop");
		lines.add("call bindService");
		lines.add(START);
		// Six more 10 m steps south from the last position.
		for (int i = 0; i < 6; i++) {
			lines.add(fix(10, 180, 5));
		}
		lines.add("call getUnsaveDataReact");
		gps = reply(play(launcher, lines), "getUnsaveDataReact").getJSONArray("gps");
		// Smoothing starts again from 0, so as before the first three fixes stay at or below 4
		// m/s; six fixes add three points, numbered 29 to 31.
		assertEquals(31, gps.length());
		assertEquals(29, gps.getJSONObject(28).getInt("nr"));
		assertEquals(31, gps.getJSONObject(30).getInt("nr"));
		// The launcher's server is stopped last, after the session.
		launcher.run("call stop");
		launcher.server.stop();
	}

	private static Location location(double lat, double lon, float accuracy, long time) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(accuracy);
		// The reported speed is always 10 m/s, whatever the distance between fixes; the rejection
		// test relies on this.
		location.setSpeed(10);
		location.setTime(time);
		return location;
	}

	/** A Recovery recorder (no live posts) storing in dir, fed straight through its GpsListener. */
	private static GpsListener listener(File dir) {
		// Static, so it must be set before the recorder is built; unsaved_gps then lands in dir.
		OrientationFusion.storagePath = dir.getPath();
		OrientationFusion recorder = new OrientationFusion();
		recorder.mode = OrientationFusion.Mode.Recovery;
		// Wired by hand, because no start call builds the tracker on this path.
		recorder.speedTracker = new SpeedTracker(recorder);
		return new GpsListener(recorder);
	}

	@Test
	public void aShortRunKeepsTheThreeLatestTacks() throws Exception {
		GpsListener listener = listener(Files.createTempDirectory("gps").toFile());
		// 10 m expressed in degrees of latitude.
		double step = 10 / M_PER_DEG;
		int at = 0;
		long second = 0;
		// three runs of 15 fixes at 10 m/s, then one of 3; each ends when the smoothed speed falls under 3 m/s
		for (int moving : new int[] {15, 15, 15, 3}) {
			// `at` grows only during the moving fixes, and `second` runs on across runs. From a
			// 15-fix peak of 10·(1−0.8^15) ≈ 9.65 m/s, the sixth fix in place gives 9.65·0.8^6 ≈
			// 2.53 m/s, under 3, so eight fixes in place end each run.
			for (int i = 0; i < moving + 8; i++) {
				at += i < moving ? 1 : 0;
				listener.onLocationChanged(location(52 + at * step, 4, 5, 1000 * second++));
			}
		}
		// Four runs end, but the tracker holds only three speed events.
		assertEquals(3, listener.recorder.speedTracker.speedEvents.size());
	}

	@Test
	public void poorAccuracyAndRejectedFixes() throws Exception {
		File dir = Files.createTempDirectory("gps").toFile();
		GpsListener listener = listener(dir);
		SpeedTracker tracker = listener.recorder.speedTracker;
		double step = 10 / M_PER_DEG;
		// Eight fixes 10 m apart, one second apart, at 5 m accuracy, to build up a smoothed speed
		// and a distance.
		for (int i = 0; i < 8; i++) {
			listener.onLocationChanged(location(52 + i * step, 4, 5, 1000 * i));
		}
		double speed = tracker.previousPoint.smoothedSpeed;
		double distance = tracker.totalDistance;
		// poor accuracy (over 10 m): 10 m/s still counts, being under 13.88 m/s
		listener.onLocationChanged(location(52 + 8 * step, 4, 25, 8000));
		assertTrue(tracker.previousPoint.valid);
		// Trace: the new smoothed speed is 0.8 times the old one plus 0.2 times 10.
		assertEquals(0.8 * speed + 0.2 * 10, tracker.previousPoint.smoothedSpeed, 0.01);
		speed = tracker.previousPoint.smoothedSpeed;
		// poor accuracy at 20 m/s: the speed is not taken, the smoothed speed stays, the 20 m count
		listener.onLocationChanged(location(52 + 10 * step, 4, 25, 9000));
		// Position 10 is 20 m from position 8 in one second: the point is marked invalid, but its
		// distance is still added.
		assertFalse(tracker.previousPoint.valid);
		assertEquals(speed, tracker.previousPoint.smoothedSpeed, 1e-9);
		// 10 m from the previous fix plus the 20 m from this one.
		assertEquals(distance + 30, tracker.totalDistance, 0.01);
		// a jump of 100 m in one second is rejected: no distance
		listener.onLocationChanged(location(52 + 20 * step, 4, 5, 10000));
		// The 100 m jump in one second leaves the previous point with accuracy −1 and adds no
		// distance.
		assertEquals(-1, tracker.previousPoint.accuracy, 0);
		assertEquals(distance + 30, tracker.totalDistance, 0.01);
		List<String> lines = Files.readAllLines(new File(dir, "unsaved_gps").toPath());
		assertEquals("5.0", lines.get(lines.size() - 1).split(";")[5]);
		assertEquals("0.0", lines.get(lines.size() - 1).split(";")[6]);
	}
}
