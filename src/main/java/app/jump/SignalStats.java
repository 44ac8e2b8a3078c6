/*
 * A plain result record with no logic. Every field starts at 0, so a figure that the filling code
 * does not reach reads as 0 rather than as missing; counts such as zeroCrossings and ridingCount
 * are stored as doubles like the rest.
 */
package app.jump;

/**
 * Summary figures of one window of samples, filled by SessionUploader.computeNormalizedStats.
 * Riding is the first run of non-negative values, slide the second one.
 */
public final class SignalStats {
    public double mean;
    public double min;
    public double max;
    public double range;
    public double positiveMax;
    public double sumOfPositive;
    public double std;
    public double zeroCrossings;
    public double latencyZeroCrossings;
    public double sumOfAbs;
    public double meanOfDifferences;
    public double positiveRatio;
    public double ridingSum;
    public double ridingCount;
    public double ridingMax;
    public double slideSum;
    public double slideCount;
    public double slideMax;
}
