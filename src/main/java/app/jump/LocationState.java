/*
 * A single static shared by every reader; GpsListener writes the time of each fix here, boxed into
 * a Long.
 */
package app.jump;

/**
 * Time of the last location fix, in epoch milliseconds; null until a fix arrives.
 */
public final class LocationState {
    public static Long lastFixTime = null;
}
