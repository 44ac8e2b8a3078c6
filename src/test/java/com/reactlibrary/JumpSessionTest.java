/*
 * Feeds made-up gyro and accelerometer samples, 100 per second, through the launcher into a Board
 * session and checks jump detection from end to end. Setup starts the server, binds and starts;
 * teardown stops. ride builds a profile in pieces: riding chop, a one-second edge load, the pop,
 * free flight and the landing. The no-jump test replays the same seeded noise without the jump.
 * The reported event, the unsaved_jumps line and the getUnsaveDataReact reply are compared with
 * the apex and airtime worked out from these constants.
 */
package com.reactlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisavan.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.jump.OrientationFusion;

/**
 * Jumps through the launcher: a Board session fed at 100 Hz (gyro and accel at each 10 ms) with
 * riding and, optionally, one jump: pop, ballistic flight, landing impact.
 */
@RunWith(RobolectricTestRunner.class)
public class JumpSessionTest {
	/**
	 * Standard gravity in m/s².
	 */
	private static final double G = 9.80665;
	/** Board (mode 0), no file logging, no coaching. */
	private static final String START = "call start {} \"0\" \"tok\" 0 false 7 3 -1 0 false 1.5 false";
	/**
	 * Times in seconds: the pop starts at 20 s and landing at 22.25 s; with the 8 s tail the ride
	 * is (22.25 + 0.3 + 8)·100 = 3055 samples.
	 */
	private static final double T_JUMP = 20, POP = 0.25, FLIGHT = 2.0, LANDING = 0.3, TAIL = 8;
	/** Take-off speed for the flight; the pop lifts the board while it builds up. */
	private static final double V0 = G * FLIGHT / 2;
	/** Apex above the water: rise during the pop plus the ballistic rise, 1.23 m + 4.90 m. */
	private static final double APEX = V0 * POP / 2 + V0 * V0 / (2 * G);
	private Launcher launcher;

	@Before
	public void startApp() throws Exception {
		launcher = new Launcher();
		launcher.run("server");
		launcher.run("call bindService");
		launcher.run(START);
	}

	@After
	public void stopSession() throws Exception {
		launcher.run("call stop");
		launcher.server.stop();
	}

	/**
	 * Rides with the board edged 15° (30° while loading the last second before the pop), pops
	 * flat-side up, flies, turns back and lands with a damped impact chatter.
	 */
	private void ride(boolean jump) throws Exception {
		// Fixed seed, and every sample draws the same six Gaussians in either mode, so the jump
		// and no-jump runs get identical noise.
		Random noise = new Random(1);
		double edge = Math.toRadians(-15), load = Math.toRadians(-30), flat = Math.toRadians(10);
		// Landing time: 20 + 0.25 + 2.0 = 22.25 s.
		double land = T_JUMP + POP + FLIGHT;
		for (int i = 0; i < (land + LANDING + TAIL) * 100; i++) {
			double t = i / 100.0;
			// Default riding: a 0.6 m/s² vertical chop at 1.3 Hz, the board at the edge tilt, and
			// no rotation.
			double az = 0.6 * Math.sin(2 * Math.PI * 1.3 * t), tilt = edge, rate = 0;
			if (jump && t >= T_JUMP - 1 && t < T_JUMP) {
				// Tilt ramps linearly from −15° to −30° over the last second; rate is that ramp's
				// constant slope, so the integrated gyro matches the tilt.
				tilt = edge + (load - edge) * (t - T_JUMP + 1);
				rate = load - edge;
			} else if (jump && t >= T_JUMP && t < T_JUMP + POP) {
				// A constant V0 / POP ≈ 39.2 m/s² reaches V0 ≈ 9.81 m/s at the end of the pop and
				// rises V0·POP/2 ≈ 1.23 m meanwhile.
				az = V0 / POP;
				tilt = load + (flat - load) * (t - T_JUMP) / POP;
				rate = (flat - load) / POP;
			} else if (jump && t >= T_JUMP + POP && t < land) {
				// Free fall: the linear acceleration is −G, so the specific force f is 0 and the
				// accelerometer reads only noise.
				az = -G;
				tilt = flat + (edge - flat) * (t - T_JUMP - POP) / FLIGHT;
				rate = (edge - flat) / FLIGHT;
			} else if (jump && t >= land && t < land + LANDING) {
				// On average V0 / LANDING ≈ 32.7 m/s² upward over 0.3 s, with a 40 m/s², 25 Hz
				// chatter on top.
				az = V0 / LANDING + 40 * Math.sin(2 * Math.PI * 25 * (t - land) + 0.5);
			}
			// sensor frame: specific force (linear + g, world z) turned by the tilt about y
			double f = G + az;
			// Gyro y carries the tilt rate, and every axis gets 0.01 rad/s of noise.
			launcher.run(String.format(Locale.US, "sensor gyro %f %f %f", 0.01 * noise.nextGaussian(),
					rate + 0.01 * noise.nextGaussian(), 0.01 * noise.nextGaussian()));
			// The vertical specific force f seen in a frame turned by the tilt about y: x reads
			// −f·sin(tilt) and z reads f·cos(tilt), with 0.15 m/s² of noise.
			launcher.run(String.format(Locale.US, "sensor accel %f %f %f", -f * Math.sin(tilt) + 0.15 * noise.nextGaussian(),
					0.15 * noise.nextGaussian(), f * Math.cos(tilt) + 0.15 * noise.nextGaussian()));
			// Each pause of 10 ms gives the 100 Hz sample spacing.
			launcher.run("wait 10");
		}
		// Gives detection time to finish after the last sample before events are read.
		launcher.run("wait 2000");
	}

	private List<String> unsavedJumps() throws Exception {
		File file = new File(OrientationFusion.storagePath, "unsaved_jumps");
		// A missing file counts as no stored jumps.
		return file.exists() ? Files.readAllLines(file.toPath()) : List.of();
	}

	@Test
	public void boardJumpGivesOneJumpWithItsHeightAndAirtime() throws Exception {
		ride(true);
		String events = launcher.printed();
		// The lazy groups keep airtime and height from the same event, with airtime printed before
		// height.
		Matcher jump = Pattern.compile("event jump \\{.*?airtime=([0-9.]+).*?height=([0-9.]+)").matcher(events);
		assertTrue(events, jump.find());
		double airtime = Double.parseDouble(jump.group(1));
		double height = Double.parseDouble(jump.group(2));
		assertFalse("a second jump", jump.find());
		// height within 15 % of the apex; airtime between the free flight and pop + flight + landing
		assertEquals(APEX, height, 0.15 * APEX);
		// 1.9 s ≤ airtime ≤ 0.25 + 2.0 + 0.3 = 2.55 s.
		assertTrue("airtime " + airtime, airtime >= FLIGHT - 0.1 && airtime <= POP + FLIGHT + LANDING);
		List<String> lines = unsavedJumps();
		assertEquals(1, lines.size());
		// Field 1 is the height and field 2 the airtime, matching the event within 0.01.
		String[] fields = lines.get(0).split(";");
		assertEquals(height, Double.parseDouble(fields[1]), 0.01);
		assertEquals(airtime, Double.parseDouble(fields[2]), 0.01);
		launcher.play("call getUnsaveDataReact");
		// (?s) lets .* cross lines. The reply's jumps array must hold the first four characters of
		// the stored height.
		assertTrue(launcher.printed(), launcher.printed().matches("(?s).*reply getUnsaveDataReact .*\"jumps\":\\[\\{.*"
				+ Pattern.quote(fields[1].substring(0, 4)) + ".*"));
	}

	@Test
	public void sameRidingWithoutTheJumpGivesNone() throws Exception {
		ride(false);
		// The 1.3 Hz chop and the edge tilt alone must raise no jump.
		assertFalse(launcher.printed().contains("event jump "));
		assertEquals(0, unsavedJumps().size());
	}
}
