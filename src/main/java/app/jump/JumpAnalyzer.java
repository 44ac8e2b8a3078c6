/*
 * Analyzes one jump from a list of frames. Construction runs computeJump, which seeds an
 * orientation filter from the first frame, feeds it each later frame's samples, and writes a
 * vertical value and a gravity vector onto each frame; an optional backward pass overwrites them.
 * buildHeightJson turns the frames' acceleration estimates into a thinned height series, and
 * fullAnalize scans the frames once to set the board flag, count rotations and choose a verdict.
 */
package app.jump;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import math.Kinematics;

/**
 * Runs the orientation filter over one jump's frames (forward, and optionally
 * backward), stores per-frame vertical values and gravity, builds the height
 * time series as JSON and flags jumps that look implausible.
 */
public final class JumpAnalyzer {
    public final ArrayList<FrameState> frames;
    public static final DecimalFormat numberFormat = new DecimalFormat("0.000000");
    public double baseline;
    public double elapsedSeconds;
    public double maxHeight;
    public double residualPosition;
    public double positionDrift;
    /**
     * Code of the last verdict check that fired in fullAnalize: 1 for peak flight, 2 for the
     * flight-to-height ratio, 3 for sign changes, 5 for too stable; a later check overwrites an
     * earlier one.
     */
    public int verdictType = 0;
    /**
     * 1 once any check in fullAnalize fires, otherwise 0.
     */
    public int verdict = 0;
    public boolean boardSeen = false;
    public String lastJson = "";
    /**
     * Read by fullAnalize's first two checks together with maxHeight.
     */
    public double peakFlight = 0.0d;
    /**
     * verticalOffset of the previous calibrated frame with chest placement; 0 means no previous
     * value, which disables the rotation check.
     */
    public double prevRotation = 0.0d;
    public int rotations = 0;
    /**
     * Rotation detector state: spinCount counts qualifying spin frames, not necessarily
     * consecutive ones, stillCount counts still frames once in a rotation, and frameCount limits
     * how long a rotation may last.
     */
    public int spinCount = 0;
    public int stillCount = 0;
    public int frameCount = 0;
    public boolean inRotation = false;
    public ArrayList<Float> recentAccel;

    public JumpAnalyzer(ArrayList<FrameState> arrayList, boolean drawVector, double heightScale, double angleBias) {
        this.frames = arrayList;
        // The orientation returned by computeJump is not kept.
        computeJump(arrayList, drawVector, heightScale, angleBias);
    }

    /**
     * The list must be non-empty; the first frame only supplies the starting orientation. Each
     * later frame's samples are fed with the previous frame's rotationVector as the second triple,
     * and each sample's time step is its nanosecond span divided by 1e9.
     */
    public static Quaternion computeJump(ArrayList arrayList, boolean drawVector, double heightScale, double angleBias) {
        Quaternion qEnd = null;
        OrientationFilter madgwickFilter = new OrientationFilter();
        madgwickFilter.qw = ((FrameState) arrayList.get(0)).orientation.w;
        madgwickFilter.qx = ((FrameState) arrayList.get(0)).orientation.x;
        madgwickFilter.qy = ((FrameState) arrayList.get(0)).orientation.y;
        madgwickFilter.qz = ((FrameState) arrayList.get(0)).orientation.z;
        FrameState frameState = null;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            FrameState frameState2 = (FrameState) it.next();
            // The first frame is skipped, so it gets no height or gravity from the forward pass.
            if (frameState != null) {
                Iterator<TimedSample> it2 = frameState2.frameItems.iterator();
                while (it2.hasNext()) {
                    TimedSample next = it2.next();
                    madgwickFilter.updateAttitude(next.vector[0], next.vector[1], next.vector[2], frameState.rotationVector[0], frameState.rotationVector[1], frameState.rotationVector[2], (next.tsEnd - next.tsStart) / 1.0E9f, heightScale);
                }
                Quaternion quaternion = new Quaternion(madgwickFilter.qw, madgwickFilter.qx, madgwickFilter.qy, madgwickFilter.qz);
                qEnd = quaternion;
                // The frame's rotationVector is divided by 9.80665 before rotation, and the z
                // component of the rotated vector becomes the frame's height.
                Vector3 rotated = Kinematics.rotate(quaternion, new Vector3(frameState2.rotationVector[0] / 9.80665f, frameState2.rotationVector[1] / 9.80665f, frameState2.rotationVector[2] / 9.80665f));
                rotated.scaleByGravity();
                frameState2.height = rotated.z;
                Vector3 gravity = Kinematics.gravityOf(quaternion);
                gravity.scaleByGravity();
                frameState2.gravityVector = gravity;
            }
            frameState = frameState2;
        }
        // The backward pass starts from the forward pass's final orientation, walks from the last
        // frame to the first with negated sample vectors and angleBias, and overwrites height and
        // gravity on every frame except the last.
        if (drawVector) {
            OrientationFilter madgwickFilter2 = new OrientationFilter();
            Vector3 endGravity = Kinematics.gravityOf(qEnd);
            endGravity.scaleByGravity();
            SessionUploader.logInfo("GRAV at end of jump " + endGravity.x + " - " + endGravity.y + " - " + endGravity.z + ";");
            madgwickFilter2.qw = qEnd.w;
            madgwickFilter2.qx = qEnd.x;
            madgwickFilter2.qy = qEnd.y;
            madgwickFilter2.qz = qEnd.z;
            FrameState frameState3 = null;
            for (int index = arrayList.size() - 1; index >= 0; index--) {
                FrameState frameState4 = (FrameState) arrayList.get(index);
                if (frameState3 != null) {
                    Iterator<TimedSample> it3 = frameState4.frameItems.iterator();
                    while (it3.hasNext()) {
                        TimedSample next2 = it3.next();
                        madgwickFilter2.updateAttitude(-1.0f * next2.vector[0], -1.0f * next2.vector[1], -1.0f * next2.vector[2], frameState3.rotationVector[0], frameState3.rotationVector[1], frameState3.rotationVector[2], (next2.tsEnd - next2.tsStart) / 1.0E9f, angleBias);
                    }
                    Quaternion quaternion2 = new Quaternion(madgwickFilter2.qw, madgwickFilter2.qx, madgwickFilter2.qy, madgwickFilter2.qz);
                    Vector3 rotated2 = Kinematics.rotate(quaternion2, new Vector3(frameState4.rotationVector[0] / 9.80665f, frameState4.rotationVector[1] / 9.80665f, frameState4.rotationVector[2] / 9.80665f));
                    rotated2.scaleByGravity();
                    frameState4.height = rotated2.z;
                    Vector3 gravity2 = Kinematics.gravityOf(quaternion2);
                    gravity2.scaleByGravity();
                    frameState4.gravityVector = gravity2;
                }
                frameState3 = frameState4;
            }
            SessionUploader.logInfo("GRAV at end of jump " + endGravity.x + " - " + endGravity.y + " - " + endGravity.z + ";");
        }
        // Returns the forward pass's final orientation even when the backward pass runs.
        return qEnd;
    }

    public final void buildHeightJson(double estWs, double estFlight2) {
        // Each height is scaled by estFlight2 / estWs; for example, 0.6 / 0.5 gives 1.2, so an
        // estimate of 0.4 becomes 0.48, and negative results are clamped to 0.
        double correctionFactor = estFlight2 / estWs;
        JsonArr arr = new JsonArr();
        ArrayList<FrameState> arrayList = this.frames;
        FrameState frameState = arrayList.get(0);
        for (int i = 0; i < arrayList.size(); i++) {
            // Only frames 0, 25, 50 and so on are emitted.
            if (i % 25 == 0 || i == arrayList.size() || i == 0) {
                JsonObject hObj = new JsonObject();
                FrameState frameState2 = arrayList.get(i);
                // Timestamps are relative to the first frame, in nanoseconds divided by 1000.
                hObj.put("timestamp", (frameState2.timestampNanos - frameState.timestampNanos) / 1000.0d);
                hObj.put("height", Math.max(frameState2.accelerationEstimate * correctionFactor, 0.0d));
                arr.put(hObj);
            }
        }
        // Replaces any earlier series.
        lastJson = arr.toString();
    }

    /**
     * A single pass over the frames; the verdict fields are set only after the pass, from the
     * counts it gathers.
     */
    public final void fullAnalize() {
        boolean tooStable = false;
        ArrayList<Double> accelerationEstimatesUpdatingSum = new ArrayList<>();
        int transitionCount = 0;
        int lastSign = 1;
        for (int i = 0; i < frames.size(); i++) {
            FrameState frame = frames.get(i);
            if (OrientationFusion.placement == OrientationFusion.Placement.Board) {
                // With board placement, the flag is set once a frame has gravity z below -4 and
                // accelerationEstimate * 100 within 200 of baseline.
                if (frame.gravityVector.z < -4.0f && Math.abs(baseline - frame.accelerationEstimate * 100.0d) < 200.0d) {
                    if (!boardSeen) {
                        boardSeen = true;
                    }
                }
            }

            double v = frame.accelerationEstimate;
            // Counts sign changes of the estimate, starting from positive; zero values change
            // nothing. For example, estimates +, -, 0, + give 2 changes.
            if (v < 0.0d && lastSign != 0) { transitionCount++; lastSign = 0; }
            if (v > 0.0d && lastSign == 0) { transitionCount++; lastSign = 1; }

            // On every 100th frame and on the last one, once more than 900 estimates are stored,
            // the spread of the newest ones is tested; the subList end excludes the newest entry,
            // so 299 and 399 values are compared, and the current frame is not yet added.
            if (i % 100 == 0 || i == frames.size() - 1) {
                if (accelerationEstimatesUpdatingSum.size() > 900) {
                    Double min300 = Collections.min(accelerationEstimatesUpdatingSum.subList(accelerationEstimatesUpdatingSum.size() - 300, accelerationEstimatesUpdatingSum.size() - 1));
                    Double max300 = Collections.max(accelerationEstimatesUpdatingSum.subList(accelerationEstimatesUpdatingSum.size() - 300, accelerationEstimatesUpdatingSum.size() - 1));
                    Double min400 = Collections.min(accelerationEstimatesUpdatingSum.subList(accelerationEstimatesUpdatingSum.size() - 400, accelerationEstimatesUpdatingSum.size() - 1));
                    Double max400 = Collections.max(accelerationEstimatesUpdatingSum.subList(accelerationEstimatesUpdatingSum.size() - 400, accelerationEstimatesUpdatingSum.size() - 1));
                    // A spread below 2 over the shorter span, or else below 3 over the longer
                    // span, marks the jump as too stable.
                    if (max300 - min300 < 2.0d) {
                        SessionUploader.logException(" Jump height 3 seems to be too stable " + (max300 - min300) + ", we are probably not jumping anymore. Threshold 1.5", null);
                        tooStable = true;
                    } else if (max400 - min400 < 3.0d) {
                        SessionUploader.logException(" Jump height 4 seems to be too stable " + (max400 - min400) + ", we are probably not jumping anymore. Threshold 1.5", null);
                        tooStable = true;
                    }
                }
            }

            // With chest placement, a frame above 20 following one above 10 counts as a spin; two
            // spins start a rotation. A rotation counts once two still frames (both values below
            // 5) appear, and it is dropped without counting on its 21st frame.
            if (frame.calibrated && OrientationFusion.placement == OrientationFusion.Placement.Chest && prevRotation != 0.0d) {
                if (frame.verticalOffset > 20.0d && prevRotation > 10.0d) spinCount++;
                if (spinCount >= 2) inRotation = true;
                if (inRotation) {
                    frameCount++;
                    if (frameCount > 20) { inRotation = false; spinCount = 0; stillCount = 0; frameCount = 0; }
                    if (frame.verticalOffset < 5.0d && prevRotation < 5.0d) stillCount++;
                    if (stillCount >= 2) {
                        inRotation = false; spinCount = 0; stillCount = 0; frameCount = 0;
                        SessionUploader.logInfo("rotation!!");
                        rotations++;
                    }
                }
            }
            if (frame.calibrated && OrientationFusion.placement == OrientationFusion.Placement.Chest) {
                // Updated after the checks, so each calibrated frame is compared with the one
                // before it.
                prevRotation = frame.verticalOffset;
            }
            accelerationEstimatesUpdatingSum.add(frame.accelerationEstimate);
        }
        // Checks run in this order, so with peakFlight 7 and 6 sign changes the verdict type ends
        // as 3.
        if (peakFlight > 6.0d) { verdict = 1; verdictType = 1; }
        // The ratio test only counts when maxHeight is above 5.
        if (peakFlight / maxHeight > 0.7d && maxHeight > 5.0d) { verdict = 1; verdictType = 2; }
        if (transitionCount > 5) { verdict = 1; verdictType = 3; }
        if (tooStable) { verdict = 1; verdictType = 5; }
    }


}
