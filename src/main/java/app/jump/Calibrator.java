/*
 * Runs a calibration check from sensor callbacks, all of which enter through onSensor.
 * Accelerometer samples (type 0) that pass a z check fill three rolling windows, and the x
 * window's fill level drives progress events and the moment of evaluation. Gyroscope samples (type
 * 1) are low-pass filtered and stored, and the 1000th of them fixes a baseline and clears the
 * stored accelerometer values. Both branches share one CalibrationState. When the x window reports
 * full, sample rates, spreads and gravity magnitude are checked in turn and the outcome is written
 * to resultJson.
 */
package app.jump;

import app.util.AppUtils;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Calibration run. Sensor type 0 feeds accelerometer samples into rolling
 * windows and, once the x window is full, checks sample rates and sensor
 * stability and stores the outcome as JSON; sensor type 1 feeds gyroscope
 * samples.
 */
public final class Calibrator {
    /**
     * JSON summary of the run, written each time the x window reports exactly 100 percent full.
     */
    public String resultJson;
    /**
     * Set back to 0 whenever a new result is written.
     */
    public int resultPending = 0;
    public final RollingWindow filterX = new RollingWindow(2000);
    public final RollingWindow filterY = new RollingWindow(2000);
    public final RollingWindow filterZ = new RollingWindow(2000);
    /**
     * Shared by both sensor branches; replaced by a fresh instance when the x window's margin of
     * error is too large.
     */
    public CalibrationState state = new CalibrationState();
    /**
     * Counts every accelerometer call, rejected ones included, so the every-50th and every-20th
     * event cadences run over all calls.
     */
    public int sampleCount = 0;

    /**
     * values must hold at least three entries; in the accelerometer branch, stored samples
     * overwrite values[0..2] with their smoothed values, so the caller's array changes.
     */
    public final void onSensor(int sensorType, float[] values) {
        // Boxed zero sent as the placeholder for progress fields.
        Integer zero = 0;
        if (sensorType == 0) {
            int count = ++sampleCount;
            // A sample with z below 9 is not used at all; every 50th such call sends an error
            // event with both progress fields at zero.
            if (values[2] < 9.0F) {
                if (count % 50 == 0) {
                    JsonObject json = new JsonObject();
                    json.put("error", "Phone is in wrong position");
                    json.put("progress1", zero);
                    json.put("progress2", zero);
                    SessionUploader.enqueueEvent("calibration", json);
                }
                return;
            }
            float x = values[0];
            RollingWindow windowX = this.filterX;
            windowX.add(x);
            float y = values[1];
            RollingWindow windowY = this.filterY;
            windowY.add(y);
            float z = values[2];
            RollingWindow windowZ = this.filterZ;
            windowZ.add(z);
            // Fill level of the x window, truncated to an int and reported as progress1.
            int progress = (int) windowX.percentFull();
            if (sampleCount % 20 == 0) {
                JsonObject json = new JsonObject();
                json.put("progress1", progress);
                json.put("progress2", zero);
                SessionUploader.enqueueEvent("calibration", json);
            }
            // Too much spread in the x window: start over with fresh state.
            if (windowX.count > 10 && windowX.marginOfError > 0.1F) {
                windowX.reset();
                windowY.reset();
                windowZ.reset();
                // The fresh state also drops gyroscope counts, samples, the filter and the
                // baseline, so the 100-sample and 1000-sample gyroscope thresholds start again.
                this.state = new CalibrationState();
            }
            CalibrationState current = this.state;
            // Whichever sensor arrives first sets the start time; both frequencies are later
            // measured from it.
            if (current.startTime == 0L) {
                current.startTime = System.currentTimeMillis();
            }
            current.accelCount++;
            current.accelerometerActive = true;
            int warmup = current.warmupSamples;
            // While warm-up remains, the sample is counted but not stored; after the baseline is
            // set, the next five accepted samples are skipped this way.
            if (warmup > 0) {
                current.warmupSamples = warmup - 1;
            } else {
                ArrayList<Float> xs = current.gravXValues;
                int size = xs.size();
                ArrayList<Float> zs = current.gravZValues;
                ArrayList<Float> ys = current.gravYValues;
                if (size > 0) {
                    // Smooth against the last stored value.
                    float newX = values[0] * 0.005F;
                    // The first stored value is kept as is, and each later one moves 0.5 percent
                    // towards the new reading. For example, a last stored x of 0.10 and a new x of
                    // 0.30 give 0.10 * 0.995 + 0.30 * 0.005 = 0.101.
                    values[0] = (Float) AppUtils.getItemFromEnd(xs, 1) * 0.995F + newX;
                    float newY = values[1] * 0.005F;
                    values[1] = (Float) AppUtils.getItemFromEnd(ys, 1) * 0.995F + newY;
                    float newZ = values[2] * 0.005F;
                    values[2] = (Float) AppUtils.getItemFromEnd(zs, 1) * 0.995F + newZ;
                }
                xs.add(Float.valueOf(values[0]));
                ys.add(Float.valueOf(values[1]));
                zs.add(Float.valueOf(values[2]));
            }
            // Evaluation runs only when the x window reports exactly 100 percent.
            if (windowX.percentFull() == 100.0F) {
                CalibrationState result = this.state;
                ArrayList<Double> gyroX = result.gyroXSamples;
                // No stored gyroscope samples means fewer than 100 gyroscope calls in this state;
                // both frequencies are then set to 0 and the JSON is built from whatever the state
                // holds.
                if (gyroX.size() != 0) {
                    // Rates are call counts divided by seconds since the start time, truncated;
                    // for example, 2400 accelerometer calls over 20.0 seconds give 120.
                    double seconds = (System.currentTimeMillis() - result.startTime) / 1000.0;
                    SessionUploader.logInfo("here " + result.accelCount);
                    result.accelFrequency = (int) (result.accelCount / seconds);
                    result.gyroFrequency = (int) (result.gyroCount / seconds);
                    SessionUploader.logInfo("Aantal Gyro measurements " + gyroX.size());
                    // baseline stays zero until the 1000th gyro sample; a slower gyroscope is then
                    // reported by the frequency check below.
                    result.gyroXAvg = result.baseline.x;
                    // Extremes over the raw gyroscope values stored since the 100th gyroscope call
                    // of this state.
                    result.gyroXMax = Collections.max(gyroX);
                    result.gyroXMin = Collections.min(gyroX);
                    result.gyroYAvg = result.baseline.y;
                    ArrayList<Double> gyroY = result.gyroYSamples;
                    result.gyroYMax = Collections.max(gyroY);
                    result.gyroYMin = Collections.min(gyroY);
                    result.gyroZAvg = result.baseline.z;
                    ArrayList<Double> gyroZ = result.gyroZSamples;
                    result.gyroZMax = Collections.max(gyroZ);
                    result.gyroZMin = Collections.min(gyroZ);
                    // The buffers are emptied once their figures are taken.
                    gyroX.clear();
                    gyroY.clear();
                    gyroZ.clear();
                    ArrayList<Float> gravX = result.gravXValues;
                    if (gravX.size() != 0) {
                        result.accelFrequency = (int) (result.accelCount / seconds);
                        result.gyroFrequency = (int) (result.gyroCount / seconds);
                        ArrayList<Float> gravZ = result.gravZValues;
                        ArrayList<Float> gravY = result.gravYValues;
                        // The newest 100 values per axis are dropped, but at least one is kept.
                        for (int removed = 0; removed < 100 && gravX.size() > 1; removed++) {
                            gravX.remove(gravX.size() - 1);
                            gravY.remove(gravY.size() - 1);
                            gravZ.remove(gravZ.size() - 1);
                        }
                        // Averages and extremes cover only the smoothed values stored since the
                        // last clear, minus the dropped tail.
                        result.gravXAvg = SessionUploader.average(gravX);
                        result.gravXMax = Collections.max(gravX);
                        result.gravXMin = Collections.min(gravX);
                        result.gravYAvg = SessionUploader.average(gravY);
                        result.gravYMax = Collections.max(gravY);
                        result.gravYMin = Collections.min(gravY);
                        result.gravZAvg = SessionUploader.average(gravZ);
                        result.gravZMax = Collections.max(gravZ);
                        result.gravZMin = Collections.min(gravZ);
                        gravX.clear();
                        gravY.clear();
                        gravZ.clear();
                        int accelFreq = result.accelFrequency;
                        int reportedFreq;
                        StringBuilder builder;
                        // Checks run in a fixed order and the first failure sets the message:
                        // accelerometer rate in 90..135 inclusive, gyroscope rate in the same
                        // range, gyroscope spread, accelerometer spread, then gravity magnitude.
                        // For example, an accelerometer rate of 120 and a gyroscope rate of 140
                        // yield "Gyro frequency issue, reported frequency 140".
                        if (accelFreq >= 90 && accelFreq <= 135) {
                            reportedFreq = result.gyroFrequency;
                            if (reportedFreq >= 90 && reportedFreq <= 135) {
                                // Every axis must have max minus min strictly below 0.2; a spread
                                // of exactly 0.2 on any axis fails.
                                if (!(result.gyroXMax - result.gyroXMin < 0.2 && result.gyroYMax - result.gyroYMin < 0.2 && result.gyroZMax - result.gyroZMin < 0.2)) {
                                    result.passed = false;
                                    result.message = "Gyroscope test failed, please don't move the phone and don't touch the object on which the phone lies during the test.";
                                } else {
                                    double xMax = result.gravXMax;
                                    double xMin = result.gravXMin;
                                    // The smoothed accelerometer values must vary by less than
                                    // 0.14 on every axis.
                                    if (!(xMax - xMin < 0.14 && result.gravYMax - result.gravYMin < 0.14 && result.gravZMax - result.gravZMin < 0.14)) {
                                        result.passed = false;
                                        double yMax = result.gravYMax;
                                        double yMin = result.gravYMin;
                                        double zMax = result.gravZMax;
                                        double zMin = result.gravZMin;
                                        // The failure message ends with each axis's max and min
                                        // for diagnosis.
                                        builder = new StringBuilder("Accelerometer test failed, please don't move the phone and don't touch the object on which the phone lies during the test. Make sure the phone lies as flat as possible. - x ");
                                        builder.append(xMax);
                                        builder.append(" || ");
                                        builder.append(xMin);
                                        AppUtils.appendDouble(builder, " - y ", yMax, " || ");
                                        builder.append(yMin);
                                        AppUtils.appendDouble(builder, " - z ", zMax, " || ");
                                        builder.append(zMin);
                                        result.message = builder.toString();
                                    } else {
                                        double avgX = result.gravXAvg;
                                        double avgY = result.gravYAvg;
                                        double avgZ = result.gravZAvg;
                                        // Length of the average accelerometer vector. For example,
                                        // averages (0.1, 0.2, 9.80) give sqrt(0.01 + 0.04 + 96.04)
                                        // ≈ 9.8025, inside the accepted range.
                                        double magnitude = Math.sqrt(avgZ * avgZ + (avgY * avgY + avgX * avgX));
                                        // A magnitude outside 9.73..9.88 fails the run but marks
                                        // it as needing the extensive calibration rather than
                                        // reporting a fault.
                                        if (magnitude < 9.73 || magnitude > 9.88) {
                                            result.passed = false;
                                            result.message = "Based on the basic validation we concluded that this device needs the extensive calibration. In the next steps we will take you through the extensive calibration. Please allow a 2-3 minutes of your time to get your phone compatible with Accurate Jump tracking based on Artificial Intelligence.";
                                            result.needsExtensive = true;
                                        }
                                    }
                                }
                            } else {
                                result.passed = false;
                                builder = new StringBuilder("Gyro frequency issue, reported frequency ");
                                builder.append(reportedFreq);
                                result.message = builder.toString();
                            }
                        } else {
                            // The outcome is also logged in a JSON-like form before the message is
                            // set.
                            SessionUploader.logInfo("{\"result\":false,\"message\":\"Accelerometer frequency issue, reported frequency "
                                    + accelFreq + " \"}.");
                            result.passed = false;
                            reportedFreq = result.accelFrequency;
                            builder = new StringBuilder("Accelerometer frequency issue, reported frequency ");
                            builder.append(reportedFreq);
                            result.message = builder.toString();
                        }
                    } else {
                        result.gyroFrequency = 0;
                        result.accelFrequency = 0;
                    }
                } else {
                    result.gyroFrequency = 0;
                    result.accelFrequency = 0;
                }
                // The same state object as result, so all checks above show up here.
                CalibrationState finished = this.state;
                JsonObject json = new JsonObject();
                // Keys are lowercase; the gyroscope averages come from the baseline, not from the
                // stored samples.
                json.putBoolean("result", finished.passed);
                json.put("message", finished.message);
                json.putBoolean("needsextensive", finished.needsExtensive);
                json.putBoolean("accelero", finished.accelerometerActive);
                json.putBoolean("gyro", finished.gyroActive);
                json.put("accelerof", finished.accelFrequency);
                json.put("gyrof", finished.gyroFrequency);
                json.put("gyrozavg", finished.gyroZAvg);
                json.put("gyrozmax", finished.gyroZMax);
                json.put("gyrozmin", finished.gyroZMin);
                json.put("gyroxavg", finished.gyroXAvg);
                json.put("gyroxmax", finished.gyroXMax);
                json.put("gyroxmin", finished.gyroXMin);
                json.put("gyroyavg", finished.gyroYAvg);
                json.put("gyroymax", finished.gyroYMax);
                json.put("gyroymin", finished.gyroYMin);
                json.put("gravzavg", finished.gravZAvg);
                json.put("gravzmax", finished.gravZMax);
                json.put("gravzmin", finished.gravZMin);
                json.put("gravxavg", finished.gravXAvg);
                json.put("gravxmax", finished.gravXMax);
                json.put("gravxmin", finished.gravXMin);
                json.put("gravyavg", finished.gravYAvg);
                json.put("gravymax", finished.gravYMax);
                json.put("gravymin", finished.gravYMin);
                resultJson = json.toString();
                resultPending = 0;
            }
        } else if (sensorType == 1) {
            CalibrationState current = this.state;
            if (current.startTime == 0L) {
                current.startTime = System.currentTimeMillis();
            }
            int count = ++current.gyroCount;
            current.gyroActive = true;
            // The first 99 gyroscope calls only count towards the rate and set the active flag.
            if (count >= 100) {
                float x = values[0];
                float y = values[1];
                float z = values[2];
                // Low-pass filter whose factor shrinks towards 0.002.
                float alpha = Math.max(current.gravityAlpha - 5.333333e-05F, 0.002F);
                current.gravityAlpha = alpha;
                Vector3 previous = current.gravity;
                float dx = x - previous.x;
                float dy = y - previous.y;
                float dz = z - previous.z;
                Vector3 filtered = new Vector3(1);
                // Exponential moving average: each axis moves the fraction alpha of the way from
                // the previous filtered value to the new reading.
                float fx = filtered.x = previous.x + dx * alpha;
                float fy = filtered.y = previous.y + dy * alpha;
                float fz = filtered.z = previous.z + dz * alpha;
                current.gravity = filtered;
                // At exactly the 1000th gyroscope call, the filtered values become the baseline,
                // warm-up is set, the session is reset and the stored accelerometer values are
                // cleared, so the later averages use only samples after this point.
                if (current.gyroCount == 1000) {
                    current.baseline = new Vector3(fx, fy, fz);
                    current.warmupSamples = 5;
                    SessionUploader.logInfo("START HERE WITH grav");
                    SensorSession.INSTANCE.reset();
                    current.gravXValues.clear();
                    current.gravYValues.clear();
                    current.gravZValues.clear();
                }
                // The raw readings, not the filtered ones, are stored, so the reported gyroscope
                // extremes reflect unfiltered noise.
                current.gyroXSamples.add(Double.valueOf(values[0]));
                current.gyroYSamples.add(Double.valueOf(values[1]));
                current.gyroZSamples.add(Double.valueOf(values[2]));
            }
        }
    }
}
