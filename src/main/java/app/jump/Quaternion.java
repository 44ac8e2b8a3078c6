/*
 * A mutable rotation with public fields that Kinematics reads directly; nothing here normalizes
 * them, and the formulas there treat w² + x² + y² + z² as 1.
 */
package app.jump;

/**
 * Orientation quaternion (w, x, y, z) as produced by OrientationFilter (qw, qx, qy, qz).
 */
public final class Quaternion {

  public float w;

  public float x;

  public float y;

  public float z;

  /**
   * The identity rotation.
   */
  public Quaternion() {
    this(1f, 0f, 0f, 0f);
  }

  public Quaternion(float w, float x, float y, float z) {
    this.w = w;
    this.x = x;
    this.y = y;
    this.z = z;
  }

}
