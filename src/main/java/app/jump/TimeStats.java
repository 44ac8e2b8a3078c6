package app.jump;

/**
 * Plain public fields; nothing here keeps startMillis at or before endMillis.
 */
public final class TimeStats {
    public long startMillis;
    public long endMillis;
    public double accelX;
    public double accelY;
    public double accelZ;
}
