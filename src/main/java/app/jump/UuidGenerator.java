/*
 * Builds a time-based id from the current millisecond in hex, 16 random bits, and a counter that
 * tells apart ids made within the same millisecond.
 */
package app.jump;

public final class UuidGenerator {
    public static long lastTimeMillis = System.currentTimeMillis();
    public static int sequence = 0;
    public static String generateUuid() {
        final long currentTimeMillis = System.currentTimeMillis();
        // The counter restarts at 0 whenever the millisecond changes.
        if (currentTimeMillis == lastTimeMillis) {
            sequence++;
        } else {
            lastTimeMillis = currentTimeMillis;
            sequence = 0;
        }
        String t = Long.toHexString(currentTimeMillis);
        while (t.length() < 12) {
            t = "0" + t;
        }
        String r = Integer.toHexString((int) (Math.random() * 0xffff));
        while (r.length() < 4) {
            r = "0" + r;
        }
        String s = Integer.toHexString(sequence);
        while (s.length() < 4) {
            s = "0" + s;
        }
        // The groups are time digits 0 to 7, time digits 8 to 11, the random part and the counter.
        // The last group holds any time digits beyond twelve, so it is empty while the time fits
        // in twelve hex digits. Counters above 0xffff keep only their first four hex digits.
        return t.substring(0, 8) + "-" +
                      t.substring(8, 12) + "-" +
                      r.substring(0, 4) + "-" +
                      s.substring(0, 4) + "-" +
                      t.substring(12);
    }
}
