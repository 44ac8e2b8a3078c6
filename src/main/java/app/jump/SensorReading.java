/*
 * A timestamped three-axis sample tagged with an int kind. The final array is created with the
 * object, so it always has exactly three slots and the constructor only fills them.
 */
package app.jump;

/**
 * Immutable holder except the axes array, whose contents callers can still change; x, y and z sit
 * at indices 0, 1 and 2.
 */
public final class SensorReading {
    public final int kind;
    public final long timestamp;
    public final float axes[] = new float[3];

    public SensorReading(int kind, long timestamp, float x, float y, float z) {
        this.axes[0] = x;
        this.axes[1] = y;
        this.axes[2] = z;
        this.kind = kind;
        this.timestamp = timestamp;
    }
}
