/*
 * Feeds OrientationFusion.handleSensorEvent a gyro reading (type 2) and then an accel reading
 * (type 1) at each 10 ms step, produced by Motion functions. It then checks the static session's
 * gravity, vertical acceleration and orientation, the frames built by the linked HeightCalculator,
 * and the gesture events. The step field is a shared time cursor, so consecutive play calls form
 * one continuous recording. start resets the placement, the fusion, the calculator and the event
 * queue, and settle lets the filter finish starting up before a motion is played.
 */
package app.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Fusion rules on sensor data generated in code at 100 Hz (gyro then accel at each 10 ms step,
 * as OrientationFusion.handleSensorEvent receives them from the service).
 */
@RunWith(RobolectricTestRunner.class)
public class OrientationFusionTest {
	private static final float G = 9.80665f;
	/**
	 * Sensor-time base: 100 s in nanoseconds, which is 100000 ms in frame keys.
	 */
	private static final long T0 = 100_000_000_000L;
	private OrientationFusion fusion;
	private HeightCalculator calculator;
	private int step;

	/** One phase of motion: body rates (rad/s) and specific force (m/s²) at time t (s). */
	interface Motion {
		/**
		 * Returns six values: three body rates for the gyro reading, then three specific-force
		 * values for the accel reading.
		 */
		float[] at(double t);
	}

	private void start(OrientationFusion.Placement placement) {
		OrientationFusion.placement = placement;
		fusion = new OrientationFusion();
		fusion.mode = OrientationFusion.Mode.Normal;
		fusion.reset();
		calculator = new HeightCalculator("", fusion);
		fusion.jumpCalculator = calculator;
		// The queue is static, so it is cleared for the gesture count to cover only this test.
		SessionUploader.eventQueue.clear();
		step = 0;
	}

	private void play(double seconds, Motion motion) {
		// end is fixed from the current step, so a 1 s phase adds 100 steps, and the next phase
		// continues from where this one stopped.
		for (int end = step + (int) Math.round(seconds * 100); step < end; step++) {
			float[] m = motion.at(step / 100.0);
			long ns = T0 + step * 10_000_000L;
			fusion.handleSensorEvent(new SensorReading(2, ns, m[0], m[1], m[2]));
			fusion.handleSensorEvent(new SensorReading(1, ns, m[3], m[4], m[5]));
		}
	}

	/** Still flat until the rates are known (5 s) and the start gain has decayed (600 samples). */
	private void settle() {
		// 12 s, or 1200 still samples, covers both the 5 s rate wait and the 600-sample gain
		// decay.
		play(12, still(0, 0, G));
	}

	private static Motion still(float ax, float ay, float az) {
		// A still motion has zero body rates and a constant specific force.
		return t -> new float[] {0, 0, 0, ax, ay, az};
	}

	private static void assertVector(float x, float y, float z, Vector3 v, float delta) {
		assertEquals(x, v.x, delta);
		assertEquals(y, v.y, delta);
		assertEquals(z, v.z, delta);
	}

	@Before
	public void setUp() {
		start(OrientationFusion.Placement.Chest);
	}

	@Test
	public void flatStillPhoneGivesGravityAlongZAndNoLinearAcceleration() {
		play(8, still(0, 0, G));
		// gravity and vertical belong to the static session, so each test's start() call makes
		// them reflect only that test.
		assertVector(0, 0, G, OrientationFusion.session.gravity, 0.01f);
		assertVector(0, 0, 0, OrientationFusion.session.vertical, 0.01f);
		// Frames start only once both rates were measured over more than 5 s.
		long first = (Long) calculator.frames.firstKey();
		// Samples wait 200 ms in the queue, so the first frame is about 4.8 s after the first sample.
		assertTrue(first > T0 / 1_000_000L + 4800L && first < T0 / 1_000_000L + 5000L);
		FrameState last = (FrameState) calculator.frames.lastEntry().getValue();
		// A flat, still phone gives no vertical motion, so both barometer-style values stay near
		// zero.
		assertEquals(0, last.rawBaro, 0.01f);
		assertEquals(0, last.smoothedBaro, 0.01);
	}

	@Test
	public void tiltedStillPhoneConvergesToItsGravity() {
		// Rolled 30° about x: the filter starts flat and the accel correction turns it.
		float s = (float) Math.sin(Math.PI / 6) * G;
		// Gravity in a frame rolled 30°: y = G·sin 30° ≈ 4.90 and z = G·cos 30° ≈ 8.49.
		float c = (float) Math.cos(Math.PI / 6) * G;
		play(14, still(0, s, c));
		assertVector(0, s, c, OrientationFusion.session.gravity, 0.1f);
		assertVector(0, 0, 0, OrientationFusion.session.vertical, 0.1f);
	}

	@Test
	public void gyroRatesIntegrateIntoTheOrientation() {
		float rate = (float) (Math.PI / 2);
		settle();
		// Yaw 90° in 1 s: the accelerometer cannot see it, only the gyro integration.
		play(1, t -> new float[] {0, 0, rate, 0, 0, G});
		play(0.5, still(0, 0, G));
		Quaternion q = OrientationFusion.session.orientation;
		// For a pure yaw, 2·atan2(z, w) gives the turn angle, expected to be 90° within 1.5°.
		assertEquals(90, Math.toDegrees(2 * Math.atan2(q.z, q.w)), 1.5);
		// Then roll 90° about the body x axis, with the matching accel readings.
		double begin = step / 100.0;
		play(1, t -> {
			// The roll angle grows from 0 to π/2 over the second, and the accel readings follow
			// the turned gravity, ending at (0, G, 0).
			double a = rate * (t - begin);
			return new float[] {rate, 0, 0, 0, (float) Math.sin(a) * G, (float) Math.cos(a) * G};
		});
		play(0.5, still(0, G, 0));
		assertVector(0, G, 0, OrientationFusion.session.gravity, 0.2f);
		assertVector(0, 0, 0, OrientationFusion.session.vertical, 0.05f);
	}

	@Test
	public void replayOfTheGyroHistoryReproducesTheLiveOrientation() {
		float rate = (float) (Math.PI / 2);
		settle();
		play(1, t -> new float[] {0, 0, rate, 0, 0, G});
		play(0.2, still(0, 0, G));
		// A copy of every frame in time order, used for the replay.
		ArrayList<FrameState> frames = new ArrayList<FrameState>(calculator.frames.values());
		for (TimedSample sample : frames.get(frames.size() - 1).frameItems) {
			// Each gyro item in the last frame spans exactly one 10 ms step, the spacing the
			// replay works from.
			assertEquals(10_000_000L, sample.tsEnd - sample.tsStart);
		}
		// computeJump integrates the stored gyro history again from the start, and the result must
		// match the live orientation of the last frame to within 1e-3 per component.
		Quaternion replay = JumpAnalyzer.computeJump(frames, false, OrientationFusion.accelNoiseScale, 0.0);
		Quaternion live = frames.get(frames.size() - 1).orientation;
		assertEquals(live.w, replay.w, 1e-3);
		assertEquals(live.x, replay.x, 1e-3);
		assertEquals(live.y, replay.y, 1e-3);
		assertEquals(live.z, replay.z, 1e-3);
	}

	@Test
	public void boardHeldUprightSendsOneGesturePerCooldown() {
		// Starts over with the Board placement, since the gesture is checked for the board.
		start(OrientationFusion.Placement.Board);
		settle();
		// 12 s upright: the gesture fires after 201 samples, then waits 20 s before counting again.
		play(12, still(0, G, 0));
		int gestures = 0;
		// The queue is read without draining, and only "gesture" events are counted.
		for (EventPayload event : SessionUploader.eventQueue) {
			if (event.type.equals("gesture")) {
				// Only one gesture fires in the 12 s, so its number must be 1.
				assertEquals(1, event.json.getInt("nr"));
				gestures++;
			}
		}
		assertEquals(1, gestures);
	}
}
