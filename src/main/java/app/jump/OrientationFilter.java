/*
 * Tracks orientation as a unit quaternion that starts at identity and is advanced by
 * updateAttitude on each sensor sample. Each update integrates the gyroscope rates and may nudge
 * the result toward the measured gravity direction with a normalized gradient step scaled by beta.
 * It then renormalizes, and inverseSqrt supplies every normalization.
 */
package app.jump;

public final class OrientationFilter {

  public float qw;
  public float qx;
  public float qy;
  public float qz;

  public OrientationFilter() {
    qw = 1f;
    qx = 0f;
    qy = 0f;
    qz = 0f;
  }

  // Fast approximation of 1 / sqrt(number) with a single tuned refinement step.
  public static float inverseSqrt(float number) {
    float y = Float.intBitsToFloat(1595872274 - (Float.floatToIntBits(number) >> 1));
    return (1.6900023F - number * 0.7141582F * y * y) * y;
  }

  // Integrates the gyroscope rates and, when an accelerometer reading is present,
  // corrects the orientation towards the measured gravity direction.
  public final void updateAttitude(float gx,
                              float gy,
                              float gz,
                              float ax,
                              float ay,
                              float az,
                              float dt, double beta) {
    float recipNorm;
    float s0;
    float s1;
    float s2;
    float s3;
    float _2q0;
    float _2q1;
    float _2q2;
    float _2q3;
    float _4q0;
    float _4q1;
    float _4q2;
    float _8q1;
    float _8q2;
    float q0q0;
    float q1q1;
    float q2q2;
    float q3q3;

    // This is the rate of change of the quaternion from the gyroscope alone: half the quaternion
    // product of the current orientation with (0, gx, gy, gz).
    float qDot1 = 0.5f * (-qx * gx - qy * gy - qz * gz);
    float qDot2 = 0.5f * (qw * gx + qy * gz - qz * gy);
    float qDot3 = 0.5f * (qw * gy - qx * gz + qz * gx);
    float qDot4 = 0.5f * (qw * gz + qx * gy - qy * gx);

    // An all-zero accelerometer reading has no direction to normalize, so it is skipped and the
    // update uses the gyroscope only.
    if(!((ax == 0.0f) && (ay == 0.0f) && (az == 0.0f))) {
      recipNorm = inverseSqrt(ax * ax + ay * ay + az * az);
      ax *= recipNorm;
      ay *= recipNorm;
      az *= recipNorm;

      _2q0 = 2f * qw;
      _2q1 = 2f * qx;
      _2q2 = 2f * qy;
      _2q3 = 2f * qz;
      _4q0 = 4f * qw;
      _4q1 = 4f * qx;
      _4q2 = 4f * qy;
      _8q1 = 8f * qx;
      _8q2 = 8f * qy;
      q0q0 = qw * qw;
      q1q1 = qx * qx;
      q2q2 = qy * qy;
      q3q3 = qz * qz;

      // s0 to s3 form the gradient of the mismatch between the gravity direction predicted by the
      // current quaternion and the measured one.
      s0 = _4q0 * q2q2 + _2q2 * ax + _4q0 * q1q1 - _2q1 * ay;
      s1 = _4q1 * q3q3 - _2q3 * ax + 4f * q0q0 * qx - _2q0 * ay - _4q1
              + _8q1 * q1q1 + _8q1 * q2q2 + _4q1 * az;
      s2 = 4f * q0q0 * qy + _2q0 * ax + _4q2 * q3q3 - _2q3 * ay - _4q2
              + _8q2 * q1q1 + _8q2 * q2q2 + _4q2 * az;
      s3 = 4f * q1q1 * qz - _2q1 * ax + 4f * q2q2 * qz - _2q2 * ay;
      // Normalizing the gradient makes beta alone set how far each update corrects toward gravity.
      recipNorm = inverseSqrt(s0 * s0 + s1 * s1 + s2 * s2 + s3 * s3);
      s0 *= recipNorm;
      s1 *= recipNorm;
      s2 *= recipNorm;
      s3 *= recipNorm;

      qDot1 -= beta * s0;
      qDot2 -= beta * s1;
      qDot3 -= beta * s2;
      qDot4 -= beta * s3;
    }

    qw += qDot1 * dt;
    qx += qDot2 * dt;
    qy += qDot3 * dt;
    qz += qDot4 * dt;

    // Renormalizing keeps the quaternion at unit length, since the additive integration step
    // slowly changes its magnitude.
    recipNorm = inverseSqrt(qw * qw + qx * qx + qy * qy + qz * qz);
    qw *= recipNorm;
    qx *= recipNorm;
    qy *= recipNorm;
    qz *= recipNorm;
  }

}
