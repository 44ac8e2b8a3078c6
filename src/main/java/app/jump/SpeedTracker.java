/*
 * Turns a stream of GPS fixes into speed, distance, speed events, a wind direction estimate and
 * uploads. addPoint compares each fix with the one before it to get a bearing, a step distance and
 * a smoothed speed. It keeps the newest 450 points in a time-keyed map, which the window queries
 * (speedHistory, averageSpeed, maxSpeedBetween, findNearestEntry) read. Crossings of 3 m/s open
 * and close runs that become speed events, and every 301 points a wind direction is estimated from
 * the bearings of the last five minutes. Each fix is queued as an event and, on a 20-second
 * throttle, posted as a live upload on a five-thread pool. While moving, each fix is also appended
 * to an unsaved_gps file whose last line the constructor reads to resume the point counter.
 */
package app.jump;

import app.util.AppUtils;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.DoubleSummaryStatistics;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

public final class SpeedTracker {
    public OrientationFusion orientationFusion = null;
    /**
     * Keyed by fix timestamp in milliseconds, so a fix with the same timestamp replaces the
     * earlier one; addPoint trims it to 450 entries, oldest first.
     */
    public final ConcurrentSkipListMap<Long, GpsPoint> pointsByTime;
    /**
     * Highest smoothed speed reached while not at rest; nothing here resets it.
     */
    public double maxSpeed = 0.0;

    /**
     * The fix at which the last complete-track check passed; addPoint measures the seconds since
     * this fix to decide the next send.
     */
    public GpsPoint lastPoint = null;
    /**
     * Predecessor used for bearing, distance and smoothing; stays null until the first fix with a
     * nonzero latitude arrives.
     */
    public GpsPoint previousPoint = null;
    /**
     * Number of lines appended to unsaved_gps, incremented before each write and restored from the
     * file's last line by the constructor.
     */
    public long pointCount = 0;
    /**
     * Sum of step distances (p.accuracy, with -1 counted as 0) over fixes taken while not at rest.
     */
    public double totalDistance = 0;
    public final DecimalFormat decimalFormat;
    /**
     * Wall-clock milliseconds of the last fix that was invalid or faster than 4 m/s; addPoint uses
     * it to decide whether the device is at rest.
     */
    public long lastMoveTime = 0;
    /**
     * Fixes since the last wind estimate; reset to 0 each time an estimate runs.
     */
    public long windCheckCount = 0;
    /**
     * Highest smoothed speed since the last complete-track send, reported as the live upload's
     * speed and then reset to 0.
     */
    public double peakSpeed = 0;

    /**
     * Summaries of finished runs, oldest first; addPoint drops the oldest before adding once three
     * are held, so at most three remain.
     */
    public final ArrayList<SpeedEvent> speedEvents = new ArrayList();
    /**
     * Fixes gathered while kiting is true; cleared whenever a run ends, whether or not it was long
     * enough to keep.
     */
    public final ArrayList<GpsPoint> kitingPoints = new ArrayList();
    /**
     * Five worker threads that run LiveUploadTask posts, so addPoint does not wait for the
     * network.
     */
    public final ThreadPoolExecutor executor;
    public boolean kiting = false;
    /**
     * Current wind estimate in degrees; -1 means no usable estimate.
     */
    public double windDir = -1;
    /**
     * Set on every addPoint call, including fixes rejected for zero latitude.
     */
    public long lastUpdateMillis = 0;

    /**
     * Restores pointCount from the last line of unsaved_gps so that new lines continue the
     * numbering after a restart.
     */
    public SpeedTracker(OrientationFusion orientationFusion) {
        this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
        this.pointsByTime = new ConcurrentSkipListMap<>();
        this.decimalFormat = new DecimalFormat("0.00");
        this.orientationFusion = orientationFusion;
        try {
            // Same path that addPoint appends to.
            File file = new File(OrientationFusion.storagePath + "/unsaved_gps");
            if (file.exists()) {
                String lastLine = readLastLine(file);
                if (lastLine != null) {
                    String[] locationValues = lastLine.split(";");
                    // Only a last line with at least six fields restores pointCount; anything else
                    // leaves it at 0.
                    if (locationValues.length >= 6) {
                        // The first field is the counter written by addPoint; a non-numeric value
                        // throws NumberFormatException, which the catch below logs, leaving the
                        // count at 0.
                        this.pointCount = Long.valueOf(locationValues[0]);
                    }
                }
            }
        } catch (Exception e) {
            SessionUploader.logException("Error while reading location file to determin start number", e);
        }
    }

    /**
     * Circular mean: averages the unit vectors of the bearings and converts back to degrees, so
     * 350 and 10 average near 0 rather than 180. Example: 30 and 60 give average cos and sin both
     * 0.683, and atan(1) gives 45.
     */
    public static double averageBearing(ArrayList<Double> list) {
        double sumsin = 0;
        double sumcos = 0;
        double result = 0;

        // An empty list makes both averages 0/0 = NaN, which matches no branch below, so 0 is
        // returned.
        for (Double bearing : list) {
            sumcos += Math.cos((((bearing.doubleValue() * Math.PI) / 180)));
            sumsin += Math.sin((((bearing.doubleValue() * Math.PI) / 180)));
        }
        double averagecos = sumcos / list.size();
        double averagesin = sumsin / list.size();
        if (averagesin > 0 && averagecos > 0) {
            result = (Math.atan((averagesin / averagecos)) * 180) / Math.PI;
        } else if ((averagecos < 0)) {
            result = ((Math.atan((averagesin / averagecos)) * 180) / Math.PI) + 180;
        } else if ((averagesin < 0) && (averagecos > 0)) {
            result = ((Math.atan((averagesin / averagecos)) * 180) / Math.PI) + 360;
        }

        return result;
    }

    /**
     * Measures the angular width of a set of bearings as the shortest arc between its smallest and
     * largest values. Example: {10, 200, 350} gives min 10 and max 350, so angleDifference gives
     * min(340, 20) = 20; 200 lies strictly between them, so that 20 is returned at once. An empty
     * list makes Collections.min throw NoSuchElementException.
     */
    public static double angularSpread(ArrayList<Double> boot) {
        double min = Collections.min(boot).doubleValue();
        double max = Collections.max(boot).doubleValue();
        double result = angleDifference(min, max);

        double gap = 360 - result;
        for (int i = 0; i < boot.size(); i++) {
            double value = boot.get(i).doubleValue();
            boolean between = max >= min ? value > min && value < max : value < max && value > min;
            if (between) {
                return result;
            }
            boolean outside = min >= max ? value > max && value < min : value < min && value > max;
            if (outside) {
                return gap;
            }
        }

        return result;
    }

    /**
     * Lists the smoothed speeds of the 6 seconds before timeStamp, each with two decimals and a
     * trailing bar, such as "1.20|1.35|"; subMap excludes the point at timeStamp itself, and an
     * empty window gives an empty string.
     */
    public final String speedHistory(long timeStamp) {
        long startTime = timeStamp - 6000;
        String string = "";
        for (Map.Entry<Long, GpsPoint> entry : pointsByTime.subMap(startTime, timeStamp).entrySet()) {
            string += decimalFormat.format(entry.getValue().smoothedSpeed) + "|";
        }

        return string;
    }

    /**
     * Mean smoothed speed over the same half-open 6-second window as speedHistory. Example: speeds
     * 2.0, NaN and 4.0 skip the NaN and give 6.0 / 2 = 3.0.
     */
    public final double averageSpeed(long timeStamp) {
        double result = 0;
        double sumAirTime = 0;
        int count = 0;
        long startTime = timeStamp - 6000;
        for (Map.Entry<Long, GpsPoint> entry : pointsByTime.subMap(startTime, timeStamp).entrySet()) {
            double speed = entry.getValue().smoothedSpeed;
            // sumAirTime holds the sum of speeds; NaN values are left out of both the sum and the
            // count.
            if (!Double.isNaN(speed)) {
                sumAirTime += speed;
                count++;
            }
        }

        if (count == 0) {
            return 0;
        }

        result = sumAirTime / count;

        // An infinite speed in the window makes the mean infinite, which is reported as 0.
        if (!Double.isInfinite(result) && !Double.isNaN(result)) {
            return result;
        } else {
            return 0;
        }
    }

    /**
     * Largest finite smoothed speed in [fromTime, toTime); starting from 0 means an empty range,
     * or one with only non-finite speeds, returns 0.
     */
    public final double maxSpeedBetween(long fromTime, long toTime) {
        double result = 0;
        for (Map.Entry<Long, GpsPoint> entry : pointsByTime.subMap(fromTime, toTime).entrySet()) {
            double speed = entry.getValue().smoothedSpeed;
            if (!Double.isInfinite(speed) && !Double.isNaN(speed)) {
                result = Math.max(result, speed);
            }
        }

        return result;
    }

    /**
     * Wraps every stored speed event, newest first, in a body array; addPoint sends the whole list
     * each time a run is recorded.
     */
    public final JsonObject buildSpeedEventsJson() {
        JsonArr array = new JsonArr();
        for (int i = speedEvents.size() - 1; i >= 0; i--) {
            SpeedEvent speedEvent = speedEvents.get(i);
            JsonObject object = new JsonObject();
            object.put("avgspeedms", speedEvent.avgSpeed);
            object.put("maxspeedms", speedEvent.maxSpeed);
            object.put("distance", speedEvent.distance);
            object.put("starttime", speedEvent.startMillis);
            object.put("endtime", speedEvent.endMillis);
            array.put(object);
        }

        JsonObject object = new JsonObject();
        object.put("body", array);
        return object;
    }

    public final void addPoint(GpsPoint p) {
        this.lastUpdateMillis = System.currentTimeMillis();
        double lat = p.latitude;
        // A zero latitude is treated as no fix and returns before any state changes other than
        // lastUpdateMillis.
        if (lat == 0) {
            return;
        }

        boolean firstPoint = false;
        // The first fix becomes its own predecessor, so elapsed time is 0, the speed block is
        // skipped, and no kiting transition can fire on this call.
        if (previousPoint == null) {
            this.previousPoint = p;
            this.lastPoint = p;
            firstPoint = true;
        }

        double lng = p.longitude;
        long timestamp = p.timestamp;
        if (this.previousPoint != null) {
            // Elapsed time is also 0 for a repeated timestamp; then bearing, speed, validity and
            // smoothing are all left as the fix arrived.
            double elapsedSeconds = (timestamp - this.previousPoint.timestamp) / 1000.0;//time elapsed since last point
            if (elapsedSeconds != 0) {
                // Initial great-circle bearing from the previous fix to this one, mapped into [0,
                // 360). Example: moving due east along the equator gives y > 0 and x = 0, so atan2
                // gives 90.
                double lat1 = Math.toRadians(previousPoint.latitude);
                double lat2 = Math.toRadians(lat);
                double deltaLongitude = Math.toRadians(lng) - Math.toRadians(previousPoint.longitude);
                double y = Math.sin(deltaLongitude) * Math.cos(lat2);
                double x = Math.sin(lat2) * Math.cos(lat1) - Math.cos(deltaLongitude) * (Math.cos(lat2) * Math.sin(lat1));
                p.computedBearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;

                // Argument order is lat, lat, lon, lon, which is what distanceMeters expects.
                double distanceMeters = distanceMeters(p.latitude, this.previousPoint.latitude, p.longitude, this.previousPoint.longitude);

                p.speed = 0;
                p.valid = false;
                // Raw speed is kept only when both points are slow and the implied speed is at most
                // 50 m/s. It counts as valid when both are accurate or it is below 13.88 m/s, about
                // 50 km/h.
                if (previousPoint.slow && p.slow && !(distanceMeters / elapsedSeconds > 50)) {
                    // From here on, p.accuracy holds the step distance in metres, or -1 for a
                    // rejected step; totalDistance, the live upload's distance field and the rest
                    // timeout all read it that way.
                    p.accuracy = distanceMeters;
                    if ((previousPoint.accurate && p.accurate) || (distanceMeters / elapsedSeconds) < 13.88) {
                        p.speed = distanceMeters / elapsedSeconds;
                        p.valid = true;
                    }
                } else {
                    p.accuracy = -1;
                }

                // A timestamp earlier than the previous one gives negative elapsed time and so a
                // negative speed, which is clamped to 0 here.
                if (p.speed < 0) {
                    p.speed = 0;
                }

                // exponential smoothing of the speed; too many invalid points in a row reset it
                if (p.valid) {
                    GpsPoint.invalidCount = 0;
                    // Keeps 80% of the old smoothed value. Example: previous 5.0 and raw 10.0 give
                    // 0.8 * 5.0 + 0.2 * 10.0 = 6.0.
                    p.smoothedSpeed = (0.8 * previousPoint.smoothedSpeed) + (0.2 * p.speed);
                } else {
                    GpsPoint.invalidCount++;
                    // An invalid fix carries the previous smoothed speed forward unchanged.
                    p.smoothedSpeed = previousPoint.smoothedSpeed;
                }

                // invalidCount is static, so the run of invalid points is counted across every
                // tracker and is reset by any valid point. After more than 30 invalid points in a
                // row, the speed drops to 0.
                if (GpsPoint.invalidCount > 30) {
                    p.speed = 0;
                    p.smoothedSpeed = 0;
                }
            }
        }

        // This local copy is the predecessor, because the field is overwritten with p further
        // down; on the first fix it is p itself.
        GpsPoint previousPoint = this.previousPoint;

        double heightVal = p.smoothedSpeed;
        // A run starts when the smoothed speed rises through 3.0 m/s and ends when it falls back
        // below it.
        if (heightVal >= 3.0d && previousPoint.smoothedSpeed < 3.0d) {
            this.kiting = true;
        } else if (heightVal < 3.0d && previousPoint.smoothedSpeed >= 3.0d) {
            this.kiting = false;
            // Drops the oldest event just before adding a new one, which keeps the list at three.
            if (this.speedEvents.size() >= 3 && this.kitingPoints.size() > 10) {
                this.speedEvents.remove(0);
            }
            // A run of 10 fixes or fewer is discarded without producing an event.
            if (this.kitingPoints.size() > 10) {
                // The statistics cover the values MetricExtractor yields that
                // PositiveValuePredicate lets through; if none pass, DoubleSummaryStatistics gives
                // an average of 0 and a maximum of negative infinity.
                DoubleSummaryStatistics doubleSummaryStatistics = this.kitingPoints.stream().mapToDouble(new MetricExtractor()).filter(new PositiveValuePredicate()).summaryStatistics();
                SpeedEvent speedEvent = new SpeedEvent();
                speedEvent.avgSpeed = doubleSummaryStatistics.getAverage();
                speedEvent.maxSpeed = doubleSummaryStatistics.getMax();
                GpsPoint firstKitingPoint = this.kitingPoints.get(0);
                GpsPoint lastKitingPoint = (GpsPoint) AppUtils.getItemFromEnd(this.kitingPoints, 1);
                speedEvent.startMillis = firstKitingPoint.timestamp;
                speedEvent.endMillis = lastKitingPoint.timestamp;
                // Straight-line distance between the first and last fix of the run, not the length
                // of the path sailed.
                speedEvent.distance = distanceMeters(firstKitingPoint.latitude, lastKitingPoint.latitude, firstKitingPoint.longitude, lastKitingPoint.longitude);
                this.speedEvents.add(speedEvent);

                this.kitingPoints.clear();
                try {
                    SessionUploader.enqueueEvent("tacks", buildSpeedEventsJson());
                } catch (UploadException ex) {
                    SessionUploader.logException("speed event send error ", ex);
                }
            } else {
                this.kitingPoints.clear();
            }
        }
        // The fix that starts a run is added, but the fix that ends it is not, because kiting is
        // already false by then.
        if (this.kiting) {
            this.kitingPoints.add(p);
        }
        this.previousPoint = p;
        pointsByTime.put(timestamp, p);
        // 300 * 1.5 caps the map at 450 fixes, evicting the earliest timestamps first.
        while (this.pointsByTime.size() > 300 * 1.5) {
            this.pointsByTime.remove(this.pointsByTime.firstKey());
        }

        // Invalid fixes also count as movement, so rest needs a stretch of valid fixes at 4 m/s or
        // less.
        if (!p.valid || p.smoothedSpeed > 4) {
            this.lastMoveTime = System.currentTimeMillis();
        }

        // Seconds without movement after which the device counts as at rest.
        long _timeout = 120;

        // p.accuracy is the step distance here, so a step under 2 m, or a rejected step (-1),
        // shortens the timeout to 20 seconds.
        if (p.accuracy < 2) {
            _timeout = 20;
        }

        boolean notAtRest = true;
        // Example: 25 seconds since lastMoveTime with a 20-second timeout makes notAtRest false,
        // so maxSpeed, totalDistance and the file line are all skipped.
        double moveSeconds = ((System.currentTimeMillis() - this.lastMoveTime) / 1000.0);

        if (moveSeconds > _timeout) {
            notAtRest = false;
        }

        if (p.smoothedSpeed > maxSpeed && notAtRest) {
            maxSpeed = p.smoothedSpeed;
        }

        windCheckCount++;
        // Runs on every 301st fix, because the count is incremented before the comparison and
        // reset to 0 afterwards.
        if (windCheckCount > 300) {
            int afterDrops = 0;
            double avgSpeed = 0;
            int atRestCnt = 0;
            double avgLat = 0;
            double avgLon = 0;
            // This local maxSpeed shadows the field and covers only the five-minute window.
            double maxSpeed = 0;
            double maxLat = -1000;
            double maxLon = -1000;
            double minLat = 1000;
            double minLon = 1000;

            // points of the last five minutes
            Collection<GpsPoint> coll = this.pointsByTime.subMap(this.pointsByTime.lastKey() - 5 * 60000, this.pointsByTime.lastKey()).values();

            Series northSeries = new Series(0);
            Series northEastSeries = new Series(45);
            Series eastSeries = new Series(90);
            Series southEastSeries = new Series(135);
            Series southSeries = new Series(180);
            Series southWestSeries = new Series(225);
            Series westSeries = new Series(270);
            Series northWestSeries = new Series(315);
            for (GpsPoint o : coll) {
                double angle = o.getBearing();
                double spd = o.smoothedSpeed;
                maxSpeed = Math.max(maxSpeed, spd);
                minLat = Math.min(minLat, o.latitude);
                maxLat = Math.max(maxLat, o.latitude);
                minLon = Math.min(minLon, o.longitude);
                maxLon = Math.max(maxLon, o.longitude);

                if (spd > 2.5) {
                    afterDrops++;
                }

                // Eight sectors of the bearing from getBearing(). North covers 343 through 22
                // inclusive.
                if (angle >= 343 || angle <= 22) {//N
                    northSeries.add(angle);
                } else {
                    if (angle < 68) {//NE
                        northEastSeries.add(angle);
                    } else {
                        if (angle < 112) {//E
                            eastSeries.add(angle);
                        } else {
                            if (angle < 156) {//SE
                                southEastSeries.add(angle);
                            } else {
                                if (angle < 202) {//S
                                    southSeries.add(angle);
                                } else {
                                    if (angle < 247) {//SW
                                        southWestSeries.add(angle);
                                    } else {
                                        if (angle < 292) {//W
                                            westSeries.add(angle);
                                        } else {
                                            if (angle < 343) {//NW
                                                northWestSeries.add(angle);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Diagonal of the window's bounding box, used as a measure of how far the track
            // spread.
            double distanceMeters = distanceMeters(minLat, maxLat, minLon, maxLon);

            // An estimate needs a window max speed between the two bounds, a box diagonal of 100
            // to 2000 m, and at least 30% of fast points. That share divides by the whole map, up
            // to 450 fixes, not the window; for example, 120 fast points over 450 gives 0.27,
            // which rejects the estimate.
            if (maxSpeed < 4.166666666666667 || maxSpeed > 288 || distanceMeters < 100 || distanceMeters > 2000 || ((double) afterDrops / this.pointsByTime.size()) < 0.3) {
                this.windDir = -1;
            } else {
                // Sorts the sectors by how many bearings each holds, largest first; sectors with
                // equal counts share a key, so the one put last replaces the others.
                TreeMap<Integer, Series> map = new TreeMap<>(Collections.reverseOrder());
                map.put(northSeries.values.size(), northSeries);
                map.put(northEastSeries.values.size(), northEastSeries);
                map.put(eastSeries.values.size(), eastSeries);
                map.put(southEastSeries.values.size(), southEastSeries);
                map.put(southSeries.values.size(), southSeries);
                map.put(southWestSeries.values.size(), southWestSeries);
                map.put(westSeries.values.size(), westSeries);
                map.put(northWestSeries.values.size(), northWestSeries);

                Series tacksideone = null;
                Series sidetwo = null;
                Series sidethree = null;
                // Takes the busiest sector as the first tack, the next busiest sector more than
                // 120 degrees away from it as the second, and the entry after that as the third,
                // which is only logged.
                for (Map.Entry<Integer, Series> tacksidemap : map.entrySet()) {
                    if (tacksideone == null) {
                        tacksideone = tacksidemap.getValue();
                    } else {
                        if (sidetwo == null) {
                            if (angleDifference(tacksidemap.getValue().seriesId.intValue(), tacksideone.seriesId.intValue()) > 120) {
                                sidetwo = tacksidemap.getValue();
                            }
                        } else {
                            sidethree = tacksidemap.getValue();
                            break;
                        }
                    }
                }

                HeightCalculator.logger.log(Level.INFO, "GPSALL tacksideone " + (tacksideone != null ? tacksideone.values.size() : 0) + ", sidetwo " + (sidetwo != null ? sidetwo.values.size() : 0) + ", sidethree " + (sidethree != null ? sidethree.values.size() : 0));
                // The map always holds at least one sector, so tacksideone is set; sidetwo can
                // stay null.
                double avg1 = averageBearing(tacksideone.values);
                double avg3 = 0;
                if (sidetwo != null) {
                    avg3 = averageBearing(sidetwo.values);
                } else {
                    // Without a second tack, the reciprocal of the first is used. Example: avg1 =
                    // 200 gives 380 - 360 = 20.
                    avg3 = avg1 + 180;
                    if (avg1 >= 180) {
                        avg3 -= 360;
                    }
                }

                ArrayList<Double> avg = new ArrayList<>();
                avg.add(avg1);
                avg.add(avg3);
                // Circular mean of the two tack bearings. Example: 40 and 160 give 100, so
                // avgopposite is 280.
                double avgLevel1 = averageBearing(avg);
                double avgopposite = avgLevel1 + 180;
                if (avgLevel1 >= 180) {
                    avgopposite -= 360;
                }

                // Builds two ±45 degree sectors, the right one around avgLevel1 and the left one
                // around avgopposite, wrapped into 0..360. Example: avgLevel1 = 100 gives right
                // 55..145 and left 235..325.
                double leftrange1 = avgopposite - 45;
                double leftrange2 = avgopposite + 45;
                double rightrange1 = avgLevel1 + 45;
                double rightrange2 = avgLevel1 - 45;
                if (leftrange1 < 0) {
                    leftrange1 += 360;
                }
                if (rightrange2 < 0) {
                    rightrange2 += 360;
                }
                if (rightrange1 > 360) {
                    rightrange1 = rightrange1 - 360;
                }
                if (leftrange2 > 360) {
                    leftrange2 = leftrange2 - 360;
                }
                int left = 0;
                int right = 0;

                for (GpsPoint location : coll) {
                    if (location.getBearing() > leftrange1 && location.getBearing() < leftrange2) {
                        left++;
                    }
                    if (location.getBearing() > rightrange2 && location.getBearing() < rightrange1) {
                        right++;
                    }
                    // Handles a sector that crosses 0: its upper bound is then below its lower
                    // bound, and a bearing belongs if it is above the lower bound or below the
                    // upper one. Example: avgLevel1 = 20 gives rightrange2 = 335 and rightrange1 =
                    // 65.
                    if (rightrange1 < rightrange2 && (location.getBearing() > rightrange2 || location.getBearing() < rightrange1)) {
                        right++;
                    }
                    if (leftrange2 < leftrange1 && (location.getBearing() > leftrange1 || location.getBearing() < leftrange2)) {
                        left++;
                    }
                }

                // Fewer than 10 fixes in the two sectors together gives no estimate.
                if (left + right < 10) {
                    avgopposite = -1;
                    SessionUploader.log(Level.INFO, "Not enough points kiting detected, use last known winddirection.", null);
                } else {
                    // One sector must hold more than three times the fixes of the other. Example:
                    // left 40 and right 10 give a ratio of 4, and because left is larger the
                    // result becomes avgLevel1.
                    if ((right > 0 && ((double) left / (double) right) > 3.0d) || (left > 0 && ((double) right / (double) left) > 3.0d)) {
                        StringBuilder messageString = new StringBuilder();
                        messageString.append("GPSALG   avgWind ");
                        messageString.append(avgLevel1).append(" - ").append(right).append(" AVGOPP ").append(avgopposite).append(" - ").append(left).append(" range1(");
                        messageString.append(rightrange1).append(", ").append(leftrange1).append(") ").append("range2 (");
                        messageString.append(leftrange2).append(", ").append(rightrange2).append(") avgspeed ").append(avgSpeed).append(" atRestCnt ").append(atRestCnt).append(" maxSpeed ");
                        messageString.append(maxSpeed).append(" avgLat ").append(avgLat).append(" avgLon ").append(avgLon).append(" maxLat ").append(maxLat).append(" maxLon ");
                        messageString.append(maxLon).append(" minLat ").append(minLat).append(" minLon").append(minLon);
                        HeightCalculator.logger.log(Level.INFO, messageString.toString());
                        if (left > right) {
                            avgopposite = avgLevel1;
                        }
                    } else {
                        avgopposite = -1;
                    }
                }

                // Stores the estimate, including -1, so a failed estimate replaces the previous
                // direction.
                this.windDir = avgopposite;
            }

            windCheckCount = 0;
            SessionUploader.logInfo("GSP algo winddir fix " + windDir);
        }

        // Every accepted fix, moving or at rest, is queued as a speed event carrying the running
        // totals.
        try {
            JsonObject locationEvent = new JsonObject();
            locationEvent.put("speed", p.smoothedSpeed);
            locationEvent.put("longitude", lng);
            locationEvent.put("latitude", lat);
            locationEvent.put("bearing", p.getBearing());
            locationEvent.put("bearingsurfr", p.computedBearing);
            locationEvent.put("bearingaccuracy", p.bearingAccuracy);
            locationEvent.put("totaldistance", totalDistance);
            locationEvent.put("winddir", windDir);
            locationEvent.put("maxspeed", maxSpeed);
            SessionUploader.enqueueEvent("speed", locationEvent);
        } catch (UploadException e3) {
            SessionUploader.logException("speed event send error ", e3);
        }


        // Whole seconds since lastPoint; integer division truncates, so 800 ms gives 0.
        long distance = timestamp - lastPoint.timestamp;
        distance = distance / 1000;

        this.peakSpeed = Math.max(this.peakSpeed, p.smoothedSpeed);
        // Sends on the first fix, after more than 30 seconds, or when less than a full second has
        // passed (a truncated 0).
        boolean sendCompleteTrack = firstPoint || distance > 30 || distance == 0;

        double locationAccuracy = p.locationAccuracy;
        if (sendCompleteTrack) {
            // lastPoint and peakSpeed are reset whenever the check passes, even if the throttle or
            // Recovery mode stops the post.
            this.lastPoint = p;

            double accuracy = p.accuracy;
            OrientationFusion instance = this.orientationFusion;

            // Posts only when the last upload was more than 20 seconds ago by wall clock.
            if (System.currentTimeMillis() - SessionUploader.lastUploadTime > 20000) {
                try {
                    JsonObject location = new JsonObject();

                    JsonObject device = new JsonObject();
                    device.put("accesstoken", OrientationFusion.sessionKey);
                    location.put("device", device);

                    // Session length in whole seconds since instance.startTime.
                    location.put("sessiontime", (long) ((System.currentTimeMillis() - instance.startTime) / 1000.0));
                    location.put("maxheight", JumpCalculator.maxHeight);

                    location.put("lastknownlat", lat);
                    location.put("lastknownlong", lng);

                    if (instance.logging)
                        location.putBoolean("isinevent", true);

                    SessionUploader.populateSession(location, OrientationFusion.lastJson);

                    JsonObject loc = new JsonObject();
                    loc.put("longitude", lng);
                    loc.put("latitude", lat);
                    loc.put("nr", pointCount);
                    loc.put("epoch", timestamp);
                    // Reports the peak since the previous send rather than this fix's speed.
                    loc.put("speed", peakSpeed);
                    loc.put("accuracy", locationAccuracy);
                    // "accuracy" carries the receiver's locationAccuracy, while "distance" carries
                    // the step distance computed above.
                    loc.put("distance", accuracy);

                    JsonArr gps = new JsonArr();
                    gps.put(loc);

                    location.put("gps", gps);

                    // In Recovery mode the payload is built but not posted.
                    if (!instance.mode.equals(OrientationFusion.Mode.Recovery)) {
                        LiveUploadTask task3 = new LiveUploadTask(location.toString(), false);
                        // The post runs on the pool, so addPoint returns without waiting for it.
                        this.executor.execute(task3);
                    }
                } catch (Exception e3) {
                    SessionUploader.logException("Error while posting loctaion", e3);
                }
            }
            this.peakSpeed = 0;
        }

        if (notAtRest) {
            // A rejected step (-1) adds nothing to totalDistance.
            double accuracy = Math.max(p.accuracy, 0);
            totalDistance += accuracy;
            // Incremented before writing, so a fresh file starts at 1 and a resumed one continues
            // from the restored count.
            this.pointCount++;
            double speed = p.smoothedSpeed;

            // Eight fields: count, longitude, latitude, speed, timestamp, locationAccuracy, step
            // distance and windDir; the constructor reads back the first.
            String message = this.pointCount + ";" + lng + ";" + lat + ";" + speed + ";" + timestamp + ";" + locationAccuracy + ";" + accuracy + ";" + this.windDir;
            try {
                File file2 = new File(OrientationFusion.storagePath + "/unsaved_gps");
                // Opens the file in append mode and closes it again for each fix.
                BufferedWriter bw = new BufferedWriter(new FileWriter(file2, true));
                bw.write(message + "\n");
                bw.close();
            } catch (Exception e) {
                SessionUploader.logException("Error while writing unsaved GPS to disk", e);
            }
        }
    }

    /**
     * Haversine distance in metres on a sphere of radius 6371 km; note the (lat1, lat2, lon1,
     * lon2) argument order. Example: 0.001 degrees of latitude gives about 111 m. The final square
     * root of 0 squared plus result squared returns result unchanged.
     */
    public static double distanceMeters(double lat1, double lat2, double lon1, double lon2) {
        double lat3 = Math.toRadians(lat2 - lat1);
        double lon3 = Math.toRadians(lon2 - lon1);
        double a = (Math.sin(lon3 / 2) * (Math.sin(lon3 / 2) * (Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lat1))))) + (Math.sin(lat3 / 2) * Math.sin(lat3 / 2));
        double result = Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 2 * 6371 * 1000;
        return Math.sqrt(Math.pow(0, 2) + Math.pow(result, 2));
    }

    /**
     * Shortest arc between two bearings in 0..360. Example: 350 and 10 give min(340, 20) = 20.
     */
    public static double angleDifference(double angle, double angle2) {
        double max = Math.max(angle, angle2);
        double min = Math.min(angle, angle2);
        return Math.abs(Math.min(max - min, 360 - max + min));
    }

    /**
     * Returns the last non-empty line by reading one byte at a time backwards from the end; each
     * byte is cast to a char, so multi-byte characters do not come back intact.
     */
    public static String readLastLine(File file) {
        StringBuilder builder;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            long sourceLength = raf.length() - 1;
            builder = new StringBuilder();
            // read backwards from the end until the start of the last line
            for (long seek = sourceLength; seek != -1; seek--) {
                raf.seek(seek);
                char c = (char) raf.readByte();
                if (c == '\n' || c == '\r') {
                    if (seek != sourceLength) {
                        break;
                    }
                } else {
                    builder.append(c);
                }
            }
            // Bytes were collected from last to first, so reversing restores their order.
            String reverse = builder.reverse().toString();
            try {
                raf.close();
            } catch (IOException e) {
                SessionUploader.logException("Error while reading location file to determin start number", e);
            }
            return reverse;

        } catch (FileNotFoundException e2) {
            SessionUploader.logException("Error while reading location file to determin start number", e2);
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e3) {
                    SessionUploader.logException("Error while reading location file to determin start number", e3);
                }

            }
            return null;
        } catch (IOException e4) {
            SessionUploader.logException("Error while reading location file to determin start number", e4);
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e5) {
                    SessionUploader.logException("Error while reading location file to determin start number", e5);
                }

            }
            return null;
        } catch (Throwable th) {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e6) {
                    SessionUploader.logException("Error while reading location file to determin start number", e6);
                }

            }
            throw th;
        }

    }

    /**
     * Returns a pair: slot 0 is the fix and slot 1 a status. Status 0 comes with the nearest fix;
     * -3 means findNearestEntry found nothing within 3000 ms; -1 is used for an entry more than
     * 3000 ms away.
     */
    public final Object[] nearestPointWithStatus(long timestamp) {
        Object[] result = new Object[2];
        Map.Entry<Long, GpsPoint> entry = findNearestEntry(timestamp);
        if (entry != null) {
            if (Math.abs(timestamp - entry.getKey()) > 3000) {
                result[0] = null;
                result[1] = Integer.valueOf(-1);
            } else {
                result[0] = entry.getValue();
                result[1] = Integer.valueOf(0);
            }
        } else {
            result[0] = null;
            result[1] = Integer.valueOf(-3);
        }
        return result;
    }

    /**
     * Picks the closer of the floor and ceiling entries, with ties going to the floor. Example:
     * with fixes at 1000 and 3000, a query at 2000 returns 1000, and a query at 2500 returns 3000.
     */
    public final Map.Entry<Long, GpsPoint> findNearestEntry(long timestamp) {
        Map.Entry<Long, GpsPoint> fl = this.pointsByTime.floorEntry(Long.valueOf(timestamp));
        Map.Entry<Long, GpsPoint> ce = this.pointsByTime.ceilingEntry(Long.valueOf(timestamp));

        Map.Entry<Long, GpsPoint> entry = fl;
        if (!(ce == null || entry == null || Math.abs(entry.getKey() - timestamp) <= Math.abs(ce.getKey() - timestamp))) {
            entry = ce;
        }

        // Anything 3000 ms or more away counts as no match.
        if (entry == null || Math.abs(timestamp - entry.getKey()) >= 3000) {
            return null;
        }

        return entry;
    }
}
