/*
 * Plain mutable holder with no methods: a weight, an estimate vector and two counters, which start
 * at 0 or null until set.
 */
package app.jump;

public final class GyroBiasTracker {

  /**
   * Shared instance with public mutable fields; writing to it affects every user.
   */
  public static final Vector3 ZERO = new Vector3(0, 0, 0);

  public float weight;

  public Vector3 estimate;

  public int stillSamplesNeeded;

  public int count;

}
