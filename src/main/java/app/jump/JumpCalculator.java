/*
 * Turns a window of sensor frames around a suspected jump into a scored, filtered jump result and
 * publishes it. The constructor copies the frames and rejects windows with a start candidate past
 * the data or with more than three timing gaps. run calls scoreAirtime for every start candidate
 * and noise setting, keeps the analyzer with the smallest position drift, adjusts its height and
 * checks it with passesFilters. Accepted jumps get GPS data from locateJump, then go out as an
 * upload event, a line in a local file and a live post on the thread pool; large ones also wait in
 * pendingJumps for writePendingCsv. Jump counters, the GPS offset, the session and the last-jump
 * time are static and shared by all instances.
 */
package app.jump;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

/**
 * Each instance handles one detection window; instances read and write the static fields below, so
 * counters, gpsOffset and session are shared between runs.
 */
public final class JumpCalculator implements Runnable {

  /**
   * Sensor millis of the first accepted jump; set only while it is still 0.
   */
  public static long firstJumpMillis = 0L;
  /**
   * Count of accepted jumps; run increments it before the jump is located, so messages and file
   * names carry the number of the current jump.
   */
  public static long jumpCount = 0L;
  /**
   * Highest accepted jump height in meters, sent as maxheight in the live post.
   */
  public static double maxHeight = 0.0d;
  /**
   * Locale.US symbols keep a dot as the decimal separator whatever the device locale is.
   */
  public static final DecimalFormat heightFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
  public static final DecimalFormat airtimeFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
  public static final DecimalFormat distanceFormat = new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
  /**
   * Each constructor overwrites this, so currentStats, writePendingCsv and run use whichever
   * session the most recently built instance passed in.
   */
  public static HeightCalculator session = null;
  /**
   * Minimum height in meters; passesFilters rejects anything lower.
   */
  public static double minHeightRatio = 1.5d;
  /**
   * End sensor millis of the last jump higher than 5 m with more than 4 s airtime; run drops a new
   * jump that starts within 2 s of it.
   */
  public static long lastJumpMillis = 0L;
  public static final DecimalFormat preciseFormat =
      new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
  public static final DecimalFormat angleFormat =
      new DecimalFormat("0", new DecimalFormatSymbols(Locale.US));
  /**
   * run only reads these three values, into the unsaved jump line.
   */
  public static final double[] lastVector = new double[3];
  /**
   * Millisecond shift from frame epoch to GPS time; it stays 0 until locateJump first refines it,
   * and is smoothed after that.
   */
  public static double gpsOffset = 0;
  /**
   * Large jumps waiting for CSV export, keyed by the first frame's sensor millis.
   */
  public static final HashMap<Long, JumpRecord> pendingJumps = new HashMap<>();

  /**
   * Copies of the passed frames under the same keys; scoring writes its estimates to these copies,
   * not to the caller's frames.
   */
  public final TreeMap<Long, FrameState> samples = new TreeMap<>();
  /**
   * Cleared by the constructor on a late start candidate or on the fourth timing gap; run then
   * returns at once.
   */
  public boolean valid = true;
  public ArrayList<Long> startTimes = null;
  public long startEpoch = 0;
  public long gapCount = 0L;
  public final ArrayList<FrameState> sampleList = new ArrayList<>();

  public GpsPoint gpsEnd = null;
  public GpsPoint gpsStart = null;

  public Integer gpsStartWarning = null;
  public Integer gpsEndWarning = null;
  public String approachAngles = null;
  /**
   * Jump distance in meters; stays 0 unless locateJump sets it from GPS or from its fallback
   * estimate.
   */
  public Integer distance = 0;
  public Double maxSpeed = 0.0d;
  public ArrayList<String> tags = null;
  /**
   * Average approach velocity; run compares it with 130 before capping the height.
   */
  public double velocity = 0.0d;
  /**
   * Take-off time on the GPS clock: first frame epoch plus the truncated gpsOffset.
   */
  public long jumpEpoch = 0;
  /**
   * Estimated landing time on the GPS clock, used for the end point and the max speed window.
   */
  public long gpsTime = 0;
  /**
   * Every analyzer scored for this window, across all start candidates, mapped to its absolute
   * position drift.
   */
  public final HashMap<JumpAnalyzer, Double> airtimeScores = new HashMap<>();

  /**
   * passedSamples must not be empty, since lastKey throws on an empty map. Each frame is copied
   * through the FrameState copy constructor with statsNew, so the copies belong to the new
   * HeightCalculator.
   */
  public JumpCalculator(SortedMap<Long, FrameState> passedSamples, SortedMap<Long, FrameState> largeSamples, Long startEpochParm,
                        HeightCalculator statsNew, ArrayList<Long> startTimesNew, ArrayList<String> tagsP, double avgVelocity) {
    tags = tagsP;
    velocity = avgVelocity;

    for (Long key : largeSamples.keySet()) {
      FrameState old = largeSamples.get(key);
      FrameState secFirstSample =
              new FrameState(old, old.rawTimestampNanos, old.temperature, old.pressure, old.rawBaro, old.epochMillis, old.frameItems, old.rotationVector, old.velocity, statsNew, true);
      sampleList.add(secFirstSample);
    }

    // Must be set before run or locateJump call currentStats, which reads through this static
    // field.
    session = statsNew;
    this.startEpoch = startEpochParm;

    // A start candidate past the last sample leaves no frames to score, so the whole window is
    // rejected before any frame is copied into samples.
    startTimes = new ArrayList<>(startTimesNew);
    for (Long pt : startTimes) {
      if (pt > passedSamples.lastKey()) {
        SessionUploader.logException("Aborted jump, potential start greater than end of zValues. ", null);
        valid = false;
        return;
      }
    }
    long lastSampleTime = 0;
    // The first event sets the reference time, so it never counts as a gap by the sensorMillis
    // test.
    for (Long key : passedSamples.keySet()) {
      FrameState event = passedSamples.get(key);
      if (lastSampleTime == 0L)
        lastSampleTime = event.sensorMillis;

      ArrayList<TimedSample> sensorBuffer = event.frameItems;
      boolean badTiming = false;
      // More than 80 ms between consecutive sensorMillis counts as a gap, as does a gyro buffer
      // spanning more than 80 ms.
      if (event.sensorMillis - lastSampleTime > 80)
        badTiming = true;
      else if (sensorBuffer.size() > 0 && Math.abs(sensorBuffer.get(sensorBuffer.size() - 1).tsEnd - sensorBuffer.get(0).tsEnd) / 1000000 > 80)
        badTiming = true;

      // Gaps are counted over the whole window, not in a row: three are tolerated and the fourth
      // invalidates the window. The buffer test divides tsEnd by 1,000,000, so a span of
      // 95,000,000 reads as 95 ms and counts as a gap.
      if (badTiming) {
        gapCount++;
        if (gapCount > 3) {
          valid = false;
          SessionUploader.logException("Jump not validGravity because of gaps (more than 3) in events " + event.sensorMillis + " - " + lastSampleTime, null);
        }
      }

      // The frame that caused the fourth gap and every later frame are left uncopied.
      if (!valid)
        break;

      FrameState secondSample = new FrameState(event, event.rawTimestampNanos, event.temperature, event.pressure, event.rawBaro,
              event.epochMillis, event.frameItems, event.rotationVector, event.velocity, statsNew, true);

      // The orientation gets its own Quaternion, and the estimates already computed on the source
      // frame are carried over field by field.
      secondSample.orientation = new Quaternion(event.orientation.w, event.orientation.x, event.orientation.y, event.orientation.z);
      secondSample.verticalOffset = event.verticalOffset;
      secondSample.energy = event.energy;
      secondSample.distance = event.distance;
      secondSample.height = event.height;
      secondSample.smoothedBaro = event.smoothedBaro;
      secondSample.calibrated = event.calibrated;

      samples.put(key, secondSample);
      // Advanced only for copied frames, so the next gap test measures from the previous kept
      // frame.
      lastSampleTime = event.sensorMillis;
    }
  }

  /**
   * Hands the upload to the shared five-thread pool, so the caller returns at once.
   */
  public static void postAsync(String json) {
    LiveUploadTask task = new LiveUploadTask(json, true);
    executor.execute(task);
  }

  /**
   * Throws if no constructor has set the static session yet.
   */
  public static SpeedTracker currentStats() {
    return session.owner.speedTracker;
  }

  /**
   * Returns the entry whose value is closest to zero, or null for an empty map. Example: values
   * -2.0, 1.5 and 3.0 give the 1.5 entry; on a tie the first one the HashMap iteration reaches
   * stays.
   */
  public static Map.Entry<JumpAnalyzer, Double> minAbsEntry(HashMap<JumpAnalyzer, Double> map) {
    Map.Entry<JumpAnalyzer, Double> best = null;
    for (Map.Entry<JumpAnalyzer, Double> e : map.entrySet()) {
      if (best == null || Math.abs(best.getValue()) > Math.abs(e.getValue()))
        best = e;
    }
    return best;
  }

  /**
   * Bearings are appended in ascending time order of the view.
   */
  public static void collectValues(ConcurrentNavigableMap<Long, GpsPoint> view, ArrayList<Double> out) {
    for (Map.Entry<Long, GpsPoint> entry : view.entrySet()) {
      out.add(entry.getValue().getBearing());
    }
  }

  /**
   * Scores one candidate window with one pair of filter values by integrating twice and removing
   * linear drift. Each frame's height field is treated as vertical acceleration, velocityEstimate
   * as velocity and accelerationEstimate as position in meters. The new analyzer goes into
   * resultsMap with the absolute uncorrected end position as its score. The window must hold at
   * least one frame.
   */
  public static void scoreAirtime(SortedMap<Long, FrameState> passedSamples,
                                  HashMap<JumpAnalyzer, Double> resultsMap, boolean isExhaustive, double currentHeightFilter, double currentAccelFilter) {
    ArrayList<FrameState> stateEvents = new ArrayList<FrameState>();
    stateEvents.addAll(passedSamples.values());

    // These writes go to the window's own first FrameState, so every scoring of the same window
    // starts at rest at position zero, whatever an earlier call left on it.
    stateEvents.get(0).distance = 0.0;
    stateEvents.get(0).energy = 0.0;
    stateEvents.get(0).velocityEstimate = 0.0;
    stateEvents.get(0).accelerationEstimate = 0.0;

    var currAnalyzer = new JumpAnalyzer(stateEvents, isExhaustive, currentHeightFilter, currentAccelFilter);

    currAnalyzer.elapsedSeconds = 0.0;
    currAnalyzer.positionDrift = 0.0;
    currAnalyzer.recentAccel = new ArrayList<>();
    currAnalyzer.maxHeight = 0.0;

    // integrate the vertical acceleration to velocity
    FrameState previousSample = null;
    for (int i = 0; i < currAnalyzer.frames.size(); i++) {
      var currentSample = currAnalyzer.frames.get(i);

      if (previousSample != null) {
        // dt in seconds from sensorMillis, e.g. 12 ms gives 0.012 s; abs keeps it non-negative if
        // timestamps step back.
        double timeDiffS = (double) Math.abs(currentSample.sensorMillis - previousSample.sensorMillis) / 1000.0;
        // Euler step: previous velocity 1.0, height 2.0 and dt 0.012 give 1.024.
        currentSample.velocityEstimate = previousSample.velocityEstimate + (double) currentSample.height * timeDiffS;
      }
      previousSample = currentSample;
    }

    // The final velocity is spread evenly over the frames. Example: 0.5 m/s over 250 frames gives
    // 0.002 m/s per frame. The frames end at touch-down, still falling, so each frame loses this
    // share once rather than an accumulated one.
    double veloDriftPerFrameS = currAnalyzer.frames.get(currAnalyzer.frames.size() - 1).velocityEstimate / currAnalyzer.frames.size();

    previousSample = null;
    for (int i = 0; i < currAnalyzer.frames.size(); i++) {
      var currentSample = currAnalyzer.frames.get(i);

      if (previousSample != null) {
       var timeDiffS = (double) Math.abs(currentSample.sensorMillis - previousSample.sensorMillis) / 1000.0;

        // remove the average velocity drift per frame, then integrate to position
        currentSample.velocityEstimate -= veloDriftPerFrameS;
        // Position integrates the corrected velocity; the first frame has no predecessor and keeps
        // velocity and position at 0.
        currentSample.accelerationEstimate = previousSample.accelerationEstimate + (double) currentSample.velocityEstimate * timeDiffS;
      }
      previousSample = currentSample;
    }

    // The end position before correction is the candidate's score; run prefers the candidate whose
    // value is nearest zero.
    currAnalyzer.positionDrift = currAnalyzer.frames.get(currAnalyzer.frames.size() - 1).accelerationEstimate;
    // Example: a drift of 2.0 m over 400 frames removes 0.005 m per step.
    double posDriftPerFrameS = currAnalyzer.positionDrift / currAnalyzer.frames.size();
    previousSample = null;

    // remove the average position drift and track the peak height
    for (int i = 0; i < currAnalyzer.frames.size(); i++) {
      var currentSample = currAnalyzer.frames.get(i);

      if (previousSample != null) {
        // Accumulates the same dt, so peakFlight records seconds from window start to the peak.
        currAnalyzer.elapsedSeconds += (double) Math.abs(currentSample.sensorMillis - previousSample.sensorMillis) / 1000.0;

        double timeDiffS = (double) Math.abs(currentSample.sensorMillis - previousSample.sensorMillis) / 1000.0;
        // Each step subtracts one share of the drift, so after n-1 steps nearly the whole drift is
        // gone and the end position lands near drift/n instead of drift.
        currentSample.accelerationEstimate = currentSample.velocityEstimate * timeDiffS + (previousSample.accelerationEstimate - posDriftPerFrameS);

        // Meters to centimeters; maxHeight is kept in cm.
        double hCm = currentSample.accelerationEstimate * 100;
        if (hCm > currAnalyzer.maxHeight) {
          currAnalyzer.maxHeight = hCm;
          currAnalyzer.peakFlight = currAnalyzer.elapsedSeconds;
        }

        // Rolling window of the last three absolute height values, oldest removed first.
        currAnalyzer.recentAccel.add(Math.abs(currentSample.height));
        if (currAnalyzer.recentAccel.size() > 3) {
          currAnalyzer.recentAccel.remove(0);
        }
      }
      previousSample = currentSample;
    }

    SessionUploader.log(Level.INFO, "position z first run (airtime) positionz = " +
            JumpAnalyzer.numberFormat.format(currAnalyzer.positionDrift) + " velodrift " + veloDriftPerFrameS +
            " positiondrift " + posDriftPerFrameS + "  height " + currAnalyzer.maxHeight + " na drift correctie " + JumpAnalyzer.numberFormat.format(currAnalyzer.frames.get(currAnalyzer.frames.size() - 1).accelerationEstimate), null);

    // position left at the end after drift correction
    double heightAtJump = currAnalyzer.frames.get(currAnalyzer.frames.size() - 1).accelerationEstimate;

    // passesFilters rejects the analyzer when this leftover exceeds 3 m in magnitude.
    currAnalyzer.residualPosition = heightAtJump;

    resultsMap.put(currAnalyzer, Math.abs(currAnalyzer.positionDrift));
  }


  /**
   * Runs the checks in order and returns false at the first one that fails, after logging it.
   * jumpHeight is in centimeters after run's adjustments, airtime in seconds, and the analyzer's
   * positionDrift and residualPosition in meters.
   */
  public static boolean passesFilters(JumpAnalyzer analyzer, double jumpHeight, double airtime) {

    double heightM = jumpHeight / 100;
    // Example: 3 m with 6 s gives a ratio of 2 and is rejected. A zero height gives an infinite
    // ratio, rejected here when airtime exceeds 5 s and otherwise by the minimum height test
    // below.
    if (airtime / heightM > 1.5 && airtime > 5) {
      SessionUploader.logException("airtime abort Found jump but  to low or wrong ratio first time " + analyzer.frames.get(0).sensorMillis + " last time " + analyzer.frames.get(analyzer.frames.size() - 1).sensorMillis, null);
      return false;
    }

    if (heightM < JumpCalculator.minHeightRatio) {
      SessionUploader.logInfo("filter out to low");
      return false;
    }

      if (Math.abs(analyzer.residualPosition) >3) {
        SessionUploader.logException("airtime abort Found jump but  velocorrected positionz still has huge deviation, should be zero after velocor " + analyzer.frames.get(0).sensorMillis + " last time " + analyzer.frames.get(analyzer.frames.size() - 1).sensorMillis, null);
        return false;
      }

      // Example: a drift of -12 m on a 6 m jump gives a ratio of 2 and is rejected, except on the
      // Board placement.
      if (analyzer.positionDrift < -5.0) {
        double driftRatio = Math.abs(analyzer.positionDrift) / heightM;
        if (jumpHeight > 500 && jumpHeight < 2000 && driftRatio > 1.5 && OrientationFusion.placement != OrientationFusion.Placement.Board) {
          SessionUploader.logException("airtime aheight do drift ratio filter  " + analyzer.frames.get(0).sensorMillis + " last time " + analyzer.frames.get(analyzer.frames.size() - 1).sensorMillis, null);
          return false;
        }
      }
      if (Math.abs(analyzer.positionDrift) > 30) {
        SessionUploader.logException("to much drift  " + analyzer.frames.get(0).sensorMillis + " last time " + analyzer.frames.get(analyzer.frames.size() - 1).sensorMillis, null);
        return false;
      }

      // Low flights may not last long: under 5 m at most 8 s, and below under 10 m at most 15 s.
      if (heightM < 5.0 && airtime > 8.0) {
        SessionUploader.logException("airtime abort Found jump but  to low or wrong ratio first time " + analyzer.frames.get(0).sensorMillis + " last time " + analyzer.frames.get(analyzer.frames.size() - 1).sensorMillis, null);
        return false;
      }
      if (heightM < 10.0 && airtime > 15.0) {
        SessionUploader.logException("airtime abort Found jump but  to low or wrong ratio (2) first time " + analyzer.frames.get(0).sensorMillis + " last time " + analyzer.frames.get(analyzer.frames.size() - 1).sensorMillis, null);
        return false;
      }

      if (airtime > 25.0) {
        SessionUploader.logException("airtime abort Airtime to long " + analyzer.frames.get(0).sensorMillis + " last time " + analyzer.frames.get(analyzer.frames.size() - 1).sensorMillis, null);
        return false;
      }
      if (jumpHeight > 500.0) {
        // Compares the adjusted height with the analyzer's own peak, both in cm: a capped 600
        // against 2500 gives 0.24 and is rejected.
        var reverseDistortionRatio = Math.abs(Math.min(jumpHeight, analyzer.maxHeight) / Math.max(jumpHeight, analyzer.maxHeight));
        if (reverseDistortionRatio < 0.3) {
          SessionUploader.logException("airtime abort Found jump but  to low or wrong ratio (3) first time " + analyzer.frames.get(0).sensorMillis + " last time " + analyzer.frames.get(analyzer.frames.size() - 1).sensorMillis, null);
          return false;
        }
      }
      // verdictType 5 is rejected below 15 m; 1 and 2 are rejected at any height.
      if (analyzer.verdictType == 5 && heightM < 15)
      {
        SessionUploader.logException("Jump found abort but  because the height was so stable in time", null);
        return false;
      }
      if (analyzer.verdictType == 1 || analyzer.verdictType == 2) {
        SessionUploader.logException("Max height reached to late in jump, filtered out ", null);
        return false;
      }

    return true;
  }
  /**
   * Exports each pending jump once it is more than 20 s older than now, writing the frames of
   * sss.frames from 3 s before its key up to now to a semicolon-separated text file. now must be
   * in the same units as the keys. An IOException ends the whole pass, leaving the remaining
   * entries for the next call.
   */
  public static void writePendingCsv(Long now, HeightCalculator sss, SpeedTracker speedStatsM) {
    if (pendingJumps == null || pendingJumps.size() == 0)
      return;
    try {
      Iterator<Map.Entry<Long, JumpRecord>> iterator = pendingJumps.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<Long, JumpRecord> entry = iterator.next();
        Long jumpKey = entry.getKey();
        JumpRecord jumpValue = entry.getValue();
        // The entry is removed before writing, so a write that fails is not tried again.
        if (now - jumpKey > 20000) {
          iterator.remove();
          File gpxDir = new File(jumpValue.directory + "/");
          gpxDir.mkdirs();
          // subMap includes the lower bound and excludes now.
          ArrayList<FrameState> csvPoints = new ArrayList<>(sss.frames.subMap(jumpKey - 3000, now).values());
          // The name uses the static jumpCount at write time, which may have moved on since the
          // jump was queued.
          File csvFile = new File(jumpValue.directory + "/" + session.sessionId + "_jump" + jumpCount + "_" + jumpValue.timeString + "_" + csvPoints.get(0).epochMillis + ".txt");
          FileWriter g1FileWriter = new FileWriter(csvFile);
          // The header's 23 columns match the joined values below; it is written without the comma
          // replacement.
          g1FileWriter.write(
              "epoch;lplinez;gx;gy;gz;ax;ay;az;ex;ey;ez;bearing;speed;dz;gyrox;gyroy;gyroz;lparvl;posz;velo;cvelo;ccpz;endmark\n");
          for (FrameState sp : csvPoints) {
            boolean addFlag = false;
            // Marks a frame within 4 ms of any start candidate, e.g. 1002 matches 1000.
            for (Long markedEpoch : jumpValue.startTimes) {
              if (Math.abs(sp.sensorMillis - markedEpoch) <= 4)
                addFlag = true;
            }
            long jumpOut = sp.epochMillis;
            Vector3 v3 = sp.velocity;
            float[] orient = sp.rotationVector;
            // The frame epoch is shifted by the truncated gpsOffset, the same mapping locateJump
            // uses for take-off.
            Map.Entry<Long, GpsPoint> entry2 = speedStatsM.findNearestEntry(jumpOut + (int) gpsOffset);
            GpsPoint as = null;
            if (entry2 != null) {
              as = entry2.getValue();
            }
            var epoch = sp.epochMillis;
            double lpLineZ = sp.smoothedBaro;
            var gx = preciseFormat.format(v3.x);
            var gy = preciseFormat.format(v3.y);
            var gz = preciseFormat.format(v3.z);

            var ax = preciseFormat.format(orient[0]);
            var ay = preciseFormat.format(orient[1]);
            var az = preciseFormat.format(orient[2]);

            var ex = preciseFormat.format(sp.temperature);
            var ey = preciseFormat.format(sp.pressure);
            var ez = preciseFormat.format(sp.rawBaro);
            var bearing = as != null ? as.getBearing() : "";
            // Multiplying by 3.6 turns m/s into km/h; both GPS columns are blank when no point is
            // found.
            var speed = as != null ? as.smoothedSpeed * 3.6 : "";
            var dz = preciseFormat.format(orient[2] - v3.z);
            ArrayList<TimedSample> gyroSamples = sp.frameItems;

            // Gyro columns take the first TimedSample of the frame, or zeros when its buffer is
            // empty.
            var rawGyroX = gyroSamples.size() > 0 ? gyroSamples.get(0).vector[0] : 0.0d;
            var rawGyroY = gyroSamples.size() > 0 ? gyroSamples.get(0).vector[1] : 0.0d;
            var rawGyroZ = gyroSamples.size() > 0 ? gyroSamples.get(0).vector[2] : 0.0d;

            var gyroX = preciseFormat.format(rawGyroX);
            var gyroY = preciseFormat.format(rawGyroY);
            var gyroZ = preciseFormat.format(rawGyroZ);

            // Length of the first three rotation vector components.
            var mag = preciseFormat.format(Math.sqrt(orient[0] * orient[0] + orient[1] * orient[1] + orient[2] * orient[2]));
            var posZ = preciseFormat.format(sp.accelerationEstimate);
            var velo = preciseFormat.format(sp.velocityEstimate);

            var cVelo = preciseFormat.format(sp.distance);
            var ccpz = preciseFormat.format(sp.energy);

            // "30" marks the record's end key and "35" a start candidate; the end mark wins when
            // both match.
            String endMark = sp.sensorMillis == jumpValue.endMillis ? "30" : (addFlag ? "35" : "");
            String csvLine = epoch + ";" + lpLineZ + ";" + gx + ";" + gy + ";" + gz + ";" + ax + ";" + ay + ";" + az + ";" + ex + ";" + ey + ";"
                    + ez + ";" + bearing + ";" + speed + ";" + dz + ";" + gyroX + ";" + gyroY + ";" + gyroZ + ";" + mag + ";" + posZ + ";" + velo + ";" + cVelo + ";" + ccpz + ";" + endMark
                    + "\n";

            // Every dot becomes a comma, giving comma decimals; fields are split by semicolons, so
            // the columns stay intact.
            csvLine = csvLine.replaceAll("\\.", ",");
            g1FileWriter.write(csvLine);
          }
          g1FileWriter.flush();
          g1FileWriter.close();
        }
      }
    } catch (IOException g1e) {
      // writing the pending csv files is best effort
    }
  }

  /**
   * Fixed pool of five threads that runs the uploads queued by postAsync.
   */
  public static final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);


  /**
   * Builds a "|"-terminated series of smoothed angles in degrees between the velocity vector and
   * its y-z plane, from atan2(x, sqrt(y²+z²)), so each raw value lies between -90 and 90.
   */
  public final String approachAngleSeries(long jumpT) {
    String out = "";
    Double smoothed = null;
    int index = 0;
    boolean wasNegative = false;
    // Covers 5 s before to 2.5 s after jumpT in the key units of samples; run passes the first
    // frame's sensor millis.
    for (Map.Entry<Long, FrameState> entry : this.samples.subMap(jumpT - 5000, jumpT + 2500).entrySet()) {
      double nCurrent;
      Vector3 v3 = entry.getValue().velocity;
      double vx = v3.x;
      double vy = v3.y;
      double vz = v3.z;
      nCurrent = Math.atan2(vx, Math.sqrt((vz * vz) + (vy * vy))) * 180.0d / Math.PI;

      // Exponential smoothing keeps 95% of the previous value: 10 degrees after 0 gives 0.5.
      if (smoothed != null)
        nCurrent = (nCurrent * 0.05) + (smoothed * 0.95);

      smoothed = nCurrent;

      // Once the smoothed angle turns negative within the last second before jumpT, the series
      // ends at the first positive value at or after jumpT.
      if (entry.getKey() >= jumpT - 1000 && smoothed < 0.0)
        wasNegative = true;

      if (wasNegative && smoothed > 0.0 && entry.getKey() >= jumpT)
        break;

      // Every 15th sample is written, starting with the first; an empty window returns "".
      if (index % 15 == 0)
        out = out + angleFormat.format(smoothed) + "|";

      index++;
    }
    return out;
  }

  /**
   * Appends msg as one line to unsaved_jumps under the storage path, then one line per tag as
   * count_tag through JumpDetector.appendLine. Any failure is logged, not thrown, and the message
   * carries the static jumpCount.
   */
  public static void appendUnsaved(String msg, ArrayList<String> tags2, long count) {
    try {
      File file = new File(OrientationFusion.storagePath + "/unsaved_jumps");
      try (BufferedWriter bw = new BufferedWriter(new FileWriter(file, true))) {
        bw.write(msg + "\n");
      }
      if (tags2 != null && tags2.size() > 0)
        for (String tag : tags2)
          JumpDetector.appendLine(count + "_" + tag);
    } catch (Exception ex) {
      SessionUploader.logException("Error while writing unsaved_jump nr " + jumpCount, ex);
    }
  }



  /**
   * Fills jumpEpoch, gpsTime, the GPS start and end points with their warning codes, maxSpeed,
   * approachAngles and distance. For high, long jumps it first tries to refine gpsOffset by
   * finding where the GPS track changes bearing around take-off.
   */
  public final void locateJump(JumpAnalyzer localAnalyzer, double jumpHeight, double airtime) {
    var jumpT = localAnalyzer.frames.get(0).epochMillis;
    // A windDir of -1 or below counts as unknown and is left as it is; otherwise it is turned by
    // 180 degrees into 0..360: 200 becomes 20 and 90 becomes 270.
    double gpsAvgBearing = this.session.owner.speedTracker.windDir;
    if (gpsAvgBearing > -1.0) {
      double originalBearing = gpsAvgBearing;
      gpsAvgBearing += 180.0;
      if (originalBearing >= 180.0)
        gpsAvgBearing -= 360.0;
    }
    long refinedTo = 0;

    // Only jumps over 3 m with more than 4 s airtime; take-off is tried shifted 0 to 5 s later in
    // 1 s steps.
    if (jumpHeight > 300 && airtime > 4) {
      for (int tryOffset = 0; tryOffset < 6; tryOffset++) {
        int offMs = tryOffset * 1000;

        ConcurrentNavigableMap<Long, GpsPoint> before =
            this.session.owner.speedTracker.pointsByTime.subMap(
                jumpT - 2500 + offMs,
                jumpT + offMs);

        ConcurrentNavigableMap<Long, GpsPoint> after = this.session.owner.speedTracker.pointsByTime.subMap(
            jumpT + offMs,
            jumpT + 4500 + offMs);

        // Too few GPS points on either side ends the search, so later offsets are not tried.
        if (before.size() < 2 || after.size() < 4)
          break;

        ArrayList<Double> beforeBearings = new ArrayList<>();
        ArrayList<Double> afterBearings = new ArrayList<>();
        collectValues(before, beforeBearings);
        collectValues(after, afterBearings);

        double beforeAverage = SpeedTracker.averageBearing(beforeBearings);
        double afterAverage = SpeedTracker.averageBearing(afterBearings);

        double gpsDiffBefore;
        double gpsDiffAfter;
        // With a positive reversed bearing, each side's distance from it is compared; otherwise
        // both differences are 0 and the direction test below passes only when the bearing is
        // exactly -1.
        if (gpsAvgBearing > 0.0) {
          gpsDiffBefore = SpeedTracker.angleDifference(beforeAverage, gpsAvgBearing);
          gpsDiffAfter = SpeedTracker.angleDifference(afterAverage, gpsAvgBearing);
        } else {
          gpsDiffBefore = 0.0d;
          gpsDiffAfter = 0.0d;
        }
        double msDiff = SpeedTracker.angleDifference(beforeAverage, afterAverage);

        double initialVariance = SpeedTracker.angularSpread(beforeBearings);
        double laterVariance = SpeedTracker.angularSpread(afterBearings);
        double lateralShift = SpeedTracker.angleDifference(
            afterBearings.get(0),
            beforeAverage);

        // Accepts when the bearing before is steady (spread under 20), the spread after is over 30
        // and more than three times the spread before, the bearing after is closer to the reversed
        // wind direction or that direction is unknown, the averages differ by over 20 degrees, and
        // the first bearing after has moved over 10 degrees. Example: spreads of 8 and 40 give a
        // ratio of 5.
        if ((initialVariance < 20.0d) && (laterVariance / initialVariance > 3.0d
            && laterVariance > 30.0d)
            && (gpsDiffAfter < gpsDiffBefore || gpsAvgBearing == -1.0d)
            && msDiff > 20.0d
            && lateralShift > 10.0d) {
          // The last GPS time before the candidate take-off becomes the refined take-off.
          refinedTo = before.lastKey();
          break;
        }
      }
    }

    if (refinedTo != 0) {
      long refinedOffset = refinedTo - jumpT;
      // The first refinement sets the offset outright and later ones blend in 25%: old 800 and new
      // 1200 give 900.
      gpsOffset = gpsOffset == 0.0d
          ? refinedOffset
          : ((0.25d * refinedOffset) + (0.75d * gpsOffset));
    }

    jumpEpoch = jumpT + (int) gpsOffset;
    // Airtime is truncated to whole seconds: 3.7 s puts the landing 3000 + 1000 ms after
    // jumpEpoch.
    gpsTime = jumpEpoch + (1000l * (long) airtime) + 1000l;
    // Returns the nearest point, which may be null, and a status code; the end warning starts as
    // the start's code and is replaced only when a start point exists.
    Object[] res = currentStats().nearestPointWithStatus(jumpEpoch);

    gpsStart = ((GpsPoint) res[0]);
    gpsEndWarning = gpsStartWarning = ((Integer) res[1]);

    if (gpsStart != null) {
      Object[] res2 = currentStats().nearestPointWithStatus(gpsTime);

      gpsEnd = ((GpsPoint) res2[0]);
      gpsEndWarning = (Integer) res2[1];
    }

    maxSpeed = currentStats().maxSpeedBetween(jumpEpoch, gpsTime);

    // bearings of the approach in the six seconds before take-off
    SpeedTracker tracker = currentStats();
    // The bearing window ends one second before jumpEpoch, like the approach speed windows in run.
    long approachEnd = jumpEpoch - 1000;
    String angles = "";
    for (Map.Entry<Long, GpsPoint> entry : tracker.pointsByTime.subMap(approachEnd - 6000, approachEnd).entrySet()) {
      angles = angles + tracker.decimalFormat.format(entry.getValue().getBearing()) + "|";
    }
    approachAngles = angles;

    // An empty bearing list becomes "0".
    approachAngles = approachAngles != "" && approachAngles != ""
        ? approachAngles
        : "0";

    // The fallback runs only when GPS updated within the last 10 s of wall-clock time, with more
    // than 10 points and less than 10 s airtime; otherwise distance keeps its previous value.
    if (gpsEnd == null || gpsStart == null) {
      if ((System.currentTimeMillis() - currentStats().lastUpdateMillis) < 10000) {
        SessionUploader.logException("GPS GAMBLE !! GPS at start and/or end not found, can't calculate distance of jump nr " + jumpCount, null);

        if (currentStats().pointsByTime.size() > 10 && airtime < 10) {
          // About 7 m per second of airtime times the scaler, plus a random offset of up to 10
          // times the scaler with either sign, at least 5. Example: 4 m high gives scaler 1, so 3
          // s gives 21 m plus or minus less than 10.
          double rdmScaler = Math.max((jumpHeight / 100) / 8, 1);
          int offset = (int) (Math.random() * 10.0d * rdmScaler);
          if (Math.random() > 0.5)
            offset *= -1;

          int distanceDuringJump = (int) (airtime * 7.0d * rdmScaler) + offset;

          if (distanceDuringJump < 5)
            distanceDuringJump = 5;
          distance = distanceDuringJump;
          // Both warnings are reset to 0 for the estimated distance.
          gpsEndWarning = gpsStartWarning = 0;
        }
      }
    } else {
      // Arguments go as both latitudes, then both longitudes.
      int distanceMeters = (int) SpeedTracker.distanceMeters(gpsStart.latitude, gpsEnd.latitude,
          gpsStart.longitude, gpsEnd.longitude);

      // the distance is capped at 20 meters per second of airtime
      float ratioFilter = 20.0f;
      // Example: 2.5 s caps the distance at 50 m, so a GPS distance of 65 becomes 50.
      var distanceMeters2 = (int) (airtime * (double) ratioFilter);

      distanceMeters = Math.min(distanceMeters, distanceMeters2);
      distance = distanceMeters;
    }
  }

  /**
   * Scores every start candidate, keeps the best analyzer, adjusts and filters its height, then
   * numbers, locates and publishes the jump. It returns with no result when the window is invalid,
   * the tail trim is too large, the filters reject, or the jump starts within 2 s of the last
   * large one.
   */
  @Override
  public final void run() {
    if (!valid)
      return;
    SessionUploader.log(Level.INFO, "JUMP CALC START " + jumpCount + " start - airtime", null);

    for (int i = 0; i < startTimes.size(); i++) {
      var lt = startTimes.get(i);
      SessionUploader.log(Level.INFO, "!!!!!!!!!!!!!!!!!!! POTENTIAL START " + lt + " !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!",
          null);

      // The sub-map excludes the last key. Each height noise value is scored alone with accel
      // filter 0, then with every accel noise value exhaustively; scores from all candidates pile
      // up in airtimeScores.
      var subMap = samples.subMap(lt, samples.lastKey());

      SessionUploader.logInfo("!!!! START EPOCH " + subMap.get(subMap.firstKey()).epochMillis);
      for (var heightNoise : OrientationFusion.noiseValues) {
        scoreAirtime(subMap, airtimeScores, false, heightNoise, 0.0);

        for (var accelNoise : OrientationFusion.accelNoiseList) {
          scoreAirtime(subMap, airtimeScores, true, heightNoise, accelNoise);
        }
      }

      Map.Entry<JumpAnalyzer, Double> max = minAbsEntry(airtimeScores);
      double bestScore = max.getValue();
    }

    // take the candidate with the smallest position drift
    JumpAnalyzer analyzer = minAbsEntry(airtimeScores).getKey();


    long startDuplTrim = 0;
    long endStopTrim = 0;
    // Only windows over 800 frames are searched; startDuplTrim ends as the sensor millis of the
    // last frame in the leading run below 0.2 m.
    if (analyzer.frames.size() > 800) {
      for (int i = 0; i < analyzer.frames.size(); i++) {
        if (analyzer.frames.get(i).accelerationEstimate < 0.2) {
          startDuplTrim = analyzer.frames.get(i).sensorMillis;
        } else {
          break;
        }
      }
      // Scans back over at most 299 frames; endStopTrim ends as the earliest tail frame below 0.5
      // m reached. The scan stops at a frame above 3 m, or once endStopTrim is less than 1 s past
      // startDuplTrim, which happens at once when the last frame is at or above 0.5 m because
      // endStopTrim is still 0.
      for (int i = analyzer.frames.size() - 1; i > 0 && analyzer.frames.size() - i < 300; i--) {
        if (analyzer.frames.get(i).accelerationEstimate < 0.5) {
          endStopTrim = analyzer.frames.get(i).sensorMillis;
        }
        if (analyzer.frames.get(i).accelerationEstimate > 3.0)
          break;
        if (endStopTrim - startDuplTrim < 1000)
          break;
      }
    }
    // The trim is written to the log when the kept span exceeds 2 s; the frames themselves stay as
    // they are.
    if (!(endStopTrim == 0 || endStopTrim <= startDuplTrim)) {
      if (endStopTrim - startDuplTrim > 2000) {
        SessionUploader.log(Level.INFO," triming " + (startDuplTrim - analyzer.frames.get(0).sensorMillis) + " from begin and " +
                (analyzer.frames.get(analyzer.frames.size() - 1).sensorMillis - endStopTrim) + " from end. ORG beg " + analyzer.frames.get(0).sensorMillis + "ORG end " + analyzer.frames.get(analyzer.frames.size() - 1).sensorMillis, null);
      }
    }

    // abort when more than 2.5 seconds would be trimmed from the end
    boolean tr = false;
    // endStopTrim 0 means nothing was found to trim from the end.
    if (endStopTrim == 0 || analyzer.frames.get(analyzer.frames.size() - 1).sensorMillis -  endStopTrim <= 2500) {
      tr = true;
    } else {
      SessionUploader.logException("airtime abort \tFound jump but  to to much trim from end", null);
    }

    if (tr) {
      // fullAnalize runs before maxHeight is read below.
      analyzer.fullAnalize();

      double rawHeight = analyzer.maxHeight;
      double jumpHeight = rawHeight;
      var jStartMillis = analyzer.frames.get(0).sensorMillis;
      var jEndMillis = analyzer.frames.get(analyzer.frames.size() - 1).sensorMillis;

      // Airtime spans first to last frame, e.g. sensor millis 1000 to 4250 give 3.25 s.
      var airtime = (jEndMillis - jStartMillis) / 1000.0;

      var locVel = velocity;
      // The Board scaling also changes the velocity written to the unsaved line.
      if (OrientationFusion.placement == OrientationFusion.Placement.Board) {
        locVel *= 1.3;
      }
      if (jumpHeight > 150 && locVel > 130) {
        // height expected from the approach speed, used to cap implausible heights
        double toInsert = (locVel - 125) * 0.03209876543209877d + 2;
        // Example: locVel 150 gives 25 × 0.0321 + 2 ≈ 2.80 m, so 280 cm, then clamped to
        // 150..3500.
        toInsert = toInsert * 100;
        SessionUploader.log(Level.WARNING, " expected height based on velo wave" + toInsert, null);
        toInsert = Math.max(toInsert, 150);
        toInsert = Math.min(toInsert, 3500);

        // The cap applies only for drift below -7 m and not on a board, with a margin of 1.2 for
        // WatchLQ and Garmin and 1.3 otherwise: 280 becomes 364 cm, and any greater height is
        // lowered to it.
        if (analyzer.positionDrift < -7) {

          if (OrientationFusion.placement != OrientationFusion.Placement.Board) {
            if (OrientationFusion.placement == OrientationFusion.Placement.WatchLQ || OrientationFusion.placement == OrientationFusion.Placement.Garmin) {
              toInsert = toInsert * 1.2;
            } else {
              toInsert = toInsert * 1.3;
            }
            if (jumpHeight > toInsert) {
              jumpHeight = toInsert;
            }
          }

        }
      }

      if (OrientationFusion.placement == OrientationFusion.Placement.Board) {
        if (jumpHeight > 300) {
          // On a board each cm over 300 adds 0.214 cm, at most 150: 1000 cm gains 150 to give
          // 1150, or 1000 when boardSeen.
          double extraD2 = (jumpHeight - 300) * 0.21428571428571427d;
          if (extraD2 < 0.0d) {
            extraD2 = 0.0d;
          }
          extraD2 = Math.min(extraD2, 150);

          jumpHeight += extraD2;
          if (analyzer.boardSeen) {
            jumpHeight -= 150;
          }
        }
      }

      // main filter happens here
      boolean jumpPassesFilter = passesFilters(analyzer, jumpHeight, airtime);

      // abs makes the 2 s test work whichever time is later; it runs after the filters, and both
      // exits return before jumpCount moves.
      long millisFromLastJump = Math.abs(jStartMillis - lastJumpMillis);
      if (millisFromLastJump < 2000) {
        SessionUploader.logException(" filtered abort jump was to close to prev jump, likely not a jump " + jStartMillis + " - " + jEndMillis, null);
        return;
      }

      if (!jumpPassesFilter) {
        return;
      }

      // A verdict of 1 becomes -1 for jumps under 8 m and 7 s.
      if (analyzer.verdict == 1 && jumpHeight < 800 && airtime < 7)
        analyzer.verdict = -1;

      analyzer.buildHeightJson(analyzer.maxHeight, jumpHeight);

      if (firstJumpMillis == 0L)
        firstJumpMillis = analyzer.frames.get(0).sensorMillis;
      // Incremented only for accepted jumps, before locateJump, so rejected windows use no number.
      jumpCount = jumpCount + 1L;

        locateJump(analyzer, jumpHeight, airtime);
        String approachSpeed = this.session.owner.speedTracker.
            speedHistory(this.jumpEpoch - 1000);

        approachSpeed = approachSpeed != "" && approachSpeed != "" ? approachSpeed : "0";
        double mxApproachSpeed = this.session.owner.speedTracker.maxSpeedBetween(this.jumpEpoch - 1000 - 6000, this.jumpEpoch - 1000);
        double apSpeedAvg = this.session.owner.speedTracker.
            averageSpeed(this.jumpEpoch - 1000);

        // This local hides the field that locateJump filled with GPS bearings; it holds the sensor
        // angle series on a board and "0" otherwise.
        String approachAngles = "0";
        String approachSpeedValue = "0";
        if (OrientationFusion.placement == OrientationFusion.Placement.Board) {
          approachAngles = approachAngleSeries(analyzer.frames.get(0).sensorMillis);
        }
        // approachSpeedValue stays "0" only when the board series comes back empty.
        if (approachAngles != "" && approachAngles != "") {
          approachSpeedValue = approachSpeed;
        }

        try {
          JsonObject jso = new JsonObject();
          jso.put("airtime", airtime);
          // Height is sent in meters and airtime in seconds.
          jso.put("height", jumpHeight / 100);
          jso.put("approachspeed", approachSpeedValue);
          jso.put("approachspeedavg", apSpeedAvg);
          jso.put("approachspeedmax", mxApproachSpeed);
          jso.put("approachangle", approachAngles);

          jso.put("rotations", analyzer.rotations);
          jso.put("maxspeedreached", maxSpeed);
          jso.put("distance", distance.intValue());
          jso.put("gpsStartLat", gpsStart != null ? gpsStart.latitude : "");
          jso.put("gpsStartLon", gpsStart != null ? gpsStart.longitude : "");
          jso.put("gpsEndLat", gpsEnd != null ? gpsEnd.latitude : "");
          jso.put("gpsEndLon", gpsEnd != null ? gpsEnd.longitude : "");
          jso.put("distance", distance.intValue());
          jso.put("epoch", analyzer.frames.get(0).epochMillis);
          jso.put("nr", (int) jumpCount);

          SessionUploader.enqueueEvent("jump", jso);
        } catch (UploadException exx) {
          SessionUploader.logException("send jump event error ", exx);
        }

        // Holds milliseconds from startEpoch to the first frame; diffSeconds turns them into whole
        // seconds, or 1 when not positive.
        var secondsWaitingBottom = (int) (analyzer.frames.get(0).epochMillis - this.startEpoch);

        var diffSeconds = secondsWaitingBottom > 0 ? secondsWaitingBottom / 1000 : 1;
        int seconds = 0;
        seconds += diffSeconds;

        int hours = (int) Math.floor(seconds / 60 / 60);
        seconds -= hours * 60 * 60;
        int minuts = (int) Math.floor(seconds / 60);
        seconds -= (minuts * 60) + (hours * 60 * 60);

        // With hours present the string omits seconds.
        String timeString = hours == 0 ? minuts + "m " + seconds + "s" : hours + "h " + minuts + "m ";

        long jumpMillis = analyzer.frames.get(0).epochMillis;

        var jumpHeightMeters = jumpHeight / 100;

        int jumpOutputDistance = distance;

        // The orientation columns take the first frame's velocity vector.
        var inOrientation = analyzer.frames.get(0);
        var orientationLatest = inOrientation.velocity;
        var orientationX = orientationLatest.x;
        var orientationY = orientationLatest.y;
        var orientationZ = orientationLatest.z;

        var orientationMidA = lastVector[0];
        var orientationMidB = lastVector[1];
        var orientationMidC = lastVector[2];

        var curPlacement = OrientationFusion.placement.toString();

        var notes = analyzer.lastJson;

        var typeText = analyzer.verdict;

      var reasonText = analyzer.verdictType;
      var rotations = analyzer.rotations;
      var upsideDownW = analyzer.boardSeen ? 1 : 0;

      // Missing GPS points give blank strings in their columns.
      var gpsStartSecond = gpsStart != null ? gpsStart.timestamp : "";
      var gpsStartLon = gpsStart != null ? gpsStart.longitude : "";
      var gpsStartLat = gpsStart != null ? gpsStart.latitude : "";

      var gpsEndSecond = gpsEnd != null ? gpsEnd.timestamp : "";
      var gpsEndLon = gpsEnd != null ? gpsEnd.longitude : "";
      var gpsEndLat = gpsEnd != null ? gpsEnd.latitude : "";

      StringBuilder sb = new StringBuilder();
      // Semicolon-separated line; the fixed "0.0" and "0" fields keep column positions. Height in
      // meters appears three times, and both the GPS approach bearings of this.approachAngles and
      // the local angle series are written.
      sb.append(jumpCount).append(";")
              .append(jumpHeightMeters).append(";")
              .append(airtime).append(";")
              .append(jumpOutputDistance).append(";")
              .append(locVel).append(";")
              .append(secondsWaitingBottom).append(";")
              .append(jumpMillis).append(";")
              .append(timeString).append(";")
              .append(JumpDetector.smoothedPeakRate).append(";0.0;0.0;")
              .append(orientationX).append(";")
              .append(orientationY).append(";")
              .append(orientationZ).append(";0;0;")
              .append(orientationMidA).append(";")
              .append(orientationMidB).append(";")
              .append(orientationMidC).append(";")
              .append(jumpHeightMeters).append(";")
              .append(analyzer.positionDrift).append(";")
              .append(jumpHeightMeters).append(";0.0;0.0;")
              .append(curPlacement).append(";")
              .append(notes).append(";")
              .append(typeText).append(";")
              .append(reasonText).append(";")
              .append(jumpMillis).append(";")
              .append(maxSpeed).append(";")
              .append(gpsStartWarning).append(";")
              .append(gpsEndWarning).append(";")
              .append(approachSpeedValue).append(";")
              .append(this.approachAngles).append(";")
              .append(approachAngles).append(";")
              .append(rotations).append(";")
              .append(upsideDownW).append(";")
              .append(gpsStartSecond).append(";")
              .append(gpsStartLon).append(";")
              .append(gpsStartLat).append(";")
              .append(gpsEndSecond).append(";")
              .append(gpsEndLon).append(";")
              .append(gpsEndLat);

      var jumpLine = sb.toString();
        // Static running maximum in meters.
        if (jumpHeightMeters > maxHeight)
          maxHeight = jumpHeightMeters;

        appendUnsaved(jumpLine, tags, jumpCount);

        // Queued for CSV export only for jumps over 22 m or 15 s, keyed by the first frame's
        // sensor millis and ending at the last key of samples.
        if (jumpHeight > 2200 || airtime > 15) {
          var record = new JumpRecord();
          record.endMillis = samples.lastKey();
          record.timeString = timeString;
          // Shares this instance's own copy of the start candidates.
          record.startTimes = startTimes;
          record.directory = OrientationFusion.storagePath;
          pendingJumps.put(analyzer.frames.get(0).sensorMillis, record);
        }

        // Uses the height before caps and board adjustments.
        if (rawHeight > 500 && airtime > 4) {
          JumpCalculator.lastJumpMillis = jEndMillis;
        }

        SessionUploader.log(Level.INFO, "jump " + jumpCount + " height " + heightFormat.format(jumpHeightMeters) +
                " DEV " + heightFormat.format(0.0) + " h-bestone :" + heightFormat.format(analyzer.maxHeight / 100) + " positionzbestone " + analyzer.positionDrift + " h-initvelo :" +
                heightFormat.format(analyzer.maxHeight / 100) + " airtime " + airtimeFormat.format(airtime) + " time: " + secondsWaitingBottom + "s first time " + jStartMillis + " last time " + jEndMillis + " distance " +
                distanceFormat.format(distance) +
                " left: not impl" + (gpsEnd != null ? " gps end " + gpsEnd.latitude + " - " + gpsEnd.longitude : " gps end not found, warning code " + gpsEndWarning) +
                (gpsStart != null ? " gps start " + gpsStart.latitude + " - " + gpsStart.longitude : " gps start not found, warning code " + gpsStartWarning) + " gforce landing 0.0"
            , null);

        SessionUploader.log(Level.INFO, jumpLine, null);

        try {
          JsonObject json = new JsonObject();
          JsonObject jsonDev = new JsonObject();
          jsonDev.put("accesstoken", OrientationFusion.sessionKey);
          json.put("device", jsonDev);
          // Whole seconds since the owner's start time.
          json.put("sessiontime", (long) ((System.currentTimeMillis() - session.owner.startTime) / 1000.0));
          json.put("maxheight", maxHeight);

          if (session.owner.logging)
            json.putBoolean("isinevent", true);

          SessionUploader.populateSession(json, OrientationFusion.lastJson);

          JsonObject jumpJSO = new JsonObject();
          jumpJSO.put("nr", jumpCount);
          jumpJSO.put("height", jumpHeightMeters);
          jumpJSO.put("airtime", airtime);
          jumpJSO.put("distance", distance.intValue());

          jumpJSO.put("epoch", analyzer.frames.get(0).epochMillis);

          jumpJSO.put("timestring", timeString);
          jumpJSO.put("landinggforce", 0.0);
          jumpJSO.put("popgforce", 0.0);
          jumpJSO.put("maxspeedreached", maxSpeed);
          jumpJSO.put("rotations", analyzer.rotations);
          jumpJSO.put("gpsstartwarning", gpsStartWarning);
          jumpJSO.put("gpsendwarning", gpsEndWarning);

          JsonArr arr = new JsonArr();
          arr.put(jumpJSO);

          json.put("jumps", arr);

          // The post runs on the pool; an exception while building the JSON is logged and the jump
          // stays recorded locally.
          postAsync(json.toString());
        } catch (Exception ex) {
          SessionUploader.logException("Error while sending jump event to device/live " + jumpCount, ex);
        }
      }
    }

  /**
   * Filled in run and read by writePendingCsv to name the file and mark the start and end frames.
   */
  public final class JumpRecord {
    public ArrayList<Long> startTimes;
    public Long endMillis;
    public String timeString;
    public String directory;
  }
}
