/*
 * Circular buffer of floats that overwrites its oldest slot once full. Each add recomputes a 95%
 * margin of error over all buffered values, while count keeps growing past capacity.
 */
package app.jump;

import java.util.Arrays;

public final class RollingWindow {

  public final float[] values;

  public int count;

  public int index;

  public float marginOfError;

  public RollingWindow(int size) {
    values = new float[size];

    count = 0;
    index = -1;
    marginOfError = 0.0F;
  }

  // Mean of the 200 most recently added values, or 0 while fewer are buffered.
  public final float recentMean() {
    int len, mark;

    len = Math.min(values.length, count);
    // Returns 0 unless more than 200 values are buffered.
    if (200 >= len) {
      return 0.0F;
    }

    if (len > 0) {
      // Value number n sits at n % len, so this is the oldest of the last 200; for size 500 and
      // count 600, mark starts at 400 and wraps after 499 to end at 99.
      mark = (count - 200) % len;
      double total = 0;
      for (int i = 0; i < 200; i++) {
        total += values[mark];
        mark++;
        if (mark == len) {
          mark = 0;
        }
      }
      return (float) (total / 200);
    } else {
      return 0.0F;
    }
  }

  public final void add(float o) {
    index++;
    if (index == values.length) {
      index = 0;
    }
    values[index] = o;
    count++;

    // calculate margin of error for recent data points
    int len = Math.min(values.length, count);
    if (len > 0) {
      double mean = 0;
      for (int i = 0; i < len; i++) {
        mean += values[i];
      }
      mean /= len;
      double variance = 0;
      for (int i = 0; i < len; i++) {
        double deviation = values[i] - mean;
        variance += deviation * deviation;
      }
      double std = (float) Math.sqrt(variance / len);
      marginOfError = (float) (1.96 * std / Math.sqrt(len));
    } else {
      reset();
    }
  }

  public final float percentFull() {
    // Uses integer arithmetic: size 400 with count 150 gives 37, and the cap holds the result at
    // 100 once count exceeds the size.
    return Math.min(count * 100 / values.length, 100);
  }

  public final void reset() {
    count = 0;
    index = -1;
    marginOfError = 0.0F;
    Arrays.fill(values, 0.0F);
  }

}
