package app.jump;

import java.util.Map;

/**
 * Detects two hold gestures while the total acceleration stays close to gravity:
 * the phone held upright (y above 8) and the phone held upside down (y below -8).
 * After more than 200 matching samples in a row a "gesture" event is sent; the
 * upside-down gesture also carries the last tracked location entry. A gesture is
 * not counted again until more than 20000 has passed since it last fired.
 */
public final class GestureDetector {
    /**
     * Static state, so every caller shares the same counters and cooldowns.
     */
    public static int upCount;
    public static int downCount;
    public static long lastUpTime;
    public static long lastDownTime;

    /**
     * Called with each new accelerometer sample.
     */
    public static void detectGesture(long timestamp, float[] vector, SpeedTracker locationTracker) {
        double magnitude = getMagnitude(vector);
        // Both bounds are strict. Any sample outside the band resets both counters, so only an
        // unbroken run of near-gravity samples can fire.
        if (magnitude > 8.825985145568849d && magnitude < 10.787315177917481d) {
            // The cooldown is part of the match, so during the 20000 after a firing the counter is
            // held at 0. The timestamp must use the same unit as lastUpTime.
            if (timestamp - lastUpTime > 20000L && Math.abs(vector[0]) < 2.0f && vector[1] > 8.0f && Math.abs(vector[2]) < 4.0f) {
                upCount++;
            } else {
                upCount = 0;
            }
            if (timestamp - lastDownTime > 20000L && Math.abs(vector[0]) < 2.0f && vector[1] < -8.0f && Math.abs(vector[2]) < 4.0f) {
                downCount++;
            } else {
                downCount = 0;
            }
        } else {
            upCount = 0;
            downCount = 0;
        }
        // More than 200 means 201 matching samples in a row. The counter is cleared after firing.
        if (upCount > 200) {
            lastUpTime = timestamp;
            JsonObject jsonObject2 = new JsonObject();
            jsonObject2.put("nr", 1);
            SessionUploader.enqueueEvent("gesture", jsonObject2);
            upCount = 0;
        }
        if (downCount > 200) {
            // The cooldown starts even when no location entry exists and no event is sent.
            lastDownTime = timestamp;
            Map.Entry<Long, GpsPoint> entry = locationTracker.pointsByTime.lastEntry();
            if (entry != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.put("nr", 2);
                jsonObject.put("latitude", entry.getValue().latitude);
                jsonObject.put("longitude", entry.getValue().longitude);
                SessionUploader.enqueueEvent("gesture", jsonObject);
            }
            downCount = 0;
        }
    }

    /**
     * Euclidean length of the first three components, summed with split and
     * two-sum error terms for extra precision.
     */
    private static double getMagnitude(float[] vector) {
        double x = vector[0];
        double y = vector[1];
        double z = vector[2];
        // Clearing the low 27 mantissa bits leaves a high part whose square is exact. x minus that
        // high part is the low part.
        double xHigh = Double.longBitsToDouble(Double.doubleToRawLongBits(x) & ~0x7ffffffL);
        double xLow = x - xHigh;
        double xSquared = x * x;
        // xError is the rounding error of x * x, recovered from the exact high/low partial
        // products.
        double xError = xLow * xLow - (xSquared - xHigh * xHigh - xLow * xHigh - xHigh * xLow);
        double yHigh = Double.longBitsToDouble(Double.doubleToRawLongBits(y) & ~0x7ffffffL);
        double yLow = y - yHigh;
        double ySquared = y * y;
        double yError = yLow * yLow - (ySquared - yHigh * yHigh - yLow * yHigh - yHigh * yLow);
        double zHigh = Double.longBitsToDouble(Double.doubleToRawLongBits(z) & ~0x7ffffffL);
        double zLow = z - zHigh;
        double zSquared = z * z;
        double zError = zLow * zLow - (zSquared - zHigh * zHigh - zLow * zHigh - zHigh * zLow);
        double sumXY = xSquared + ySquared;
        // Two-sum steps recover the rounding error of each addition, and the total adds it back.
        double sumXYPart = sumXY - ySquared;
        double sumXYZ = sumXY + zSquared;
        double sumXYZPart = sumXYZ - zSquared;
        double total = xError + yError + zError
                + (xSquared - sumXYPart + (ySquared - (sumXY - sumXYPart)))
                + (sumXY - sumXYZPart + (zSquared - (sumXYZ - sumXYZPart))) + sumXYZ;
        // A NaN total, for example from infinite inputs, falls back to the plain sum.
        return Math.sqrt(!Double.isNaN(total) ? total : sumXYZ);
    }
}
