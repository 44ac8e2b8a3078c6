package app.jump;

public final class AltitudeSample {
    public static int instanceCount;
    public final double heightGps;
    public double airtime;
    public double accuracy;
    public double smoothedHeight = 0;
    public final double speed;
    public final long timestamp;
    public double altitudeRaw;
    public double altitudeFiltered;
    public final double groundHeight;
    public final double landingForce;

    public double  barometricHeight  = 0;
    public boolean lowSpeed          = true;
    public boolean lowHeight         = true;
    public boolean valid = true;
    public double locationAccuracy;

    /**
     * lowSpeed is cleared by accuracy above 10, not by the speed. lowHeight is cleared by airtime
     * above 40. Both flags default to true.
     */
    public AltitudeSample(double heightGps, double gps_speed, double gps_airtime, long timestamp, double accuracy, double groundHeight, double landingForce) {
        if(accuracy > 10){
            lowSpeed = false;
        }
        if(gps_airtime > 40){
            lowHeight = false;
        }
        this.heightGps = heightGps;
        this.speed     = gps_speed;
        this.airtime   = gps_airtime;
        this.timestamp = timestamp;
        this.accuracy  = accuracy;
        this.locationAccuracy = accuracy;
        this.groundHeight= groundHeight;
        this.landingForce = landingForce;
    }

    /**
     * Barometric height is used only for Garmin placement. Every other placement returns
     * groundHeight.
     */
    public final double getAltitude()
    {
        if(OrientationFusion.location == OrientationFusion.Placement.Garmin){
            return barometricHeight;
        }
        return groundHeight;
    }
}
