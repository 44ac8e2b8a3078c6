/*
 * Holds the mutable state of one calibration run: sample counts per sensor, stored accelerometer
 * and gyroscope values, the min/max/average figures derived from them and the verdict. Calibrator
 * reads and writes these fields directly, and starts a run over by replacing the whole object.
 */
package app.jump;

import java.util.ArrayList;

/**
 * State of one calibration run: sample counters, sensor buffers, the
 * min/max/average statistics and the pass/fail result.
 */
public final class CalibrationState {
    public int accelFrequency;
    public int accelCount;
    public boolean accelerometerActive;
    public final ArrayList<Float> gravXValues;
    public final ArrayList<Float> gravYValues;
    public final ArrayList<Float> gravZValues;
    public double gravXAvg;
    public double gravXMax;
    public double gravXMin;
    public double gravYAvg;
    public double gravYMax;
    public double gravYMin;
    public double gravZAvg;
    public double gravZMax;
    public double gravZMin;
    public int gyroCount;
    public int gyroFrequency;
    public double gyroXAvg;
    public double gyroXMax;
    public double gyroXMin;
    public double gyroYAvg;
    public double gyroYMax;
    public double gyroYMin;
    public double gyroZAvg;
    public double gyroZMax;
    public double gyroZMin;
    public boolean gyroActive = false;
    /**
     * Filtered gyroscope values captured at the 1000th gyroscope call; until then it stays zero
     * and is what Calibrator reports as the gyroscope averages.
     */
    public Vector3 baseline = new Vector3(0.0f, 0.0f, 0.0f);
    public Vector3 gravity = new Vector3(0.0f, 0.0f, 0.0f);
    /**
     * Starting factor of the gyroscope low-pass filter; Calibrator lowers it by about 5.33e-5 per
     * filtered sample until it reaches 0.002.
     */
    public float gravityAlpha = 0.02f;
    /**
     * Accelerometer samples still to skip before values are stored; Calibrator sets it to 5 at the
     * 1000th gyroscope call.
     */
    public int warmupSamples = 0;
    public String message;
    public boolean needsExtensive;
    public boolean passed;
    public long startTime;
    public final ArrayList<Double> gyroXSamples = new ArrayList<>();
    public final ArrayList<Double> gyroYSamples = new ArrayList<>();
    public final ArrayList<Double> gyroZSamples = new ArrayList<>();

    public CalibrationState() {
        // A run counts as passed unless one of Calibrator's checks sets this to false.
        passed = true;
        needsExtensive = false;
        message = null;
        startTime = 0;
        accelCount = 0;
        gyroCount = 0;
        gravXValues = new ArrayList<>();
        gravYValues = new ArrayList<>();
        gravZValues = new ArrayList<>();
    }


}
