/*
 * Holds one GPS fix: the final position, time and reported bearing, plus mutable fields that the
 * constructor leaves at 0 or true (altitudes, smoothed speed, computed bearing, valid) for other
 * code to set. The accurate and slow flags are judged once in the constructor, so later writes to
 * speed or accuracy do not change them. getBearing chooses between the reported and the computed
 * bearing by the static placement of OrientationFusion, so at any moment every point answers the
 * same way.
 */
package app.jump;

public final class GpsPoint {
    /**
     * Static, so one count is shared by all points; nothing in this class reads or changes it.
     */
    public static int invalidCount;
    public final double longitude;
    public double speed;
    public double accuracy;
    public double smoothedSpeed = 0;
    public final double latitude;
    public final long timestamp;
    public double altitudeRaw;
    public double altitudeFiltered;
    public final double bearing;
    public final double bearingAccuracy;

    public double  computedBearing  = 0;
    public boolean accurate          = true;
    public boolean slow         = true;
    public boolean valid = true;
    /**
     * Starts equal to accuracy but is a separate field, so either can be changed later without the
     * other.
     */
    public double locationAccuracy;

    /**
     * accurate is cleared by accuracy above 10, slow by a speed above 40. Both flags default to
     * true.
     */
    public GpsPoint(double longitude, double latitude, double speed, long timestamp, double accuracy, double bearing, double bearingAccuracy) {
        // Both bounds are strict: accuracy 10 keeps accurate true and 10.5 clears it; speed 40
        // keeps slow true and 40.1 clears it.
        if(accuracy > 10){
            accurate = false;
        }
        if(speed > 40){
            slow = false;
        }
        this.longitude = longitude;
        this.latitude     = latitude;
        this.speed   = speed;
        this.timestamp = timestamp;
        this.accuracy  = accuracy;
        this.locationAccuracy = accuracy;
        this.bearing= bearing;
        this.bearingAccuracy = bearingAccuracy;
    }

    /**
     * The bearing computed from the last two points is used only for Garmin placement. Every other
     * placement returns the reported bearing.
     */
    public final double getBearing()
    {
        if(OrientationFusion.placement == OrientationFusion.Placement.Garmin){
            return computedBearing;
        }
        return bearing;
    }
}
