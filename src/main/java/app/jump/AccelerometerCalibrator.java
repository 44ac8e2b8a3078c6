/*
 * Runs one step of a staged accelerometer calibration, chosen by the stage field, which the method
 * reads but never changes. Odd stages clear the three sample windows and set phase to 1 to start
 * collection. Even stages from 0 to 10 set phase back to 0. Stage 14 needs means filled for all
 * seven orientations; it turns them into per-axis offsets, gains and tilt angles. The results go
 * to the public arrays and, as JSON, to lastReport, and each step is logged through
 * SessionUploader.
 */
package app.jump;

import app.util.AppUtils;

public final class AccelerometerCalibrator {
    /**
     * One window per axis, each built with 300; odd stages always reset all three together.
     */
    public final RollingWindow xSamples = new RollingWindow(300);
    public final RollingWindow ySamples = new RollingWindow(300);
    public final RollingWindow zSamples = new RollingWindow(300);
    /**
     * Rows are the x, y and z axes and columns the seven calibration orientations; stage 14 reads
     * raw means here and then overwrites them in place with corrected values.
     */
    public final float[][] means = new float[3][7];
    public final float[] offsets = new float[3];
    public final float[] gains = new float[3];
    /**
     * Filled at stage 14; index 2 comes from the x angles, while indices 1 and 0 both come from
     * the y angles.
     */
    public final float[] calAngles = new float[3];

    public int stage = 0;
    public int sampleCount = 0;
    /**
     * Set to 1 after an odd stage, and to 0 after an even stage up to 10 or after stage 14.
     */
    public int phase = 0;
    public int counter = 0;
    /**
     * Null until stage 14 first runs.
     */
    public String lastReport;

    public final void runCalibrationStage() {
        switch (stage) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
                // The break falls through to the phase = 0 reset below the switch.
                break;
            // Odd stages clear the sample windows and start collecting.
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
                xSamples.reset();
                ySamples.reset();
                zSamples.reset();
                sampleCount = 0;
                phase = 1;
                // Returning here skips the phase = 0 below, so collection stays switched on.
                return;
            case 14:
                SessionUploader.logInfo("-- MEAN NOT CORRECTED ------------------------------------------------------");
                for (int i = 0; i < 7; i++) {
                    SessionUploader.logInfo(String.format(AppUtils.appendIntAndString("mean[ ][", i, "]  =  %+1.4f  %+1.4f  %+1.4f"),
                            Float.valueOf(means[0][i]), Float.valueOf(means[1][i]), Float.valueOf(means[2][i])));
                }

                // Each offset is the midpoint of the two orientations that point that axis up and
                // down: x uses 2 and 3, y uses 4 and 5, z uses 0 and 6; e.g. means of 9.9 and -9.7
                // give 0.1.
                offsets[0] = (means[0][2] + means[0][3]) / 2f;
                offsets[1] = (means[1][4] + means[1][5]) / 2f;
                offsets[2] = (means[2][0] + means[2][6]) / 2f;

                // Opposite orientations differ by 2g (2 * 9.80665 m/s^2).
                gains[0] = (means[0][2] - means[0][3]) / 19.6133f;
                gains[1] = (means[1][4] - means[1][5]) / 19.6133f;
                gains[2] = (means[2][0] - means[2][6]) / 19.6133f;

                SessionUploader.logInfo("-- ACCELEROMETERS ----------------------------------------------------------");
                SessionUploader.logInfo(String.format("Offset  =  %+1.4f  %+1.4f  %+1.4f", Float.valueOf(offsets[0]), Float.valueOf(offsets[1]), Float.valueOf(offsets[2])));
                SessionUploader.logInfo(String.format("Gain    =  %+1.4f  %+1.4f  %+1.4f", Float.valueOf(gains[0]), Float.valueOf(gains[1]), Float.valueOf(gains[2])));

                // Reuse the means matrix to hold the final corrected values.
                for (int i = 0; i < 7; i++) {
                    // For example, a raw 9.9 becomes (9.9 - 0.1) / 0.9993 ≈ 9.807. A zero gain,
                    // from equal opposite means, yields infinite or NaN values under float
                    // division.
                    means[0][i] = (means[0][i] - offsets[0]) / gains[0];
                    means[1][i] = (means[1][i] - offsets[1]) / gains[1];
                    means[2][i] = (means[2][i] - offsets[2]) / gains[2];
                }

                SessionUploader.logInfo("-- MEAN CORRECTED ----------------------------------------------------------");
                for (int i = 0; i < 7; i++) {
                    SessionUploader.logInfo(String.format(AppUtils.appendIntAndString("mean[ ][", i, "]  =  %+1.4f  %+1.4f  %+1.4f"),
                            Float.valueOf(means[0][i]), Float.valueOf(means[1][i]), Float.valueOf(means[2][i])));
                }

                float[][] angles = new float[3][7];
                SessionUploader.logInfo("-- ANGLES ------------------------------------------------------------------");
                for (int i = 0; i < 7; i++) {
                    // Each angle is the asin of that axis's share of the vector length, so
                    // corrected (0, 0, 9.81) gives 0°, 0°, 90°; an all-zero vector gives 0/0 and
                    // so NaN.
                    angles[0][i] = (float) Math.toDegrees(Math.asin(means[0][i] / Math.sqrt((means[0][i] * means[0][i]) + (means[1][i] * means[1][i]) + (means[2][i] * means[2][i]))));
                    angles[1][i] = (float) Math.toDegrees(Math.asin(means[1][i] / Math.sqrt((means[0][i] * means[0][i]) + (means[1][i] * means[1][i]) + (means[2][i] * means[2][i]))));
                    angles[2][i] = (float) Math.toDegrees(Math.asin(means[2][i] / Math.sqrt((means[0][i] * means[0][i]) + (means[1][i] * means[1][i]) + (means[2][i] * means[2][i]))));
                    SessionUploader.logInfo(String.format(AppUtils.appendIntAndString("angle[ ][", i, "] =  %+1.4f°  %+1.4f°  %+1.4f°"),
                            Float.valueOf(angles[0][i]), Float.valueOf(angles[1][i]), Float.valueOf(angles[2][i])));
                }

                // Index 2 averages the x angles of orientations 0 and 1, index 1 negates the mean
                // y angle of 0 and 1, and index 0 is minus half the y-angle difference between 3
                // and 2.
                calAngles[2] = (angles[0][0] + angles[0][1]) / 2f;
                calAngles[1] = -(angles[1][0] + angles[1][1]) / 2f;
                calAngles[0] = -(angles[1][3] - angles[1][2]) / 2f;

                SessionUploader.logInfo("-- CALIBRATION ANGLES ------------------------------------------------------");
                // Printed in index order 2, 1, 0.
                SessionUploader.logInfo(String.format("Cal.Angles =  %+1.4f°  %+1.4f°  %+1.4f°", Float.valueOf(calAngles[2]), Float.valueOf(calAngles[1]), Float.valueOf(calAngles[0])));
                SessionUploader.logInfo("----------------------------------------------------------------------------");

                // Collects the calibration constants under fixed keys; step records the current
                // stage, which is 14 on this path.
                JsonObject report = new JsonObject();
                report.put("KEY_PREF_CALIBRATION_ANGLE_0", calAngles[0]);
                report.put("KEY_PREF_CALIBRATION_ANGLE_1", calAngles[1]);
                report.put("KEY_PREF_CALIBRATION_ANGLE_2", calAngles[2]);
                report.put("KEY_PREF_CALIBRATION_GAIN_0", gains[0]);
                report.put("KEY_PREF_CALIBRATION_GAIN_1", gains[1]);
                report.put("KEY_PREF_CALIBRATION_GAIN_2", gains[2]);
                report.put("KEY_PREF_CALIBRATION_OFFSET_0", offsets[0]);
                report.put("KEY_PREF_CALIBRATION_OFFSET_1", offsets[1]);
                report.put("KEY_PREF_CALIBRATION_OFFSET_2", offsets[2]);
                report.put("KEY_PREF_CALIBRATION_TIME", System.currentTimeMillis());
                report.put("step", stage);
                // The only place lastReport is assigned.
                lastReport = report.toString();
                break;
            // Any stage not listed, including 12, returns without touching phase.
            default:
                return;
        }
        // Reached only after a break, which means even stages 0 to 10 or stage 14.
        phase = 0;
    }
}
