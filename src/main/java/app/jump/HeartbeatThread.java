/*
 * Runs a loop until stopRequested is set, posting a heartbeat to the /competition endpoint through
 * LiveUploadTask.sendWithRetry whenever more than two seconds have passed since
 * SessionUploader.lastUploadTime. A non-empty reply is parsed and queued as a "scoring" event.
 * confirmScoring records whether the last reply had content, and the next request reports it. The
 * loop checks once a second, and a failed call or a reply whose success flag is false pauses it
 * for a minute.
 */
package app.jump;

public final class HeartbeatThread extends Thread {
    /**
     * Volatile so a stop set from another thread is seen by the loop. It is only checked between
     * sleeps, so stopping can take up to a minute after a failure.
     */
    public volatile boolean stopRequested = false;
    public boolean confirmScoring = false;
    @Override
    public final void run() {
        while(!stopRequested){
            // Example: a last upload 2500 ms ago exceeds 2000, so a heartbeat is sent; one 1500 ms
            // ago only leads to a one-second wait.
            boolean sendHeartbeat = (System.currentTimeMillis() - SessionUploader.lastUploadTime) > (2 * 1000);
            boolean success = true;
            if (sendHeartbeat) {
                try {
                    JsonObject req = new JsonObject();
                    final JsonObject device = new JsonObject();
                    device.put("accesstoken", OrientationFusion.sessionKey);
                    req.put("device", device);
                    req.put("currentspeed", 0.0);
                    req.putBoolean("isinevent", true);
                    req.putBoolean("confirmscoring", confirmScoring);
                    req.put("currentheartrate", 0);
                    String scoringInfo = LiveUploadTask.sendWithRetry(0, "/competition", req.toString(), false);
                    // A null or empty reply does not count as a failure: success stays true and
                    // only confirmScoring is cleared.
                    if (scoringInfo != null && !scoringInfo.equals("")) {
                        JsonObject J = new JsonObject(scoringInfo);
                        success = J.isSuccess();
                        // Set on any non-empty reply, even when that reply's success flag is
                        // false.
                        confirmScoring = true;
                        SessionUploader.enqueueEvent("scoring", J);
                    } else {
                        confirmScoring = false;
                    }
                } catch (Exception e) {
                    // An error while sending or parsing leaves confirmScoring as it was and
                    // triggers the one-minute pause.
                    SessionUploader.logException("Error while sending rest call for heartbeat ",e);
                    success = false;
                }
                // back off for a minute after a failed call
                if (!success) {
                    try {
                        Thread.sleep(60 * 1000);
                    } catch (Exception e) {
                        SessionUploader.logException("Error while sending rest call for heartbeat ",e);
                    }
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        SessionUploader.logException("Error while sending rest call for heartbeat ",e);
                    }
                }
            } else {
                try{
                    Thread.sleep(1000);
                }catch(Exception e){
                    SessionUploader.logException("Error while sending rest call for heartbeat ",e);
                }
            }
        }
    }
}
