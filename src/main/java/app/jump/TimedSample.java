package app.jump;

/**
 * Three sensor axes with two nanosecond timestamps; the orientation filter
 * uses their difference as the time step.
 */
public final class TimedSample {
    /**
     * The orientation filter uses tsEnd minus tsStart, in nanoseconds, as the time step.
     */
    public final float vector[] = new float[3];
    public long tsStart = 0;
    public long tsEnd = 0;
}
