/*
 * Builds a synthetic 100 Hz flight with the phone flat and still, then runs JumpCalculator over it
 * and checks the results. The frames go into a TreeMap keyed by sensor milliseconds, and
 * JumpCalculator reads two time slices of it: a jump window and a landing window. The test then
 * checks the line written to unsaved_jumps, the queued "jump" event and the live post received by
 * the local BackendServer. Each test first resets the static OrientationFusion and JumpCalculator
 * state and drains leftover events, so its assertions see only its own jump.
 */
package app.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.reactlibrary.CalibrationThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The computation: JumpCalculator on the frames of a flight (100 Hz, phone flat, still):
 * riding, a pop of tp seconds, free fall, a landing as long as the pop.
 */
@RunWith(RobolectricTestRunner.class)
public class JumpCalculatorTest {

	private static final float G = 9.80665f;
	/**
	 * Sensor-clock base in milliseconds: frame i sits at SENSOR_MS + 10·i ms and is converted to
	 * nanoseconds when the frame is built.
	 */
	private static final long SENSOR_MS = 5_000_000L;
	/**
	 * Wall-clock base: frame i has wall time WALL_MS + 10·i, so the first pop frame (i = 300) is
	 * at WALL_MS + 3000, the epoch the test expects.
	 */
	private static final long WALL_MS = 1_765_000_000_000L;
	private File dir;
	private HeightCalculator calculator;
	/**
	 * JUnit makes a new test instance per test method, so each test gets its own server, which
	 * stopServer shuts down afterwards.
	 */
	private final backend.BackendServer server = new backend.BackendServer();

	public JumpCalculatorTest() throws Exception {
	}

	@Before
	public void session() throws Exception {
		dir = Files.createTempDirectory("jumps").toFile();
		// These OrientationFusion settings are static and outlive a test, so every test sets them
		// again, with a fresh temporary directory for the jump files.
		OrientationFusion.storagePath = dir.getPath();
		OrientationFusion.endpoint = server.url();
		OrientationFusion.placement = OrientationFusion.Placement.Chest;
		OrientationFusion recorder = new OrientationFusion();
		recorder.mode = OrientationFusion.Mode.Recovery;
		recorder.reset();
		recorder.speedTracker = new SpeedTracker(recorder);
		calculator = new HeightCalculator("", recorder);
		// Static, so a value left by an earlier test would carry into this one; it is put back to
		// 0.
		JumpCalculator.lastJumpMillis = 0;
		// a session that an earlier test stopped may still be emptying the event queue
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof CalibrationThread) {
				// Waits at most 1 s per thread, so a thread that never ends cannot hang the test.
				thread.join(1000);
			}
		}
		// Throws away events queued before this test, so events[0] in the test is the jump it
		// makes.
		SessionUploader.drainEvents();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the calculator over 3 s of riding, the jump and 1 s of riding; returns the start. */
	private long jump(double flight, double pop) {
		TreeMap<Long, FrameState> frames = new TreeMap<>();
		FrameState previous = null;
		// Take-off speed of a ballistic flight that lasts flight seconds: half the flight rising,
		// half falling, so for 2.0 s v0 = g·1.0 ≈ 9.81 m/s.
		double v0 = G * flight / 2;
		// At 100 Hz a pop of 0.2 s gives 20 frames; the landing uses the same count.
		int popFrames = (int) Math.round(pop * 100);
		int flightFrames = (int) Math.round(flight * 100);
		// 300 frames of riding, then pop, flight, landing and 100 frames of riding; for flight 2.0
		// and pop 0.2 that is 300 + 40 + 200 + 100 = 640 frames.
		for (int i = 0; i < 300 + 2 * popFrames + flightFrames + 100; i++) {
			// k is the frame index counted from the first pop frame; it is negative while riding.
			int k = i - 300;
			// Riding reads plain gravity and free fall reads 0. Pop and landing read G + v0/pop,
			// the constant push that reaches or cancels v0 in pop seconds (about 49 m/s² above g
			// for 2.0/0.2).
			double az = k < 0 || k >= 2 * popFrames + flightFrames ? G
					: k < popFrames || k >= popFrames + flightFrames ? G + v0 / pop : 0;
			long ns = (SENSOR_MS + 10L * i) * 1_000_000L;
			TimedSample gyro = new TimedSample();
			// Each frame carries one gyro sample that covers the 10 ms before it.
			gyro.tsStart = ns - 10_000_000L;
			gyro.tsEnd = ns;
			ArrayList<TimedSample> items = new ArrayList<>(List.of(gyro));
			float[] accel = {0, 0, (float) az, 0};
			// The linear vertical acceleration passed in is az − G: 0 while riding, a push during
			// pop and landing, and −G in free fall.
			FrameState frame = new FrameState(previous, ns, 0, 0, (float) az - G, WALL_MS + 10L * i, items, accel,
					new Vector3(0, 0, G), calculator, true);
			// The identity quaternion keeps the phone flat, so the z axis is vertical throughout.
			frame.orientation = new Quaternion(1, 0, 0, 0);
			// The sorted keys let subMap below cut the recording by sensor milliseconds.
			frames.put(frame.sensorMillis, frame);
			previous = frame;
		}
		// start is the sensor time of the first pop frame.
		long start = SENSOR_MS + 3000;
		// end is the first frame after the landing: start + 10·(2·popFrames + flightFrames), which
		// is start + 2400 ms for 2.0/0.2.
		long end = start + 10L * (2 * popFrames + flightFrames);
		ArrayList<Long> starts = new ArrayList<>(List.of(start));
		// The first slice runs from 7 s before the start up to end, excluding end. The second
		// slice spans 400 ms on each side of end. The single start candidate is the pop start.
		new JumpCalculator(frames.subMap(start - 7000, end), frames.subMap(end - 400, end + 400), WALL_MS - 60000,
				calculator, starts, new ArrayList<>(), 0.0).run();
		return start;
	}

	@Test
	public void flightGivesHeightAirtimeLineAndEvent() throws Exception {
		// jumpCount is static and keeps counting across tests, so the expected number is taken
		// relative to it.
		long jumps = JumpCalculator.jumpCount;
		jump(2.0, 0.2);
		// peak above the take-off point: rise during the pop plus v0^2 / 2g, v0 = g * 2.0 / 2
		double v0 = G * 2.0 / 2;
		// Pop distance (mean speed v0/2 for 0.2 s) plus the ballistic rise v0²/2g: 9.81·0.1 +
		// 9.81²/19.61 ≈ 0.98 + 4.90 = 5.88 m.
		double height = v0 * 0.2 / 2 + v0 * v0 / (2 * G);
		// First line of the jump file, split on ';'. Field 0 is the count, 1 the height, 2 the
		// airtime and 6 the wall epoch.
		String[] line = Files.readAllLines(new File(dir, "unsaved_jumps").toPath()).get(0).split(";");
		assertEquals(jumps + 1, Long.parseLong(line[0]));
		assertEquals(height, Double.parseDouble(line[1]), 0.15);
		// airtime runs from the start candidate to the end (pop, flight, landing), less the two end
		// frames that the exclusive sub-map bounds leave out
		assertEquals(2.38, Double.parseDouble(line[2]), 1e-9);
		// The recorded epoch is the wall time of the first pop frame, 3000 ms after frame 0.
		assertEquals(WALL_MS + 3000, Long.parseLong(line[6]));
		// drainEvents hands back the queued events and empties the queue.
		EventPayload[] events = SessionUploader.drainEvents();
		assertEquals("jump", events[0].type);
		assertEquals(height, events[0].json.getDouble("height"), 0.15);
		// the epoch of the first frame, in full milliseconds
		assertEquals(String.valueOf(WALL_MS + 3000), events[0].json.get("epoch").toString());
		// The live post is sent asynchronously, so the test polls for up to 5 s until the server
		// has received something.
		for (int i = 0; i < 50 && server.live.isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(WALL_MS + 3000, server.live.get(0).getJSONArray("jumps").getJSONObject(0).getLong("epoch"));
	}

	@Test
	public void hopUnderMinimumHeightIsDropped() throws Exception {
		// Flight 0.8 s gives v0 ≈ 3.92 m/s and a peak of about 0.20 + 0.78 ≈ 0.98 m. The test
		// expects such a hop to leave neither a file nor an event.
		jump(0.8, 0.1);
		assertFalse(new File(dir, "unsaved_jumps").exists());
		assertTrue(SessionUploader.drainEvents().length == 0);
	}
}
