/*
 * One shared INSTANCE holds orientation-tracking state. That state covers the filters, the current
 * quaternion, the gravity and vertical vectors, the last timestamp in nanoseconds, a calibration
 * count and the maxDelta and rateStep pair. reset restores these fields but leaves gravityFilter
 * as it is.
 */
package app.jump;

public final class SensorSession {
    public static final SensorSession INSTANCE = new SensorSession();

    public boolean orientationInitialized = false;
    public OrientationFilter accelFilter = new OrientationFilter();
    public Quaternion orientation = new Quaternion();
    public final OrientationFilter gravityFilter = new OrientationFilter();
    public long lastTimestampNanos = 0L;
    public Vector3 gravity = new Vector3(1);
    public Vector3 vertical = new Vector3(1);
    public int calibration = 600;
    public double maxDelta = 5.0;
    /**
     * Stays 0.0 until reset first runs.
     */
    public double rateStep = 0.0;

    public final void reset() {
        orientationInitialized = false;
        orientation = new Quaternion(1f, 0f, 0f, 0f);
        gravity = new Vector3(1);
        vertical = new Vector3(1);
        accelFilter = new OrientationFilter();
        lastTimestampNanos = 0L;
        calibration = 600;
        maxDelta = 5.0;
        // The gap between 5.0 and OrientationFusion.accelNoiseScale is split over 600 steps; a
        // scale of 2.0 gives (5.0 - 2.0) / 600 = 0.005.
        rateStep = (5.0 - OrientationFusion.accelNoiseScale) / 600;
    }
}
