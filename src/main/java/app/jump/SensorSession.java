package app.jump;

public final class SensorSession {
    /**
     * One shared instance whose public fields anyone may change.
     */
    public static final SensorSession INSTANCE = new SensorSession();

    public boolean initialized = false;
    public OrientationFilter accelFilter = new OrientationFilter();
    public Quaternion quaternion = new Quaternion();
    public final OrientationFilter gravityFilter = new OrientationFilter();
    public long lastTimestamp = 0L;
    public Vector3 dataX = new Vector3(1);
    public Vector3 dataY = new Vector3(1);
    public int windowSize = 600;
    public double maxDelta = 5.0;
    public double rateStep = 0.0;

    public final void reset() {
        initialized = false;
        quaternion = new Quaternion(1f, 0f, 0f, 0f);
        dataX = new Vector3(1);
        dataY = new Vector3(1);
        accelFilter = new OrientationFilter();
        lastTimestamp = 0L;
        windowSize = 600;
        maxDelta = 5.0;
        // This spreads the gap between 5.0 and accelNoiseScale over 600 steps. For example, a
        // scale of 2.0 gives 0.005. gravityFilter is final and survives resets.
        rateStep = (5.0 - OrientationFusion.accelNoiseScale) / 600;
    }
}
