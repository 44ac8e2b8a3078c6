/*
 * All five fields start at zero until set, and the class has no methods of its own.
 */
package app.jump;

/**
 * One run of kiting: its times, speeds and distance. Plain public fields; nothing here keeps
 * startMillis at or before endMillis.
 */
public final class SpeedEvent {
    public long startMillis;
    public long endMillis;
    public double maxSpeed;
    public double avgSpeed;
    public double distance;
}
