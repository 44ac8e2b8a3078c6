/*
 * Two static conversions built on one rotation matrix of q. rotate multiplies the sensor vector by
 * that matrix and subtracts gravity; gravityOf takes the matrix's third row, world up expressed in
 * sensor coordinates. Both assume q has unit length.
 */
package math;

import app.jump.Quaternion;
import app.jump.Vector3;

/**
 * Frame conversions for the orientation q of OrientationFilter, whose gradient step compares the
 * accelerometer with the predicted gravity (2(xz - wy), 2(wx + yz), w² - x² - y² + z²). q rotates
 * sensor-frame vectors into the world frame, whose z axis points up. Results are in g; callers
 * scale them to m/s² with Vector3.scaleByGravity().
 */
public final class Kinematics {

  private Kinematics() {
  }

  /**
   * Rotates the sensor-frame acceleration v (in g) into the world frame, q v q*, and removes
   * gravity (1 g along world z), leaving the linear acceleration. A still device gives (0, 0, 0).
   */
  public static Vector3 rotate(Quaternion q, Vector3 v) {
    final float w = q.w;
    final float x = q.x;
    final float y = q.y;
    final float z = q.z;
    // Each line is one row of the matrix applied to v; for the identity q this returns v
    // unchanged, so a flat, still reading (0, 0, 1) ends as (0, 0, 0).
    final float wx = (1f - 2f * (y * y + z * z)) * v.x + 2f * (x * y - w * z) * v.y + 2f * (x * z + w * y) * v.z;
    final float wy = 2f * (x * y + w * z) * v.x + (1f - 2f * (x * x + z * z)) * v.y + 2f * (y * z - w * x) * v.z;
    final float wz = 2f * (x * z - w * y) * v.x + 2f * (y * z + w * x) * v.y + (1f - 2f * (x * x + y * y)) * v.z;
    // Only z loses 1 g, because world z points up and a still accelerometer reads +1 g along it.
    return new Vector3(wx, wy, wz - 1f);
  }

  /**
   * Direction of gravity in the sensor frame as a unit vector (in g): the reading of a still
   * accelerometer, (0, 0, 1) for a device lying flat face up.
   */
  public static Vector3 gravityOf(Quaternion q) {
    final float w = q.w;
    final float x = q.x;
    final float y = q.y;
    final float z = q.z;
    // w² - x² - y² + z² takes the place of the matrix's 1 - 2(x² + y²); the two agree only for a
    // unit quaternion.
    return new Vector3(2f * (x * z - w * y), 2f * (w * x + y * z), w * w - x * x - y * y + z * z);
  }

}
