/*
 * Tests JumpDetector's start and end rules end to end and through one direct call. A recording is
 * generated inline and fed frame by frame through HeightCalculator.processFrame, with the shared
 * gravity filter's quaternion overwritten each frame to the generated tilt. Every frame on which
 * the calculator's tracker is in state 4 is counted, and that tracker's start and end times are
 * kept for assertOneJump. JumpDetector keeps its sample windows and timing in static fields shared
 * by every instance, so clearSharedWindows empties them before each test. The last test preloads
 * those windows and calls processSample directly to check when the crossing-mark count takes
 * effect.
 */
package app.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start/end rules of JumpDetector, fed frame by frame through HeightCalculator.processFrame with a
 * 100 Hz recording built here: 45 s of riding on the edge of the board (chop on the vertical
 * acceleration), optionally one jump at 25 s (0.4 s pop at 25 m/s², free flight of about 2.2 s with
 * the board tilting over, landing impact that stops the fall in 0.2 s). Board ends on its
 * confidence score, Chest on the MatrixConfig classifier over SignalStats features.
 */
@RunWith(RobolectricTestRunner.class)
public class JumpDetectorTest {

    static final double G = 9.80665;
    /**
     * Wall-clock base: frame i is stamped T0 + 10·i ms.
     */
    static final long T0 = 1_000_000_000_000L;
    /**
     * Linear vertical acceleration during the 0.4 s pop.
     */
    static final double POP = 25.0;

    /**
     * Per-run results; JUnit builds a fresh instance per test, so they start at zero.
     */
    int detections;
    long startMs;
    long endMs;
    double landingT;

    @Before
    public void clearSharedWindows() throws Exception {
        JumpDetector.samplePairs.clear();
        JumpDetector.zSamples.clear();
        JumpDetector.gravSamples.clear();
        JumpDetector.gyroSamples.clear();
        JumpDetector.rawBaroSamples.clear();
        JumpDetector.peakMarks.clear();
        // Static timing state from an earlier run would otherwise shape this run's start and end
        // decisions.
        JumpDetector.lastCrossTime = JumpDetector.lastNegWaveTime = JumpDetector.lastHighGravTime = 0L;
        JumpDetector.crossThreshold = 0.0;
        JumpDetector.timeoutTicks = 0;
        // A fresh storage directory per test keeps files from other runs out of the way.
        OrientationFusion.storagePath = Files.createTempDirectory("jd").toString();
    }

    /** A session as EventListenerService sets it up: fusion reset for the placement, its calculator. */
    static HeightCalculator session(OrientationFusion.Placement placement) {
        OrientationFusion.placement = placement;
        OrientationFusion fusion = new OrientationFusion();
        fusion.mode = OrientationFusion.Mode.Normal;
        fusion.reset();
        HeightCalculator calculator = new HeightCalculator("", fusion);
        // Links the fusion back to its calculator, the way a running session is wired.
        fusion.jumpCalculator = calculator;
        return calculator;
    }

    /** Plays the recording; counts trackers that reach state 4 (end found). */
    void play(OrientationFusion.Placement placement, boolean jump) {
        HeightCalculator calculator = session(placement);
        // A singleton shared with the code under test; its quaternion is overwritten every frame
        // below with the generated tilt.
        OrientationFilter filter = SensorSession.INSTANCE.gravityFilter;
        // A fixed seed makes the noise, and with it the detection timing, the same on every run.
        Random noise = new Random(7);
        double tPop = 25.0, v = 0, z = 0, vLand = 0;
        landingT = -1;
        FrameState previous = null;
        for (int i = 0; i < 4500; i++) {
            double t = i * 0.01;
            // Riding chop: sines of 1.2 m/s² at 1.3 Hz and 0.5 m/s² at 3.1 Hz, so the peak stays
            // below 1.7 m/s².
            double az = 1.2 * Math.sin(2 * Math.PI * 1.3 * t) + 0.5 * Math.sin(2 * Math.PI * 3.1 * t + 0.7);
            // Riding on the edge means a −30° tilt about y unless the jump changes it.
            double tilt = -30;
            if (jump && t >= tPop) {
                double tau = t - tPop;
                // A 0.4 s pop at 25 m/s² reaches about 10 m/s and 2 m. The fall at −G then rises
                // another 5.1 m and comes back down in about 2.2 s, so the landing falls near 27.6
                // s.
                if (tau < 0.4) {
                    az = POP;
                } else if (landingT < 0 && (z > 0 || v > 0)) {
                    az = -G;
                    double air = tau - 0.4;
                    // In the first 0.3 s of air the board tilts from −30° to +17°.
                    tilt = -30 + 47 * Math.min(air / 0.3, 1);
                } else if (landingT < 0) {
                    // The first frame after the pop with z ≤ 0 and v ≤ 0 is the touchdown; vLand
                    // keeps the downward speed there.
                    landingT = t;
                    vLand = -v;
                }
                if (landingT >= 0 && t - landingT < 0.2) {
                    double s = t - landingT;
                    // The impact pushes vLand/0.2 so that the fall stops in 0.2 s, plus a 15 Hz
                    // ring that dies away with a 0.08 s time constant. After it ends the chop
                    // returns, because both branches above need landingT < 0.
                    az = vLand / 0.2 + 25 * Math.sin(2 * Math.PI * 15 * s) * Math.exp(-s / 0.08);
                }
                // v and z are integrated only until touchdown and then stay frozen, which keeps
                // the landing branch from firing again.
                if (landingT < 0) {
                    v += az * 0.01;
                    z += v * 0.01;
                }
            }
            // the board turns back over the last 0.3 s of the flight
            if (jump && landingT < 0 && v < 0 && z < 0.3 * -v) {
                // When the time left to the ground at the current speed drops under 0.3 s, the
                // tilt goes from +17° at the start of that window back to −30° at z = 0.
                tilt = 17 - 47 * (1 - Math.max(z, 0) / (0.3 * -v));
            }
            double th = Math.toRadians(tilt), c = Math.cos(th), s = Math.sin(th);
            float ex = (float) (0.2 * noise.nextGaussian()), ey = (float) (0.2 * noise.nextGaussian());
            // Upward specific force in board axes: linear acceleration plus gravity plus 0.1 m/s²
            // of noise.
            double uz = az + 0.1 * noise.nextGaussian() + G;
            // sensor-frame accel = R^T (linear + g up), R a turn of th about y
            float[] accel = {(float) (c * ex - s * uz), ey, (float) (s * ex + c * uz), 0f};
            // Gravity in sensor axes for a board turned th about y: (−sin th·G, 0, cos th·G).
            Vector3 gravity = new Vector3((float) (-s * G), 0f, (float) (c * G));
            // A rotation of th about y as a quaternion, built from half angles.
            Quaternion q = new Quaternion((float) Math.cos(th / 2), 0f, (float) Math.sin(th / 2), 0f);
            filter.qw = q.w;
            filter.qx = q.x;
            filter.qy = q.y;
            filter.qz = q.z;
            // The reference is taken before processFrame, so the state check below sees the
            // tracker that existed when this frame arrived.
            JumpDetector tracker = calculator.tracker;
            // Sensor time starts at 5 s (5_000_000_000 ns) and steps 10 ms per frame.
            long ns = i * 10_000_000L + 5_000_000_000L;
            previous = calculator.processFrame(previous, ns, ex, ey, (float) (uz - G), new ArrayList<>(), accel, gravity, T0 + i * 10L);
            previous.orientation = q;
            // the look-back window never takes in look-ahead samples (no addAll through a subList view)
            assertTrue(JumpDetector.rawBaroSamples.size() <= JumpDetector.windowSize);
            if (tracker != null && tracker.state == 4) {
                // Every frame that finds the tracker in state 4 counts, so assertOneJump's count
                // of 1 also means state 4 is seen on only one frame.
                detections++;
                // The tracker times are compared with landingT·1000. Subtracting the 5000 ms
                // sensor offset of frame 0 makes them milliseconds from the start of the
                // recording.
                startMs = tracker.startEpochs.get(0) - 5000L;
                endMs = tracker.endEpoch - 5000L;
            }
        }
    }

    void assertOneJump() {
        assertEquals(1, detections);
        // Checks the generated motion itself: the touchdown must fall near the computed 27.6 s.
        assertTrue("landing at " + landingT, landingT > 27.4 && landingT < 27.9);
        assertTrue("start " + startMs, startMs > 24000 && startMs < 26000);
        // The end must fall between 300 ms before and 1 s after the touchdown.
        assertTrue("end " + endMs, endMs > landingT * 1000 - 300 && endMs < landingT * 1000 + 1000);
    }

    @Test
    public void boardJumpIsDetectedOnceByConfidence() {
        play(OrientationFusion.Placement.Board, true);
        assertOneJump();
    }

    @Test
    public void boardRidingWithoutJumpIsNotDetected() {
        play(OrientationFusion.Placement.Board, false);
        assertEquals(0, detections);
    }

    @Test
    public void chestJumpIsDetectedOnceByClassifier() {
        play(OrientationFusion.Placement.Chest, true);
        assertOneJump();
    }

    @Test
    public void chestRidingWithoutJumpIsNotDetected() {
        play(OrientationFusion.Placement.Chest, false);
        assertEquals(0, detections);
    }

    @Test
    public void crossingCountWaitsFor202Marks() {
        HeightCalculator calculator = session(OrientationFusion.Placement.Chest);
        FrameState f = null;
        // 1000 still frames at 10 ms steps, with the calculator's frame map filled as well.
        for (int i = 0; i < 1000; i++) {
            f = new FrameState(f, i * 10_000_000L, 0f, 0f, 0f, T0 + i * 10L, new ArrayList<>(), new float[4], new Vector3(0f, 0f, (float) G), calculator, true);
            calculator.frames.put(i * 10L, f);
        }
        for (int i = 0; i < 299; i++) {
            // Preloads 299 sample pairs so the look-back window is already nearly full.
            JumpDetector.samplePairs.add(new SamplePair(f, f));
        }
        for (int i = 0; i < 199; i++) {
            // 199 marks; the test expects each processSample call in state 2 to add one, reaching
            // 202 on the third call.
            JumpDetector.peakMarks.add(0.0);
        }
        JumpDetector detector = new JumpDetector(calculator);
        // The state is set directly, so no start detection is needed before the calls.
        detector.state = 2;
        // 200 and 201 marks: subList(size - 202, ...) threw IndexOutOfBoundsException, skipping the frame
        detector.processSample(f, f);
        detector.processSample(f, f);
        // Both calls with 200 and 201 marks must still be processed (sampleCount 2) while leaving
        // cooldownPeak at 0.
        assertEquals(2, detector.sampleCount);
        assertEquals(0, detector.cooldownPeak);
        // The third call brings the marks to 202, and only then is cooldownPeak expected to become
        // 30.
        detector.processSample(f, f);
        assertEquals(30, detector.cooldownPeak);
    }
}
