/*
 * Turns a stream of accelerometer, gyroscope and temperature readings into a device orientation
 * and per-frame jump data. handleSensorEvent measures each sensor's rate over 5-second windows,
 * thins out frames above 180 Hz and passes the rest to queueEvent. queueEvent pairs accel and gyro
 * readings by timestamp in a sorted queue and releases entries older than 200 ms, in time order,
 * through dispatch to processGyro and processAccel. processGyro removes gyro bias and advances the
 * orientation filters in the shared SensorSession; processAccel needs that orientation before it
 * rotates calibrated acceleration into the world frame, hands it to the height calculator and may
 * emit a CSV row. Much of the state is static, so instances share it, and reset() fills
 * noiseValues, which processGyro reads once a jump tracker exists, so reset() has to run before
 * that.
 */
package app.jump;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.FileHandler;
import math.Kinematics;

public final class OrientationFusion {
    public static String sessionKey;
    /**
     * Gain for session.gravityFilter, read as element 0 in processGyro; it starts empty and
     * reset() refills it with 0.05 for Board and 0.01 for every other placement.
     */
    public static final ArrayList<Double> noiseValues = new ArrayList<>();
    /**
     * Nominal gain for session.accelFilter once the session calibration countdown has ended;
     * reset() sets 0.05 for Board, WatchLQ and Garmin and 0.03 otherwise.
     */
    public static float accelNoiseScale = 0.02f;
    public static final boolean automatic_bias;
    /**
     * Set by reset() to 0.98 for Board and 0.99 for the other placements, together with
     * gyroDecayFactor.
     */
    public static double accelDecayFactor;
    public static double gyroDecayFactor;
    /**
     * Shared singleton holding orientation, gravity, both attitude filters and the calibration
     * countdown; every instance reads and writes the same object.
     */
    public static final SensorSession session;
    public static boolean coachingEnabled;
    public static String storagePath;
    public static String dayPath;
    public static String endpoint;
    public static FileHandler logFileHandler;
    /**
     * When false, processAccel keeps uncalibrated accel and unfiltered gyro copies, attaches them
     * to each frame and tries to build a CSV row; when true it returns an empty string once
     * orientation exists.
     */
    public static boolean useRaw;
    public static Placement placement;
    /**
     * Most recent frame from the height calculator, or null when the last accel pass produced
     * none; it is passed back into processFrame as the prior frame, and processGyro skips history
     * and scoring while it is null.
     */
    public static FrameState previousSample;
    public static boolean directStorage;
    public static String rootPath;
    public static final int TYPE_ACCEL;
    public static final int TYPE_TEMPERATURE;
    public static final int TYPE_GYRO;
    public static final ArrayList<Double> accelNoiseList;
    public static final boolean calibrationMatrixDisabled;
    public static JsonObject lastJson;
    public static final String VERSION;
    /**
     * Reference frame for CSV output; processAccel compares the next frame's timestampNanos
     * against it to decide between skipping, emitting a row and moving the reference forward.
     */
    public static FrameState lastSample;
    public boolean logging;
    public boolean debug;
    public SpeedTracker speedTracker;
    public HeightCalculator jumpCalculator;
    public HeartbeatThread heartbeat;
    public GyroBiasTracker biasTracker = new GyroBiasTracker();
    public long lastGyroDropReport = 0L;
    public long lastAccelDropReport = 0L;
    public long accelCount = 0L;
    public double freqAccel = -1.0;
    public long gyroCount = 0L;
    public double freqGyro = -1.0;
    /**
     * Sensor time of the previous gyro sample that reached the history; it becomes tsStart of the
     * next TimedSample and the endTime of raw frames.
     */
    public long lastGyroTimestamps = 0L;
    public int calc_count = 0;
    /**
     * Six fixed decimals with US symbols, so the decimal mark in CSV fields is a dot whatever the
     * default locale is.
     */
    public final DecimalFormat numberFormat = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
    /**
     * Set by updateFrequency while the accel or gyro rate is below 75 Hz; while set, processGyro
     * does nothing and processAccel skips the height calculator.
     */
    public boolean frequencyIssue = false;
    /**
     * Running orientation-change score; together with aprev it is updated in the scoring step of
     * processGyro.
     */
    public double ascore = 0.0;
    /**
     * Bias-corrected gyro samples gathered between accel frames; processAccel hands them to
     * processFrame and then clears them, and processGyro caps them at 500.
     */
    public final ArrayList<TimedSample> history = new ArrayList<>();
    /**
     * Latest calibrated acceleration, written by processAccel and paired with each later gyro
     * sample in the attitude filters.
     */
    public final float[] currentAccel = new float[3];
    /**
     * Gyro reading before bias removal, copied into frames as gravityValues when useRaw is false.
     */
    public final float[] lastOutput = new float[3];
    public final float[] accelRaw = new float[3];
    public Mode mode = null;
    public double aprev = 0.0;
    /**
     * Pending readings keyed by sensor timestamp in nanoseconds, so an accel and a gyro reading
     * with the same timestamp share one SensorSample and release happens in ascending time order.
     */
    public final TreeMap<Long, SensorSample> sampleQueue = new TreeMap<>();
    public long lastEventTime = 0L;
    public long accelWindowStart = 0L;
    public long gyroWindowStart = 0L;
    /**
     * Number of frames dropped after each kept one, from 0 at 180 Hz or less up to 4 above 450 Hz.
     */
    public int accelDropLevel = 0;
    public int gyroDropLevel = 0;
    public int gyroDropCounter = 0;
    public int accelDropCounter = 0;
    /**
     * Last temperature reading, stamped into slot 3 of each accel sample as it is queued.
     */
    public float temperature = 0.0f;
    public long lastAccelTimestamp = 0L;
    public long lastGyroSampleTimestamp = 0L;
    public long startTime = 0L;
    public JumpDetector calibrator = null;
    /**
     * Rotation built from calibrationAngles in loadCalibration; processAccel applies it only when
     * calibrationMatrixDisabled is false.
     */
    public final float[][] calibrationMatrix = new float[3][3];
    public final float[] calibrationAngles = {0.0f, 0.0f, 0.0f};
    public final float[] calibrationGains = {1.0f, 1.0f, 1.0f};
    public final float[] calibrationOffsets = {0.0f, 0.0f, 0.0f};
    /**
     * Fixed gyro offset subtracted before automatic bias tracking; loadCalibration replaces it
     * when the JSON carries gyrozavg.
     */
    public Vector3 bias = new Vector3(1);
    /**
     * Set at the start of loadCalibration, so processAccel loads defaults at most once even if
     * parsing then fails.
     */
    public boolean calibrationLoaded = false;

    static {
        // Fixed true here, so processGyro always runs the automatic bias tracker.
        automatic_bias = true;
        accelDecayFactor = 0.995;
        gyroDecayFactor = 0.995;
        session = SensorSession.INSTANCE;
        coachingEnabled = false;
        storagePath = null;
        dayPath = null;
        endpoint = null;
        logFileHandler = null;
        useRaw = true;
        placement = Placement.Chest;
        previousSample = null;
        directStorage = false;
        rootPath = null;
        // Compared against SensorReading.kind.
        TYPE_ACCEL = 1;
        TYPE_TEMPERATURE = 3;
        TYPE_GYRO = 2;
        accelNoiseList = new ArrayList<>();
        calibrationMatrixDisabled = true;
        lastJson = null;
        VERSION = "2.0.0";
        lastSample = null;
    }

    /**
     * Front gate for raw sensor events: accel and gyro rates are measured and high-rate frames
     * thinned before queueEvent, while other kinds, such as temperature, go straight through. Any
     * exception is logged and that event is lost.
     */
    public final void handleSensorEvent(SensorReading event) {
        try {
            final int type = event.kind;
            final long timestamp = event.timestamp;
            if (type == TYPE_ACCEL) {
                // Sensor timestamps are nanoseconds and the rate window works in milliseconds.
                // This call also refreshes frequencyIssue, which is therefore only re-evaluated on
                // accel events.
                updateFrequency(timestamp / 1000000L);
                // at high rates only every (level + 1)th frame is kept
                final int level = this.accelDropLevel;
                // Example: at 400 Hz the level is 3, so three frames are dropped and the fourth
                // kept, leaving about 100 Hz; 200 Hz with level 1 and 300 Hz with level 2 end near
                // the same rate.
                if (level > 0) {
                    if (++this.accelDropCounter <= level) {
                        final long lastReport = this.lastAccelDropReport;
                        // Reports are limited to one per 40 s (4E10 ns); the rate in the message
                        // comes from the gap to the last kept frame.
                        if (lastReport == 0L || timestamp - lastReport > 4E10) {
                            SessionUploader.logInfo("ACC Dropping frames report suspected freq based on 2 sample "
                                    + 1E09 / (timestamp - this.lastAccelTimestamp)
                                    + " af " + this.freqAccel + " gf " + this.freqGyro);
                            this.lastAccelDropReport = timestamp;
                        }
                        // Dropped frames never reach the queue and do not update
                        // lastAccelTimestamp.
                        return;
                    }
                    this.accelDropCounter = 0;
                }
                this.lastAccelTimestamp = timestamp;
            } else if (type == TYPE_GYRO) {
                // Same windowed rate measurement as updateFrequency, done inline for gyro: once
                // more than 5000 ms have passed, the count divided by 5 with integer division
                // becomes freqGyro and sets the drop level.
                final long millis = timestamp / 1000000L;
                if (this.gyroWindowStart == 0L) {
                    this.gyroWindowStart = millis;
                }
                final long count = this.gyroCount += 1L;
                if (millis - this.gyroWindowStart > 5000L) {
                    // Example: 2260 samples in the window give 452 Hz and level 4, which keeps one
                    // frame in five.
                    final double frequency = count / 5L;
                    this.freqGyro = frequency;
                    this.gyroWindowStart = millis;
                    this.gyroCount = 0L;
                    this.gyroDropLevel = 0;
                    if (frequency > 450.0) {
                        this.gyroDropLevel = 4;
                    } else if (frequency > 360.0) {
                        this.gyroDropLevel = 3;
                    } else if (frequency > 270.0) {
                        this.gyroDropLevel = 2;
                    } else if (frequency > 180.0) {
                        this.gyroDropLevel = 1;
                    }
                }
                final int level = this.gyroDropLevel;
                if (level > 0) {
                    if (++this.gyroDropCounter <= level) {
                        final long lastReport = this.lastGyroDropReport;
                        if (lastReport == 0L || timestamp - lastReport > 4E10) {
                            SessionUploader.logInfo("GYRO Dropping frames report suspected freq based on 2 sample "
                                    + 1E09 / (timestamp - this.lastGyroSampleTimestamp)
                                    + " af " + this.freqAccel + " gf " + this.freqGyro);
                            this.lastGyroDropReport = timestamp;
                        }
                        return;
                    }
                    this.gyroDropCounter = 0;
                }
                this.lastGyroSampleTimestamp = timestamp;
            }
            queueEvent(event);
        } catch (Exception e) {
            SessionUploader.logException("Error while processing sensor on changed", e);
        }
    }

    /**
     * Merges readings into sampleQueue and, on each accel reading, flushes everything older than
     * 200 ms through dispatch. It is synchronized on the instance like dispatch, so a flush and a
     * new reading never interleave. Gyro readings only add entries, so if accel stops the queue
     * grows until the size guard trips.
     */
    public final synchronized void queueEvent(SensorReading event) {
        final int type = event.kind;

        // Above 1000 pending entries the whole queue and the current event are discarded instead
        // of being processed late.
        if (this.sampleQueue.size() > 1000) {
            this.sampleQueue.clear();
            SessionUploader.logException("QUEUE issue, more than 1000 in queue. Means that accelero has stopped.", null);
            return;
        }

        if (type == TYPE_TEMPERATURE) {
            // Temperature is not queued; only the value in axes[0] is kept.
            this.temperature = event.axes[0];
        } else if (type == TYPE_ACCEL) {
            final SensorSample acc;

            // A gyro reading may already have created the entry for this timestamp, in which case
            // the accel half is added to it.
            if (this.sampleQueue.containsKey(event.timestamp)) {
                acc = this.sampleQueue.get(event.timestamp);
                System.arraycopy(event.axes, 0, acc.accelValues, 0, 3);
                acc.accelTime = System.currentTimeMillis();
                acc.accelValues[3] = this.temperature;
            } else {
                acc = new SensorSample();
                System.arraycopy(event.axes, 0, acc.accelValues, 0, 3);
                acc.accelTime = System.currentTimeMillis();
                this.sampleQueue.put(event.timestamp, acc);
                acc.accelValues[3] = this.temperature;
            }
            acc.accelReady = true;

            // samples older than 200 ms are processed in timestamp order
            final SortedMap<Long, SensorSample> futureSamples = this.sampleQueue.headMap(event.timestamp - 200000000L);
            // headMap is a view of keys strictly below this timestamp minus 200,000,000 ns; an
            // accel at 1.5e9 ns releases keys below 1.3e9 ns. Within one entry gyro goes first, so
            // processAccel sees the orientation that includes that gyro step.
            for (Map.Entry<Long, SensorSample> gasample : futureSamples.entrySet()) {
                final SensorSample v = gasample.getValue();
                final long k = gasample.getKey();
                if (v.gyroReady) {
                    // The fourth argument is the wall-clock time in milliseconds taken when the
                    // reading was queued, not the sensor time.
                    dispatch(TYPE_GYRO, v.gyroValues, k, v.gyroTime);
                }
                if (v.accelReady) {
                    dispatch(TYPE_ACCEL, v.accelValues, k, v.accelTime);
                }
            }
            // Clearing the view removes the released entries from sampleQueue itself.
            futureSamples.clear();
        } else if (type == TYPE_GYRO) {
            final SensorSample g;
            // Gyro readings never trigger a flush; they wait for a later accel reading to release
            // them.
            if (this.sampleQueue.containsKey(event.timestamp)) {
                g = this.sampleQueue.get(event.timestamp);
                System.arraycopy(event.axes, 0, g.gyroValues, 0, 3);
                g.gyroTime = System.currentTimeMillis();
                g.gyroReady = true;
            } else {
                g = new SensorSample();
                System.arraycopy(event.axes, 0, g.gyroValues, 0, 3);
                g.gyroTime = System.currentTimeMillis();
                this.sampleQueue.put(event.timestamp, g);
                g.gyroReady = true;
            }
        }
    }

    /**
     * Calibrates one accel reading in place, rotates it into the world frame and, in Normal or
     * ReadFile mode without a frequency issue, passes it with the gathered gyro history to the
     * height calculator. Returns null before the first orientation, an empty string when useRaw is
     * true or no frame was produced, and otherwise null or a CSV row depending on how far the
     * frame's timestampNanos lies from lastSample.
     */
    public final String processAccel(float[] values, long timestamp, long timestampNanos) {
        // make sure initialized
        if (!this.calibrationLoaded) {
            // An empty object gives angles 0, gains 1 and offsets 0, which leaves the reading
            // unchanged below.
            this.loadCalibration("{}");
        }

        if (!useRaw) {
            // save raw data
            System.arraycopy(values, 0, this.accelRaw, 0, 3);
        }

        // adjust against calibrated values
        values[0] = (values[0] - this.calibrationOffsets[0]) / this.calibrationGains[0];
        // Each axis follows the same rule; for example offset 0.1 and gain 1.02 turn a raw 9.9
        // into (9.9 - 0.1) / 1.02 ≈ 9.608.
        values[1] = (values[1] - this.calibrationOffsets[1]) / this.calibrationGains[1];
        values[2] = (values[2] - this.calibrationOffsets[2]) / this.calibrationGains[2];
        if (!calibrationMatrixDisabled) {
            values[0] = values[0] * calibrationMatrix[0][0] + values[1] * calibrationMatrix[0][1] + values[2] * calibrationMatrix[0][2]; // x
            values[1] = values[0] * calibrationMatrix[1][0] + values[1] * calibrationMatrix[1][1] + values[2] * calibrationMatrix[1][2]; // y
            values[2] = values[0] * calibrationMatrix[2][0] + values[1] * calibrationMatrix[2][1] + values[2] * calibrationMatrix[2][2]; // z
        }
        // Stored for processGyro, which feeds the latest calibrated accel into both attitude
        // filters.
        System.arraycopy(values, 0, this.currentAccel, 0, 3);

        // orientationInitialized is set only by processGyro, so accel frames before the first gyro
        // sample are calibrated but go no further.
        if (!session.orientationInitialized) {
            return null; // no orientation yet
        }

        final float ax = values[0];
        final float ay = values[1];
        final float az = values[2];

        // Gravity is derived from the current orientation, not from the accel reading.
        session.gravity = Kinematics.gravityOf(session.orientation);
        session.gravity.scaleByGravity();
        // acceleration in g, rotated into the world frame
        final Vector3 accelInG = new Vector3(ax / 9.80665f, ay / 9.80665f, az / 9.80665f);
        session.vertical = Kinematics.rotate(session.orientation, accelInG);
        session.vertical.scaleByGravity();

        FrameState output = null;
        try {
            // Calibrate, Recovery and WriteFile modes, and any frequency issue, leave output null,
            // which also clears previousSample below.
            if ((this.mode.equals(Mode.Normal) || this.mode.equals(Mode.ReadFile)) && !this.frequencyIssue) {
                output = this.jumpCalculator.processFrame(previousSample, timestamp, session.vertical.x,
                        session.vertical.y, session.vertical.z, this.history, values, session.gravity, timestampNanos);
                // Each gyro sample is handed over only once, because the history restarts after
                // every frame.
                this.history.clear();

                // add orientation and raw data
                final Quaternion orientation = new Quaternion(session.orientation.w, session.orientation.x,
                        session.orientation.y, session.orientation.z);
                // Stores the pre-calibration accel in accelValues and the pre-bias gyro in
                // gravityValues, along with the last GPS point, this frame's sensor time as
                // startTime and the last gyro time as endTime.
                if (!useRaw) {
                    final float[] rawGyro = this.lastOutput; // original gyro data (non-filtered)
                    final GpsPoint point = this.speedTracker.previousPoint;
                    final long lastGyroTime = this.lastGyroTimestamps;

                    System.arraycopy(this.accelRaw, 0, output.accelValues, 0, 3);
                    System.arraycopy(rawGyro, 0, output.gravityValues, 0, 3);
                    output.sample = point;
                    output.startTime = timestamp;
                    output.endTime = lastGyroTime;
                }
                output.orientation = orientation;
            }
        } catch (Exception e) {
            // A failure here still lets previousSample be overwritten with whatever output holds
            // at that point.
            SessionUploader.logException("Processing event failed. ", e);
        }

        // processGyro reads this on its next call; a null here stops gyro history and scoring
        // until a frame is produced again.
        previousSample = output;
        if (!useRaw && output != null) {
            // Frames within 5000 units of lastSample are candidates for a row; a larger gap, or no
            // lastSample yet, only moves lastSample to output and returns null.
            if (lastSample != null && Math.abs(output.timestampNanos - lastSample.timestampNanos) <= 5000L) {
                // no double fixes if possible
                if (output.timestampNanos - lastSample.timestampNanos <= 3000L) {
                    // Gaps of 3000 or less, including output older than lastSample by up to 5000,
                    // produce nothing and leave lastSample as it is.
                    return null;
                }
                // For a gap from 3001 to 5000 the row comes from the calculator's stored frames,
                // the earliest with a key from lastSample + 1 to lastSample + 39, since subMap
                // excludes the upper bound. Example: lastSample at 10000 and output at 14000
                // search keys 10001 to 10039.
                final ArrayList<FrameState> frame = new ArrayList<>(this.jumpCalculator.frames
                        .subMap(lastSample.timestampNanos + 1L, lastSample.timestampNanos + 40L).values());
                // No stored frame in that range means no row, and lastSample stays unchanged.
                if (frame.size() < 1) {
                    return null;
                }
                // The chosen frame becomes the new reference, so the next comparison starts from
                // it rather than from output.
                lastSample = frame.get(0);

                final NumberFormat format = this.numberFormat;
                final String velocityX = format.format(lastSample.velocity.x);
                final String velocityY = format.format(lastSample.velocity.y);
                final String velocityZ = format.format(lastSample.velocity.z);
                final String accelX = format.format(lastSample.accelValues[0]);
                final String accelY = format.format(lastSample.accelValues[1]);
                final String accelZ = format.format(lastSample.accelValues[2]);
                final String rawX = format.format(lastSample.gravityValues[0]);
                final String rawY = format.format(lastSample.gravityValues[1]);
                final String rawZ = format.format(lastSample.gravityValues[2]);
                final String temperatureText = format.format(lastSample.temperature);
                final String pressureText = format.format(lastSample.pressure);
                final String rawBaroText = format.format(lastSample.rawBaro);
                final long frameStart = lastSample.startTime;
                final long frameEnd = lastSample.endTime;
                final String smoothedBaroText = format.format(lastSample.smoothedBaro);
                final GpsPoint point = lastSample.sample;
                final String pointFields;
                // Longitude and latitude are appended with default double formatting; the other
                // GPS fields use the six-decimal format.
                if (point != null) {
                    final String smoothedSpeed = format.format(point.smoothedSpeed);
                    final String speed = format.format(lastSample.sample.speed);
                    final String accuracy = format.format(lastSample.sample.accuracy);
                    final String bearing = format.format(lastSample.sample.getBearing());
                    final String bearingAccuracy = format.format(lastSample.sample.bearingAccuracy);
                    final long pointTime = lastSample.sample.timestamp;
                    pointFields = point.longitude + ";" + point.latitude + ";" + smoothedSpeed + ";" + speed + ";"
                            + accuracy + ";" + bearing + ";" + bearingAccuracy + ";" + pointTime;
                } else {
                    // Eight zero columns keep the CSV width the same when no GPS point
                    // exists.
                    pointFields = "0;0;0;0;0;0;0;0";
                }
                final long frameTime = lastSample.frameTime;
                final String distance = format.format(lastSample.distance);
                final String energy = format.format(lastSample.energy);
                final String velocityEstimate = format.format(lastSample.velocityEstimate);
                final String accelerationEstimate = format.format(lastSample.accelerationEstimate);

                // 37 semicolon-separated columns: velocity (3), six zeros, accel (3), raw (3),
                // temperature, pressure, raw baro, start and end time, smoothed baro, three zeros,
                // eight GPS fields, frame time, distance, energy and the two estimates.
                final String csv = new StringBuilder()
                        .append(velocityX).append(";").append(velocityY).append(";").append(velocityZ)
                        .append(";0;0;0;0;0;0;")
                        .append(accelX).append(";").append(accelY).append(";").append(accelZ).append(";")
                        .append(rawX).append(";").append(rawY).append(";").append(rawZ).append(";")
                        .append(temperatureText).append(";").append(pressureText).append(";").append(rawBaroText)
                        .append(";").append(frameStart).append(";").append(frameEnd).append(";")
                        .append(smoothedBaroText).append(";0;0;0;").append(pointFields).append(";")
                        .append(frameTime).append(";").append(distance).append(";").append(energy).append(";")
                        .append(velocityEstimate).append(";").append(accelerationEstimate)
                        .toString();
                // The same row is written to the calculator's log and returned to the caller.
                this.jumpCalculator.writeLog(csv);
                return csv;
            }
            lastSample = output;
            return null;
        }
        return "";
    }

    /**
     * Removes gyro bias, advances the orientation filters with the latest accel, publishes the new
     * orientation to the session and, once a frame exists, records the sample for processAccel and
     * periodically scores orientation change. timestamp is the sensor time in nanoseconds, and
     * values is overwritten with the bias-corrected rates.
     */
    public final void processGyro(float[] values, long timestamp) {
        // During a frequency issue the orientation stays frozen and lastGyroTimestamps is not
        // advanced.
        if (this.frequencyIssue) {
            return;
        }

        // store original gyro values
        System.arraycopy(values, 0, this.lastOutput, 0, 3);

        final float gx = values[0];
        final float gy = values[1];
        final float gz = values[2];
        // The fixed offset from calibration is removed first; the automatic estimate then works on
        // what remains.
        final Vector3 bias = this.bias;
        // apply bias
        Vector3 corrected = new Vector3(1);
        corrected.x = gx - bias.x;
        corrected.y = gy - bias.y;
        corrected.z = gz - bias.z;
        // corrected ends as the residual against the estimate held before this sample, whether or
        // not the estimate moves on this step.
        if (automatic_bias) {
            // automatic bias calculation
            final GyroBiasTracker tracker = this.biasTracker;
            final Vector3 estimate = tracker.estimate;
            final Vector3 residual = new Vector3(1);
            residual.x = corrected.x - estimate.x;
            residual.y = corrected.y - estimate.y;
            residual.z = corrected.z - estimate.z;
            // more than 3 degrees per second is treated as motion
            if (Math.abs(residual.x) > 0.05235987755982988
                    || Math.abs(residual.y) > 0.05235987755982988
                    || Math.abs(residual.z) > 0.05235987755982988) {
                // significant motion, reset
                tracker.count = 0;
            } else {
                final int current = tracker.count;
                // The estimate adapts only after stillSamplesNeeded consecutive still samples (500
                // after reset), and a single moving sample restarts the count. At 100 Hz that is 5
                // s of stillness.
                if (current < tracker.stillSamplesNeeded) {
                    tracker.count = current + 1;
                } else {
                    // After reset the weight is 0.12566371 / 100 ≈ 0.00126, so a still residual of
                    // 0.01 rad/s moves the estimate by about 0.0000126 rad/s per sample.
                    final float weight = tracker.weight;
                    final Vector3 updated = new Vector3(1);
                    updated.x = estimate.x + residual.x * weight;
                    updated.y = estimate.y + residual.y * weight;
                    updated.z = estimate.z + residual.z * weight;
                    tracker.estimate = updated;
                }
            }
            corrected = residual;
        }

        // apply bias correction
        values[0] = corrected.x;
        values[1] = corrected.y;
        values[2] = corrected.z;

        // Pairs the gyro step with the most recent calibrated accel from processAccel; before any
        // accel frame these are zeros.
        final float accx = this.currentAccel[0];
        final float accy = this.currentAccel[1];
        final float accz = this.currentAccel[2];
        final long lastTimestampNanos = session.lastTimestampNanos;
        // Sensor times are nanoseconds, so a 10,000,000 ns gap gives dt = 0.01 s, the same value
        // used while the session has no previous time.
        final float dt = lastTimestampNanos == 0L ? 0.01f : (timestamp - lastTimestampNanos) / 1e9f;

        double nominal_gain = accelNoiseScale;
        final int remaining = session.calibration;
        // While the session calibration counter runs, each gyro sample lowers the gain by
        // rateStep. After that, accelNoiseScale is used.
        if (remaining > 0) {
            session.calibration = remaining - 1;
            // Example: with maxDelta 0.5 and rateStep 0.01 the gains run 0.49, 0.48 and so on, one
            // step per sample, until the counter reaches 0.
            nominal_gain = session.maxDelta - session.rateStep;
            session.maxDelta = nominal_gain;
        }

        // The main filter always runs, and its quaternion becomes session.orientation below.
        session.accelFilter.updateAttitude(values[0], values[1], values[2], accx, accy, accz, dt, nominal_gain);
        final HeightCalculator calculator = this.jumpCalculator;
        if (calculator != null) {
            final JumpDetector jumpTracker = calculator.tracker;
            // The second filter runs only while a jump tracker exists and is not in state 1, using
            // the gain in noiseValues that reset() fills.
            if (jumpTracker != null && jumpTracker.state != 1) {
                session.gravityFilter.updateAttitude(values[0], values[1], values[2], accx, accy, accz, dt,
                        noiseValues.get(0).doubleValue());
            }
        }

        // From here on processAccel no longer returns null early.
        session.orientationInitialized = true;
        final OrientationFilter fusion = session.accelFilter;
        session.orientation = new Quaternion(fusion.qw, fusion.qx, fusion.qy, fusion.qz);
        session.lastTimestampNanos = timestamp;

        // skip due to no orientation data
        if (previousSample == null) {
            return;
        }

        final TimedSample gyroSample = new TimedSample();
        System.arraycopy(values, 0, gyroSample.vector, 0, 3);
        gyroSample.tsStart = this.lastGyroTimestamps;
        gyroSample.tsEnd = timestamp;

        this.history.add(gyroSample);
        // The cap bounds memory when no accel frame consumes the history; the oldest samples go
        // first.
        while (this.history.size() > 500) {
            this.history.remove(0);
        }

        // The first stored sample has no previous gyro time, so that entry keeps tsStart 0 and the
        // current time is taken over.
        if (lastGyroTimestamps == 0L) {
            SessionUploader.logException("Gyro time 0", null);
            lastGyroTimestamps = timestamp;
        }

        // Scoring runs only for Board and Chest, and calc_count limits it to every 11th eligible
        // sample; in ReadFile mode it never runs.
        if ((placement == Placement.Board || placement == Placement.Chest) && lastGyroTimestamps != 0L) {
            final Quaternion currentOrientation = session.orientation;
            if (currentOrientation != null && ++this.calc_count > 10 && previousSample != null
                    && mode != Mode.ReadFile) {
                final float qy = currentOrientation.y;
                final float halfMinusY2 = 0.5f - qy * qy;
                final float qw = currentOrientation.w;
                final float qx = currentOrientation.x;
                final float qz = currentOrientation.z;
                // Euler angles in degrees, with 57.295776 ≈ 180/π; the atan2 arguments are the
                // usual quaternion formula with both sides halved, which leaves the angle
                // unchanged.
                final float pitch = (float) Math.atan2(qy * qz + qw * qx, halfMinusY2 - qx * qx) * 57.295776f;
                final float sinRot = (qw * qy - qz * qx) * 2.0f;
                // The sine is clamped so asin never sees values beyond ±1 from rounding, and the
                // angle saturates at ±90°.
                final float rot = (sinRot <= -1.0f ? -1.5707964f : sinRot >= 1.0f ? 1.5707964f : (float) Math.asin(sinRot))
                        * 57.295776f;
                final float yaw = (float) Math.atan2(qx * qy + qw * qz, halfMinusY2 - qz * qz) * 57.295776f;

                // Debug only: queues the angles, gravity and several fields of the previous frame
                // as an orientation event.
                if (this.debug) {
                    final JsonObject event = new JsonObject();
                    event.put("azi", 0.0);
                    event.put("gx", session.gravity.x);
                    event.put("gy", session.gravity.y);
                    event.put("gz", session.gravity.z);
                    event.put("qw", session.orientation.w);
                    event.put("qx", session.orientation.x);
                    event.put("qy", session.orientation.y);
                    event.put("qz", session.orientation.z);
                    event.put("roll", rot);
                    event.put("pitch", pitch);
                    event.put("yaw", yaw);
                    event.put("linex", previousSample.temperature);
                    event.put("liney", previousSample.pressure);
                    event.put("linez", previousSample.rawBaro);
                    event.put("ax", previousSample.rotationVector[0]);
                    event.put("ay", previousSample.rotationVector[1]);
                    event.put("az", previousSample.rotationVector[2]);
                    event.put("gyx", 0);
                    event.put("gyy", 0);
                    event.put("gyz", 0);
                    event.put("pressure", 0.0f);
                    event.put("pressurelp", 0.0f);
                    event.put("relativeheight", 0.0f);
                    event.put("height", previousSample.accelerationEstimate);
                    event.put("fusion", "Magic");
                    SessionUploader.enqueueEvent("orientation", event);
                }

                final float az = Math.abs(rot);
                // The score is the sum of absolute angles, and ascore smooths its change between
                // scoring passes.
                final float partialScore = Math.abs(pitch) + az;
                final double currentScore = Math.abs(yaw) + partialScore;
                final FrameState sample = previousSample;
                sample.calibrated = true;
                // Example: ascore 0, previous sum 30 and current sum 47 give (0 + 47 - 30) / 1.7 =
                // 10; the result is stored on the previous frame as verticalOffset and marks it
                // calibrated.
                sample.verticalOffset = this.ascore = (this.ascore + currentScore - this.aprev) / 1.7;
                if (coachingEnabled) {
                    final Vector3 gravity = session.gravity;
                    final float gravityX = gravity.x;
                    final float gravityY = gravity.y;
                    final float gravityZ = gravity.z;

                    // Elevation in degrees of the gravity x component above the y–z plane; gravity
                    // (0.5, 0, 0.866) gives atan2(0.5, 0.866) = 30°.
                    final double altitudeCoach = Math.atan2(gravityX, Math.sqrt(gravityZ * gravityZ + gravityY * gravityY))
                            * 180.0 / Math.PI;

                    final JsonObject coach = new JsonObject();
                    coach.put("speed", this.speedTracker.previousPoint.smoothedSpeed);
                    coach.put("heading", this.speedTracker.previousPoint.getBearing());
                    coach.put("winddir", this.speedTracker.windDir);
                    coach.put("angle", altitudeCoach);
                    SessionUploader.enqueueEvent("coaching", coach);
                }

                // Stored so the next pass scores only the change since this one.
                this.aprev = currentScore;
                this.calc_count = 0;
            }
        }

        // Only reached when previousSample exists, so while no frame exists the next stored sample
        // still starts from the older time.
        this.lastGyroTimestamps = timestamp;
    }

    /**
     * Restores per-placement gains and clears the queue, rate measurement, history, bias tracking,
     * frame state and static jump counters. Both rates go back to -1, so the next accel event sets
     * frequencyIssue until both sensors measure at least 75 Hz over a full 5-second window.
     */
    public final void reset() {
        final ArrayList<Double> accelNoise = accelNoiseList;
        final ArrayList<Double> noise = noiseValues;
        noise.clear();
        accelNoise.clear();
        // Board uses 0.05 for both filter gains and also fills accelNoiseList; every other
        // placement puts 0.01 into noiseValues and leaves accelNoiseList empty.
        if (placement == Placement.Board) {
            accelNoiseScale = 0.05f;
            noise.add(0.05d);
            accelNoise.add(0.02d);
            accelDecayFactor = 0.98f;
            gyroDecayFactor = 0.98f;
        } else {
            accelDecayFactor = 0.99f;
            gyroDecayFactor = 0.99f;
            if (placement != Placement.WatchLQ && placement != Placement.Garmin) {
                accelNoiseScale = 0.03f;
            } else {
                accelNoiseScale = 0.05f;
            }
            noise.add(0.01d);
        }
        this.sampleQueue.clear();
        this.startTime = System.currentTimeMillis();
        this.lastGyroTimestamps = 0L;
        this.freqGyro = -1.0;
        this.frequencyIssue = false;
        this.accelCount = 0L;
        this.accelWindowStart = 0L;
        this.history.clear();
        this.gyroCount = 0L;
        this.freqAccel = -1.0;
        // A fresh tracker drops any learned bias; 500 still samples must pass before it adapts
        // again at weight ≈ 0.00126.
        final GyroBiasTracker biasTracker = new GyroBiasTracker();
        this.biasTracker = biasTracker;
        biasTracker.weight = 1.0f / 100 * 0.12566371f;
        biasTracker.stillSamplesNeeded = 500;
        biasTracker.count = 0;
        biasTracker.estimate = GyroBiasTracker.ZERO;
        // With previousSample null, processGyro stops recording history until processAccel
        // produces a frame.
        previousSample = null;
        this.lastEventTime = 0L;
        this.gyroWindowStart = 0L;
        JumpCalculator.jumpCount = 0L;
        JumpCalculator.firstJumpMillis = 0L;
        JumpDetector.smoothedPeakRate = 0.0;
        JumpCalculator.gpsOffset = 0.0;
        SensorSession.INSTANCE.reset();
        final HeightCalculator calculator = this.jumpCalculator;
        if (calculator != null) {
            // remove old data
            calculator.frames.clear();
            // Without a tracker, processGyro skips the gravity filter until a new one is set.
            calculator.tracker = null;
        }
    }

    /**
     * Counts accel events in millisecond windows longer than 5000 ms and turns the count into a
     * rate with integer division by 5; 1003 events give 200 Hz and drop level 1. It then keeps
     * frequencyIssue set while either the accel or the last gyro rate is below 75 Hz, including
     * the -1 they hold before their first window, and logs only when the flag changes.
     */
    public final void updateFrequency(long timestamp) {
        if (accelWindowStart == 0L) {
            accelWindowStart = timestamp;
        }
        final long count = accelCount += 1L;
        if (timestamp - accelWindowStart > 5000L) {
            final double frequency = count / 5L;
            freqAccel = frequency;
            accelDropLevel = 0;
            if (frequency > 450.0) {
                accelDropLevel = 4;
            } else if (frequency > 360.0) {
                accelDropLevel = 3;
            } else if (frequency > 270.0) {
                accelDropLevel = 2;
            } else if (frequency > 180.0) {
                accelDropLevel = 1;
            }
            accelWindowStart = timestamp;
            accelCount = 0L;
        }
        final double accelFrequency = freqAccel;
        if (accelFrequency < 75.0 || freqGyro < 75.0) {
            if (!this.frequencyIssue) {
                SessionUploader.logException("Frequency issue 2 accel freq " + accelFrequency + " gyro freq " + freqGyro
                        + " at time " + timestamp, null);
            }
            this.frequencyIssue = true;
        } else if (frequencyIssue) {
            this.frequencyIssue = false;
            SessionUploader.logException("freq issue resolved", null);
        }
    }

    /**
     * Routes a released queue entry by kind; it shares the instance lock with queueEvent, which
     * calls it while already holding that lock.
     */
    public final synchronized void dispatch(int type, float[] values, long timestamp, long timestampNanos) {
        if (type == TYPE_ACCEL) {
            processAccel(values, timestamp, timestampNanos);
        } else if (type == TYPE_GYRO) {
            processGyro(values, timestamp);
        }
    }

    /**
     * Reads per-axis angles, gains and offsets from a JSON string, builds the rotation matrix from
     * the angles and may replace the fixed gyro bias. Missing keys fall back to angle 0, gain 1
     * and offset 0, and the literal text null is read as an empty object.
     */
    public final void loadCalibration(String jsonAsString) {
        if (jsonAsString.equals("null")) jsonAsString = "{}";
        // Marked loaded before parsing, so an unreadable string is not retried on every accel
        // frame.
        this.calibrationLoaded = true;
        JsonObject json;
        try {
            json = new JsonObject(jsonAsString);
            SessionUploader.logInfo("parse calibration ".concat(jsonAsString));
        } catch (UploadException e) {
            // A parse failure returns early and keeps the values already in the arrays.
            SessionUploader.logException("JSON issue", e);
            return;
        }
        try {
            this.calibrationAngles[0] = json.has("KEY_PREF_CALIBRATION_ANGLE_0") ? json.getFloat("KEY_PREF_CALIBRATION_ANGLE_0") : 0;
            this.calibrationAngles[1] = json.has("KEY_PREF_CALIBRATION_ANGLE_1") ? json.getFloat("KEY_PREF_CALIBRATION_ANGLE_1") : 0;
            this.calibrationAngles[2] = json.has("KEY_PREF_CALIBRATION_ANGLE_2") ? json.getFloat("KEY_PREF_CALIBRATION_ANGLE_2") : 0;
            this.calibrationGains[0] = json.has("KEY_PREF_CALIBRATION_GAIN_0") ? json.getFloat("KEY_PREF_CALIBRATION_GAIN_0") : 1;
            this.calibrationGains[1] = json.has("KEY_PREF_CALIBRATION_GAIN_1") ? json.getFloat("KEY_PREF_CALIBRATION_GAIN_1") : 1;
            this.calibrationGains[2] = json.has("KEY_PREF_CALIBRATION_GAIN_2") ? json.getFloat("KEY_PREF_CALIBRATION_GAIN_2") : 1;
            this.calibrationOffsets[0] = json.has("KEY_PREF_CALIBRATION_OFFSET_0") ? json.getFloat("KEY_PREF_CALIBRATION_OFFSET_0") : 0;
            this.calibrationOffsets[1] = json.has("KEY_PREF_CALIBRATION_OFFSET_1") ? json.getFloat("KEY_PREF_CALIBRATION_OFFSET_1") : 0;
            this.calibrationOffsets[2] = json.has("KEY_PREF_CALIBRATION_OFFSET_2") ? json.getFloat("KEY_PREF_CALIBRATION_OFFSET_2") : 0;
            // Gains below 0.5, including zero and negatives, are replaced by 1 before processAccel
            // divides by them.
            if (this.calibrationGains[0] < 0.5) this.calibrationGains[0] = 1;
            if (this.calibrationGains[1] < 0.5) this.calibrationGains[1] = 1;
            if (this.calibrationGains[2] < 0.5) this.calibrationGains[2] = 1;
            // rotation matrix from the calibration angles (degrees)
            this.calibrationMatrix[0][0] = (float) (Math.cos(Math.toRadians(calibrationAngles[2])) * Math.cos(Math.toRadians(calibrationAngles[0])) + Math.sin(Math.toRadians(calibrationAngles[2])) * Math.sin(Math.toRadians(calibrationAngles[1])) * Math.sin(Math.toRadians(calibrationAngles[0])));
            this.calibrationMatrix[0][1] = (float) (Math.cos(Math.toRadians(calibrationAngles[1])) * Math.sin(Math.toRadians(calibrationAngles[0])));
            this.calibrationMatrix[0][2] = (float) (-Math.sin(Math.toRadians(calibrationAngles[2])) * Math.cos(Math.toRadians(calibrationAngles[0])) + Math.cos(Math.toRadians(calibrationAngles[2])) * Math.sin(Math.toRadians(calibrationAngles[1])) * Math.sin(Math.toRadians(calibrationAngles[0])));
            this.calibrationMatrix[1][0] = (float) (-Math.cos(Math.toRadians(calibrationAngles[2])) * Math.sin(Math.toRadians(calibrationAngles[0])) + Math.sin(Math.toRadians(calibrationAngles[2])) * Math.sin(Math.toRadians(calibrationAngles[1])) * Math.cos(Math.toRadians(calibrationAngles[0])));
            this.calibrationMatrix[1][1] = (float) (Math.cos(Math.toRadians(calibrationAngles[1])) * Math.cos(Math.toRadians(calibrationAngles[0])));
            this.calibrationMatrix[1][2] = (float) (Math.sin(Math.toRadians(calibrationAngles[2])) * Math.sin(Math.toRadians(calibrationAngles[0])) + Math.cos(Math.toRadians(calibrationAngles[2])) * Math.sin(Math.toRadians(calibrationAngles[1])) * Math.cos(Math.toRadians(calibrationAngles[0])));
            this.calibrationMatrix[2][0] = (float) (Math.sin(Math.toRadians(calibrationAngles[2])) * Math.cos(Math.toRadians(calibrationAngles[1])));
            this.calibrationMatrix[2][1] = (float) (-Math.sin(Math.toRadians(calibrationAngles[1])));
            this.calibrationMatrix[2][2] = (float) (Math.cos(Math.toRadians(calibrationAngles[2])) * Math.cos(Math.toRadians(calibrationAngles[1])));

            // overwrite gyro avg values
            if (json.has("gyrozavg")) {
                this.bias = new Vector3(
                        json.getFloat("gyroxavg"),
                        json.getFloat("gyroyavg"),
                        json.getFloat("gyrozavg")
                );
            }
        } catch (Exception e) {
            // Any failure after parsing leaves the fields assigned so far in place and is only
            // logged.
            try {
                SessionUploader.logException("Parse issues, probably simulator ", e);
            } catch (UploadException u) {
                SessionUploader.logException("JSON issue", u);
            }
        }
    }

    /**
     * One queue slot per sensor timestamp, holding an accel half and a gyro half, each with its
     * wall-clock queue time and a flag telling whether that half has arrived.
     */
    public final class SensorSample {
        /**
         * Three axes, plus the temperature at queue time in slot 3.
         */
        public final float[] accelValues = new float[4];
        public long accelTime = 0L;
        public long gyroTime = 0L;
        /**
         * Only the first three slots are written.
         */
        public final float[] gyroValues = new float[4];
        public boolean accelReady = false;
        public boolean gyroReady = false;
    }

    /**
     * Sensor placement; reset() chooses filter gains from it, and processGyro scores orientation
     * only for Board and Chest.
     */
    public enum Placement {
        Board,
        Chest,
        Watch,
        WatchLQ,
        Garmin;
    }

    /**
     * Only Normal and ReadFile feed frames to the height calculator, and ReadFile skips
     * orientation scoring.
     */
    public enum Mode {
        Calibrate,
        Normal,
        ReadFile,
        Recovery,
        WriteFile;
    }
}
