package app.jump;

/**
 * Plain public fields; nothing here keeps startMillis at or before endMillis.
 */
public final class TimeStats {
    public long startMillis;
    public long endMillis;
    public double maxSpeed;
    public double avgSpeed;
    public double distance;
}
