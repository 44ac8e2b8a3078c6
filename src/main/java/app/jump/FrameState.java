/*
 * Holds the per-frame sensor snapshot that HeightCalculator.processFrame builds for each incoming
 * frame and links to the previous frame's state. The constructor smooths the raw barometer value
 * against the previous frame. It carries a running sum and count of the smoothed value forward
 * until that value changes sign. While a JumpDetector exists and is not in state 1, it rotates the
 * first three rotation-vector components by the gravity filter's quaternion to fill height and
 * gravityVector. The distance and energy fields are filled in afterwards by HeightCalculator, not
 * by this constructor.
 */
package app.jump;

import java.util.ArrayList;
import math.Kinematics;

public final class FrameState {
    public double          verticalOffset = 0;
    public boolean calibrated    = false;
    public final ArrayList<TimedSample>      frameItems     = new ArrayList<>();
    public final float[]                   rotationVector = new float[4];
    public final float[]           accelValues    = new float[3];
    public final float[]         gravityValues  = new float[3];
    public Vector3                velocity       = new Vector3(1);
    public Quaternion                orientation;
    public Vector3 gravityVector = new Vector3(1);
    public float                     height;
    public double                    smoothedBaro = 0.0d;
    public double                    velocityEstimate = 0;
    public double                    accelerationEstimate = 0;
    public double distance = 0;
    public double energy = 0;
    public double heightSum = 0.0;
    public double heightCount = 0.0;
    public GpsPoint sample;
    public final long            timestampNanos;
    public final long            rawTimestampNanos;
    public final float rawBaro;
    public final float pressure;
    public final float temperature;
    public long startTime = 0;
    public long endTime = 0;
    public final                     long frameTime;
    public final long sensorMillis;
    public final long epochMillis;
    public FrameState(FrameState frameBefore, long timestampNanos, float temperature, float pressure, float rawBaro, long frameTime, ArrayList<TimedSample> items, float[] rotationVector, Vector3 velocity, HeightCalculator calculator, boolean stop){
        // Divides by 1,000,000, so a nanosecond input is stored here as milliseconds;
        // rawTimestampNanos keeps the value exactly as passed.
        this.timestampNanos = timestampNanos / 1000000L;
        this.rawTimestampNanos = timestampNanos;
        this.rawBaro = rawBaro;
        this.pressure = pressure;
        this.temperature = temperature;
        this.frameTime = frameTime;
        // Names JumpCalculator reads: sensor milliseconds and wall-clock epoch milliseconds.
        this.sensorMillis = this.timestampNanos;
        this.epochMillis = frameTime;
        final double alpha = 0.97;
        // Exponential smoothing with weights 0.97 and 0.03, seeded with the raw value on the first
        // frame. Example: a previous smoothed 1000.0 and a raw 1010.0 give 970.0 + 30.3 = 1000.3.
        double avgBaro = frameBefore == null ? rawBaro : (alpha * frameBefore.smoothedBaro) + (0.03 * rawBaro);
        this.smoothedBaro = avgBaro;
        // With no previous frame, or when stop is set, heightSum and heightCount keep their
        // initial 0.
        if(frameBefore != null && !stop) {
            // reset on zero crossing
            if ((frameBefore.smoothedBaro >= 0 && avgBaro < 0) || (frameBefore.smoothedBaro < 0 && avgBaro >= 0)) {
                heightCount = heightSum = 0;
            } else {
                heightSum = frameBefore.heightSum + avgBaro;
                heightCount = frameBefore.heightCount + 1;
            }
        }
        // When this is skipped, height stays 0 and gravityVector keeps its default. calculator
        // must be non-null whenever stop is false, because its tracker field is read.
        if(stop == false && calculator.tracker != null && calculator.tracker.state != 1){
            OrientationFilter orient = SensorSession.INSTANCE.gravityFilter;
            Quaternion gravityOrientation = new Quaternion(orient.qw,orient.qx,orient.qy,orient.qz);
            // Each component is divided by standard gravity (9.80665 m/s²) before rotation; only
            // the first three entries are used here.
            Vector3 acc = Kinematics.rotate(gravityOrientation,new Vector3(rotationVector[0]/9.80665f,rotationVector[1]/9.80665f,rotationVector[2]/9.80665f));
            acc.scaleByGravity();
            height = acc.z;
            Vector3 gravity = Kinematics.gravityOf(gravityOrientation);
            gravity.scaleByGravity();
            this.gravityVector = gravity;
        }
        // The samples go into this state's own list, so later changes to the caller's list do not
        // alter it; the sample objects themselves are shared.
        for(TimedSample S : items){
            this.frameItems.add(S);
        }
        // rotationVector needs at least four entries. The array contents are copied, while
        // velocity is kept by reference.
        System.arraycopy(rotationVector,  0, this.rotationVector, 0, 4);
        this.velocity = velocity;
    }
}
