/*
 * Drives height and jump processing for one session. processFrame turns each sensor frame into a
 * FrameState, integrates distance and energy from the previous state, keeps recent states in a
 * time-ordered map and feeds them to a JumpDetector. When the detector reaches state 4,
 * startJumpCalculation cuts windows out of that map and hands a JumpCalculator to a five-thread
 * pool. States 3 and 4 both end with a fresh detector. The constructor and writeLog manage a text
 * log that rolls over to a new part file every 85,000 lines. The writer is static, so all
 * instances share the current file.
 */
package app.jump;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Handler;
import java.util.logging.Logger;

public final class HeightCalculator {
    public static final Logger logger = Logger.getLogger("HeightAlgo");
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmm");
    public String sessionId = null;
    public double maxJumpSeconds = 100.0;
    /**
     * Keyed by epoch milliseconds (boxed long) with FrameState values. A frame in the same
     * millisecond replaces the earlier one, and processFrame caps the map at maxJumpSeconds * 60
     * entries.
     */
    public final TreeMap frames = new TreeMap();
    /**
     * Each openLogFile call puts the current value into the file name and then increments it.
     */
    public int logPart = 0;
    public OrientationFusion owner = null;
    public int linesWritten = 0;
    public JumpDetector tracker = null;
    public final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
    public static BufferedWriter logWriter;
    public HeightCalculator(String calibration, OrientationFusion owner) {
        // When a shared file handler exists, every existing handler is removed first, so log
        // records go only to that handler.
        if(OrientationFusion.logFileHandler != null){
            Handler[] oldh = logger.getHandlers();
            for(Handler h: oldh){
                logger.removeHandler(h);
            }
            logger.addHandler(OrientationFusion.logFileHandler);
        }
        this.owner = owner;
        // A null or empty calibration skips loading, but the value is still written to the log as
        // text.
        if(calibration != null && !calibration.equals("")){
           owner.loadCalibration(calibration);
        }
        this.maxJumpSeconds = 100.0;
        this.sessionId = UuidGenerator.generateUuid();
        // owner must be non-null here. Only these three modes open the log file, and writeLog
        // checks the same three.
        if (owner.mode.equals(OrientationFusion.Mode.ReadFile) || owner.mode.equals(OrientationFusion.Mode.Normal) || owner.mode.equals(OrientationFusion.Mode.WriteFile)) {
            try {
                openLogFile();
                writeLog("calibration||"+calibration);
                writeLog("mode||"+owner.mode);
            } catch (IOException e) {
                SessionUploader.logException("Error while opening log file",e);
            }
        }
    }

    public final FrameState processFrame(FrameState state, long timeStampNanos, float temperature, float pressure, float rawBaro, ArrayList<TimedSample> frameItems, float[] rotationVector ,Vector3 velocity, final long frameTime) {
        FrameState stateAfter = null;
        try {
            // Same value as stateAfter.timestampNanos: the input divided by 1,000,000.
            long epoch = timeStampNanos / 1000000L;
            stateAfter = new FrameState(state, timeStampNanos, temperature, pressure, rawBaro, frameTime, frameItems, rotationVector, velocity, this, false);
            long newTimeNanos = stateAfter.timestampNanos;
            // The first frame has no predecessor, so it is neither stored in frames nor passed to
            // the detector.
            if (state == null) {
                return stateAfter;
            } else {
              long timeNanos = state.timestampNanos;
                if (tracker == null) {
                    resetTracker();
                }
                if(OrientationFusion.placement == OrientationFusion.Placement.Board) {
                    GestureDetector.detectGesture(epoch, rotationVector , owner.speedTracker);
                }
                // integrate over the elapsed seconds and apply the decay factors
                double oldDistance = state.distance;
                double curSpeed = (state.rawBaro + stateAfter.rawBaro) / 2;
                // Trapezoidal step: the mean rawBaro of the two frames times the elapsed seconds,
                // added to the previous total, then scaled by accelDecayFactor. Example: rawBaro 2
                // and 4 over 20 ms add 3 * 0.02 = 0.06 to a previous 1.0, giving 1.06 before
                // scaling.
                stateAfter.distance = (oldDistance + (Math.abs(newTimeNanos-timeNanos)/1000.0) * curSpeed) * OrientationFusion.accelDecayFactor;
                double oldEnergy = state.energy;
                double avgSpeed = (stateAfter.distance + state.distance) / 2;
                // Same scheme applied to the old and new distance values, scaled by
                // gyroDecayFactor.
                stateAfter.energy = (oldEnergy + (Math.abs(newTimeNanos-timeNanos)/1000.0) * avgSpeed) * OrientationFusion.gyroDecayFactor;
                frames.put(epoch, stateAfter);
                tracker.processSample(stateAfter, state);
                // startJumpCalculation reads the detector's fields before resetTracker replaces
                // it, so this order matters.
                if(tracker.state == 4){
                    startJumpCalculation(tracker,tracker.startEpochs,tracker.endEpoch,tracker.initVelo);
                    resetTracker();
                }else if(tracker.state == 3){
                    resetTracker();
                }
                // With the default of 100.0 the limit is 6000. One entry is removed per frame, so
                // the map settles at that size.
                if (frames.size() > maxJumpSeconds * 60) {
                    frames.remove(frames.firstKey());
                }
                JumpCalculator.writePendingCsv(epoch,this, owner.speedTracker);
            }
        } catch (Exception e) {
           // After a logged exception the method returns null if FrameState construction failed,
           // and otherwise the partly updated state.
           SessionUploader.logException("Error while processing event"+e.getMessage(),e);
        }
        return stateAfter;
    }

    public final void openLogFile() throws IOException {
        if(OrientationFusion.useRaw){
            return;
        }
        final String fName;
        // The name combines the current minute, the session id and the part number. FileWriter
        // without append truncates any existing file of that name.
        fName = OrientationFusion.dayPath+"/"+timeFormat.format(new Date())+"_"+sessionId+"_kitelog_part"+this.logPart+".txt";
        File f = new File(fName);
        if(!f.exists()){
            f.createNewFile();
        }
        // Closing the previous static writer flushes it before the shared field is pointed at the
        // new file.
        if(logWriter != null){
            logWriter.close();
        }
        FileWriter fw = new FileWriter(f);
        logWriter = new BufferedWriter(fw);
        this.logPart++;
    }

    public final void startJumpCalculation(JumpDetector detector, ArrayList<Long> startEpochs, long lastKey, double initVelo) {
        // Both windows are views backed by frames, not copies. The first runs from 7000 ms before
        // the first start epoch up to, but excluding, lastKey. The second covers lastKey minus 400
        // ms up to, but excluding, lastKey plus 400 ms.
        SortedMap pendingLatency = frames.subMap(startEpochs.get(0)-7000L,lastKey);
        SortedMap pendingLatencyB = frames.subMap(lastKey-400L,400L+lastKey);
        // Spans under 1800 ms between the first start epoch and the end are dropped. Example:
        // start 10000 and end 11500 give 1500, so the calculation aborts.
        if((lastKey - startEpochs.get(0)) < 1800L){
            SessionUploader.logInfo("abort calculation jump less than 180 events ");
            return;
        }
        // The notes are copied because processFrame replaces the detector right after this call.
        ArrayList<String> notes = new ArrayList<String>();
        for(String note : detector.notes){
            notes.add(note);
        }
        final JumpCalculator t = new JumpCalculator(pendingLatency, pendingLatencyB, owner.lastEventTime, this, startEpochs, notes, initVelo);
        // Invalid calculations are never queued. Valid ones run later on the pool, so their
        // results arrive asynchronously.
        if(t.valid) {
            this.executor.execute(t);
        }
    }

    public final void resetTracker() {
        tracker = new JumpDetector(this);
    }

    /**
     * Synchronized so that counting, writing and rollover happen as one step for each caller.
     */
    public final synchronized void writeLog(final String line) {
        if(OrientationFusion.useRaw || logWriter == null){
            return;
        }
        if (!owner.mode.equals(OrientationFusion.Mode.ReadFile) && !owner.mode.equals(OrientationFusion.Mode.Normal) && !owner.mode.equals(OrientationFusion.Mode.WriteFile)) {
            return;
        }
        // Counted even when the write below fails, so rollover still happens after 85,000
        // attempts.
        linesWritten++;
        try {
            logWriter.write(line + "\n");
        } catch (Exception e) {
           SessionUploader.logException("Issue while writing to Logfile",e);
        }
        // roll over to a new log part
        if (linesWritten >= 85000) {
            linesWritten = 0;
            try {
                openLogFile();
            } catch (Exception e) {
                SessionUploader.logException("Error while creating new log file",e);
            }
        }
    }
}
