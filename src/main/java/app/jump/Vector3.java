/*
 * Mutable three-component float vector; scaleByGravity multiplies each component by standard
 * gravity, 9.80665 m/s².
 */
package app.jump;

public final class Vector3 {

  public float x;

  public float y;

  public float z;

  public Vector3(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public Vector3(int mode) {
    if (mode != 1) {
      return;
    }
    x = 0.0f;
    y = 0.0f;
    z = 0.0f;
  }

  public final void scaleByGravity() {
    x *= 9.80665f;
    y *= 9.80665f;
    z *= 9.80665f;
  }

}
