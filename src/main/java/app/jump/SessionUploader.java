/*
 * Uploads a recorded session and computes summary statistics over sample lists, keeping all state
 * in static fields. uploadSession checks the token and loads metadata. For watch-type placements
 * it also asks the server for pro status. It then reads the jump file, builds the session JSON and
 * posts it as one gzip-compressed multipart request, reporting the outcome as an int status. A
 * bounded event queue is filled by enqueueEvent and emptied by drainEvents, both synchronized on
 * the class.
 */
package app.jump;

import app.util.AppUtils;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.zip.GZIPOutputStream;

public final class SessionUploader {

    public static String accessToken = null;
    public static String sessionId = null;
    public static int fakeJumpCount = 1;
    public static long lastUploadTime = 0;

    /**
     * Status codes returned by uploadSession: 0 success, 1 any failure or exception, -1 pro check
     * refused, 4 neither jumps nor GPS data.
     */
    private static final int UPLOAD_ERROR = 1;
    private static final int UPLOAD_SUCCESS = 0;
    private static final int NOT_PRO = -1;
    private static final int NO_DATA = 4;

    public static final ArrayList<EventPayload> eventQueue = new ArrayList<>();

    /**
     * Copies spot, kite, board type, mode, image and remark from the metadata into the session,
     * overwriting defaults that buildSession set. Null metadata leaves the session untouched.
     */
    public static void populateSession(JsonObject session, JsonObject metadataObj) {
        if (metadataObj == null) {
            return;
        }

        int spotid = metadataObj.has("spotid") ? metadataObj.getInt("spotid") : 0;

        // A missing or zero spot id is sent as -1, e.g. metadata without "spotid" yields spot
        // {"id": -1} and spotid -1.
        spotid = (spotid == 0) ? -1 : spotid;

        JsonObject spot = new JsonObject();
        spot.put("id", spotid);

        session.put("spot", spot);
        session.put("spotid", spotid);

        if (metadataObj.has("kiteid") && metadataObj.getInt("kiteid") != 0) {
            JsonObject kite = new JsonObject();
            kite.put("id", metadataObj.getInt("kiteid"));
            session.put("kite", kite);
            session.put("userkiteid", metadataObj.getInt("kiteid"));
        }

        String boardType = metadataObj.has("sessiontype") ? metadataObj.getString("sessiontype") : "Twintip";
        session.put("boardtype", boardType);

        // Enum valueOf throws IllegalArgumentException when recordingtype names no Placement
        // constant.
        OrientationFusion.Placement place = OrientationFusion.Placement.valueOf(metadataObj.getString("recordingtype"));

        // The upload mode follows the placement's position in its enum
        Integer modeMap = 0;
        // Ordinal 0 gives mode 0, ordinal 1 gives 4, and ordinals 2 to 4 give 9; later ordinals
        // set no mode, so reordering Placement changes what is sent.
        switch (place.ordinal()) {
            case 0: {
                modeMap = 0;
                session.put("mode", modeMap);
                break;
            }
            case 1: {
                modeMap = 4;
                session.put("mode", modeMap);
                break;
            }
            case 2:
            case 3:
            case 4: {
                modeMap = 9;
                session.put("mode", modeMap);
                break;
            }
        }

        if (metadataObj.has("base64img")) {
            session.put("base64img", metadataObj.get("base64img"));
        }
        if (metadataObj.has("remark")) {
            session.put("remark", metadataObj.get("remark"));
        }
    }

    /**
     * Defaults are put first and populateSession runs last, so a remark in the metadata replaces
     * the default remark; GPS data travels separately as a file part.
     */
    public static JsonObject buildSession(JsonObject metadataObj, JsonArr foundJumps) {
        JsonObject session = new JsonObject();
        session.put("jumps", foundJumps);
        session.put("gps", new JsonArr());

        JsonObject device = new JsonObject();
        device.put("accesstoken", accessToken);

        session.put("device", device);
        session.put("remark", "Uploaded session from watch.");
        session.put("startepoch", 0);
        session.putBoolean("surfrai", true);
        session.put("appversion", "");

        populateSession(session, metadataObj);

        return session;
    }

    /**
     * Returns false only when the server answers with a status other than 200; if the request
     * throws an IOException, the result stays true and the upload goes ahead.
     */
    public static boolean checkProStatus(String hostUrl) {
        boolean isProUser = true;
        try {
            URL url = new URL(hostUrl + "/users/prostatus/" + accessToken);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(8000);
            connection.setConnectTimeout(8000);

            HashMap<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put(HttpHeader.AppName.value, "ExampleApp");
            requestHeaders.forEach(new ParamWriter(0, connection));

            connection.setRequestMethod("GET");
            connection.connect();
            int status = connection.getResponseCode();
            isProUser = status == HttpURLConnection.HTTP_OK;

        } catch (IOException e) {

            logException("Error checking user is pro", e);
        }
        return isProUser;
    }

    public static int uploadSession(String hostUrl, String metadata, FileInputStream jumpsData, FileInputStream gpsData) {

        if (accessToken == null || accessToken.isEmpty()) {
            logInfo("No accesstoken for posting session set");
            return UPLOAD_ERROR;
        }

        try {

            JsonObject metadataObj;

            // Empty or null metadata text falls back to the stored metadata file; if that yields
            // null, Watch and Twintip defaults are used, which then trigger the pro check.
            if (metadata == null || metadata.isEmpty()) {
                metadataObj = JumpFileIo.readMetadata();
            } else {
                metadataObj = new JsonObject(metadata);
            }

            if (metadataObj == null)
            {
                metadataObj = new JsonObject();
                metadataObj.put("recordingtype", "Watch");
                metadataObj.put("sessiontype", "Twintip");
            }


            OrientationFusion.Placement place = OrientationFusion.Placement.valueOf(
                    metadataObj.getString("recordingtype"));

            if (place == OrientationFusion.Placement.Watch ||
                    place == OrientationFusion.Placement.WatchLQ ||
                    place == OrientationFusion.Placement.Garmin) {

                if (!checkProStatus(hostUrl)) {
                    return NOT_PRO;
                }
            }

            JsonArr foundJumps = JumpFileIo.readJumpFile(jumpsData, false);

            // GPS counts as present only when more than 10 bytes are available, so a near-empty
            // file is left out of the request.
            boolean gpsDataExists = gpsData != null && gpsData.available() > 10;

            boolean jumpsExists = !foundJumps.items.isEmpty();


            // A session is posted if it has jumps or GPS data; with neither, nothing is sent.
            if (!gpsDataExists && !jumpsExists) {
                return NO_DATA;
            }

            JsonObject session = buildSession(metadataObj, foundJumps);

            boolean success = postSessionMultipart(hostUrl, session, gpsData, gpsDataExists);

            return success == true ? UPLOAD_SUCCESS : UPLOAD_ERROR;

        } catch (Exception e) {
            // Any exception ends here as UPLOAD_ERROR after logging, including the IOException
            // postSessionMultipart throws for a non-200 reply and an unknown recordingtype.
            logException("IO ex", e);
        }

        return UPLOAD_ERROR;
    }

    /**
     * Writes the session JSON part, then the optional GPS file part, then the closing boundary and
     * gzip trailer. It closes the writer before reading the response code and throws IOException
     * for any status other than 200.
     */
    public static boolean postSessionMultipart(String hostUrl, JsonObject session, FileInputStream gpsData, boolean isGpsFileExists) throws IOException {

        HashMap<String, String> stringParts = new HashMap<>();
        stringParts.put("session", session.toString());

        // Create a map for file input streams
        HashMap<String, UploadSource> fileParts = new HashMap<>();
        if (gpsData != null && isGpsFileExists) {
            UploadSource gpsUpload = new UploadSource();
            gpsUpload.stream = gpsData;
            gpsUpload.fileName = "unsaved_gps";
            fileParts.put("gpsFile", gpsUpload);
        }

        // Build the sessions endpoint URL
        String sessionURL = AppUtils.concat2(hostUrl, "/sessions");

        URL url = new URL(sessionURL);
        logInfo("posting session");
        String urlString = url.toString();

        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put(HttpHeader.AppName.value, "ExampleApp");
        MultipartUpload multipart = new MultipartUpload(urlString, requestHeaders);

        stringParts.forEach(new ParamWriter(1, multipart));

        fileParts.forEach(new MultipartEntryWriter(multipart, 1));

        // Finalize the request
        PrintWriter writer = multipart.writer;
        // Two trailing dashes after the boundary mark the end of the multipart body.
        writer.append("--" + multipart.boundary + "--").append("\r\n");
        writer.flush();

        // Close GZIP stream
        GZIPOutputStream gzip = multipart.gzipStream;
        if (gzip != null) {
            // finish writes the gzip trailer; the field is cleared so nothing writes into the
            // finished compressor.
            gzip.finish();
            multipart.gzipStream = null;
        }

        // Closing the writer closes the connection's output stream, which must happen before
        // getResponseCode sends the request.
        writer.close();

        HttpURLConnection urlConnection = multipart.connection;
        int responseCode = urlConnection.getResponseCode();

        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException(AppUtils.appendInt("Server returned non-OK status: ", responseCode));
        }

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = urlConnection.getInputStream().read(buffer)) != -1) {
            result.write(buffer, 0, bytesRead);
        }

        urlConnection.disconnect();

        return responseCode == HttpURLConnection.HTTP_OK;
    }

    /**
     * Passes neutral bounds with normalization off, so the bounds are ignored and raw statistics
     * come back.
     */
    public static SignalStats computeStats(List<Double> freshList) {
        return computeNormalizedStats(freshList,
                0, 1, 0, 1, 0, 1, 1, 1, 1, 1, 1, false);
    }

    /**
     * First pass tracks min, max, sums and the riding and slide runs. Second pass uses the mean
     * for the spread and adds up step sizes and sign changes. An empty list returns a fresh
     * SignalStats untouched.
     */
    public static SignalStats computeNormalizedStats(List freshList,
                                              double v1, double v2, double v3, double v4, double v5, double v6, double v7, double v8, double v9, double v10, double v11, boolean isNormalized) {

        // Bounds: v1/v2 span the mean, v3/v4 the min, v5/v6 the max, v7 the range and positive
        // max, v8 the std, v9 both sums, v10 the mean step and v11 the crossing count.
        double meanMin_ = v1 * 1.0;
        double meanMax_ = v2 * 1.0;
        double minMin_ = v3 * 1.0;
        double minMax_ = v4 * 1.0;
        double maxMin_ = v5 * 1.0;
        double maxMax_ = v6 * 1.0;

        double rangeMax_ = v7 * 1.0;
        double stdMax_ = v8 * 1.0;
        double sumMax_ = v9 * 1.0;

        double meanDiffMax_ = v10 * 1.0;

        double zeroCrossings_ = v11 * 1.0;

        SignalStats stats = new SignalStats();

        if (freshList.isEmpty()) {
            return stats;
        }

        int positiveCounterRiding = 0;
        boolean stopPositiveCounterRiding = false;

        int positiveCounterSlide = 0;
        boolean stopPositiveCounterSlide = false;

        double sum = 0.0;
        double min = 100.0;
        double max = -100.0;
        double sumOfAbs = 0.0;
        double sumOfPositive = 0.0;


        Double num;
        Iterator it = freshList.iterator();
        while (it.hasNext()) {
            num = (Double) it.next();

            // First run of non-negative values
            if (num >= 0 && !stopPositiveCounterRiding) {
                stats.ridingSum += num;
                stats.ridingCount++;
                stats.ridingMax = Math.max(stats.ridingMax, num);
                positiveCounterRiding = 1;
            }

            // A negative value ends the riding run only after a non-negative one was seen, so
            // leading negatives are skipped; [-1, 2, -1, 3] gives riding {2} and slide {3}.
            if (num < 0 && positiveCounterRiding != 0) {
                stopPositiveCounterRiding = true;
            }

            // Second run of non-negative values, after the first negative one
            if (num >= 0 && stopPositiveCounterRiding && !stopPositiveCounterSlide) {
                stats.slideSum += num;
                stats.slideCount++;
                stats.slideMax = Math.max(stats.slideMax, num);
                positiveCounterSlide = 1;
            }

            // After the slide run ends, later non-negative values join neither run: in [1, -1, 2,
            // -1, 5] the 5 is in neither.
            if (num < 0 && positiveCounterSlide != 0) {
                stopPositiveCounterSlide = true;
            }

            min = Math.min(min, num);
            max = Math.max(max, num);
            sum += num;
            sumOfAbs += Math.abs(num);
            sumOfPositive += num > 0 ? num : 0;
        }

        double mean = sum / freshList.size();

        Double value;
        Double previousValue = (Double) freshList.get(0);
        double stdSum = 0.0;
        double sumOfDifferences = 0.0;
        double zeroCrossings = 0.0;
        int latencyZeroCrossings = 0;

        for (int i = 0; i < freshList.size(); i++) {
            value = (Double) freshList.get(i);
            stdSum += Math.pow((double) value - mean, 2.0D);

            sumOfDifferences += Math.abs((double) value - (double) previousValue);

            // Zero counts as non-negative, so [-1, 1, -1] gives 2 crossings; only upward ones at
            // an index below 150 also count as latencyZeroCrossings, here 1.
            if (((double) previousValue < 0.0D && (double) value >= 0.0D) || ((double) previousValue >= 0.0D && (double) value < 0.0D)) {
                if ((double) previousValue < 0.0D && (double) value >= 0.0D && i < 150) {
                    latencyZeroCrossings++;
                }

                zeroCrossings++;
            }
            previousValue = value;
        }

        // Sample standard deviation dividing by n-1: for [1, 3] the mean is 2 and std is sqrt(2),
        // about 1.414.
        double std = Math.sqrt(stdSum / (freshList.size() - 1));
        // Divides by n including the zero step at index 0: [1, 3, 2] gives steps 0, 2, 1 and a
        // mean of 1.
        double meanOfDifferences = sumOfDifferences / freshList.size();

        stats.mean = mean;
        stats.min = min;
        stats.max = max;
        stats.range = max - min;
        stats.positiveMax = max > 0 ? max : 0;
        stats.sumOfPositive = sumOfPositive;
        stats.std = std;
        stats.zeroCrossings = zeroCrossings;
        stats.latencyZeroCrossings = latencyZeroCrossings;
        stats.sumOfAbs = sumOfAbs;
        stats.meanOfDifferences = meanOfDifferences;
        // Share of magnitude that is positive, 0 for an all-zero list; [2, -2] gives 2 / 4 = 0.5.
        stats.positiveRatio = sumOfAbs == 0 ? 0 : sumOfPositive / sumOfAbs;

        // Each value becomes (x - low) / (high - low) clamped to [0, 1]; with mean bounds -1 and
        // 1, a mean of 0.5 becomes 0.75. Run sums and counts use a fixed scale of 300, run maxima
        // a scale of 2.
        if (isNormalized) {
            stats.mean = Math.max(Math.min((mean - meanMin_) / (meanMax_ - meanMin_), 1.0D), 0.0D);

            stats.min = Math.max(Math.min((stats.min - minMin_) / (minMax_ - minMin_), 1.0D), 0.0D);

            stats.max = Math.max(Math.min((stats.max - maxMin_) / (maxMax_ - maxMin_), 1.0D), 0.0D);

            stats.range = Math.max(Math.min((stats.range - 0) / (rangeMax_ - 0), 1.0D), 0.0D);

            stats.positiveMax = Math.max(Math.min((stats.positiveMax - 0) / (rangeMax_ - 0), 1.0D), 0.0D);

            stats.std = Math.max(Math.min((stats.std - 0) / (stdMax_ - 0), 1.0D), 0.0D);

            stats.zeroCrossings = Math.max(Math.min((stats.zeroCrossings - 0) / (zeroCrossings_ - 0), 1.0D), 0.0D);

            stats.sumOfAbs = Math.max(Math.min((stats.sumOfAbs - 0) / (sumMax_ - 0), 1.0D), 0.0D);

            stats.sumOfPositive = Math.max(Math.min((stats.sumOfPositive - 0) / (sumMax_ - 0), 1.0D), 0.0D);

            stats.meanOfDifferences = Math.max(Math.min((stats.meanOfDifferences - 0) / (meanDiffMax_ - 0), 1.0D), 0.0D);

            stats.ridingSum = Math.max(Math.min((stats.ridingSum - 0) / (300.0D - 0), 1.0D), 0.0D);

            stats.slideSum = Math.max(Math.min((stats.slideSum - 0) / (300.0D - 0), 1.0D), 0.0D);

            stats.ridingMax = Math.max(Math.min((stats.ridingMax - 0) / (2 - 0), 1.0D), 0.0D);

            stats.slideMax = Math.max(Math.min((stats.slideMax - 0) / (2 - 0), 1.0D), 0.0D);

            stats.ridingCount = Math.max(Math.min((stats.ridingCount - 0) / (300.0D - 0), 1.0D), 0.0D);

            stats.slideCount = Math.max(Math.min((stats.slideCount - 0) / (300.0D - 0), 1.0D), 0.0D);

        }
        return stats;
    }

    /**
     * Sums in float; an empty list returns 0 instead of dividing by zero, and [1, 2] returns 1.5.
     */
    public static double average(ArrayList<Float> numbers) {

        if (numbers.isEmpty()) {
            return 0;
        }
        float sum = 0;
        for (Float number : numbers) {
            sum += number;
        }
        return sum / numbers.size();
    }

    /**
     * Rebuilds each event's JSON from its text so callers get new JsonObject instances, then
     * empties the queue.
     */
    public static synchronized EventPayload[] drainEvents() {
        final EventPayload[] events = new EventPayload[eventQueue.size()];

        try {
            for (int i = 0; i < eventQueue.size(); i++) {
                EventPayload e = eventQueue.get(i);
                events[i] = new EventPayload(e.type, new JsonObject(e.json.toString()));
            }
            eventQueue.clear();
        } catch (Exception e) {
            logException("send event error", e);
            eventQueue.clear();
        }

        return events;
    }

    public static void logInfo(String message) {
        log(Level.INFO, message, null);
    }

    public static void logException(String message, Exception e) {
        log(Level.INFO, message, e);
    }

    /**
     * With a non-null exception the record goes out at SEVERE with the stack trace, whatever level
     * was given.
     */
    public static void log(Level level, String message, Exception e) {
        if (e != null) {
            HeightCalculator.logger.log(Level.SEVERE, message, e);
        } else {
            HeightCalculator.logger.log(level, message);
        }
    }

    public static synchronized void enqueueEvent(String payloadAction, JsonObject payloadData) {
        eventQueue.add(new EventPayload(payloadAction, payloadData));

        // Keep only the newest 100 events
        while (eventQueue.size() > 100) {
            // Removing index 0 drops the oldest first: the 101st add discards the very first
            // event.
            eventQueue.remove(0);
        }
    }
}
