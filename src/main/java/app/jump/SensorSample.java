package app.jump;

public final class SensorSample {

  /**
   * Shared instance with public mutable fields; writing to it affects every user.
   */
  public static final Vector3 ZERO = new Vector3(0, 0, 0);

  public float weight;

  public Vector3 vector;

  public int index;

  public int count;

}
