/*
 * Posts a gzip-compressed JSON payload over HTTP and reports connectivity to SessionUploader. run
 * calls sendWithRetry from attempt 0 with the fixed /live path. sendWithRetry builds the URL from
 * OrientationFusion.endpoint and sends through postGzipJson. It then enqueues an online or offline
 * connection event and updates SessionUploader.lastUploadTime. Failed attempts may be retried
 * recursively after a one-second pause, and only a 200 response yields a returned body.
 */
package app.jump;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

public final class LiveUploadTask implements Runnable {

  public final String path;
  public final String payload;
  public final boolean retryEnabled;

  /**
   * Compresses the whole payload in memory before opening the body stream, because fixed-length
   * streaming mode needs the exact compressed byte count up front. Returns the connection with the
   * request already written, and the caller reads the status and body.
   */
  public static HttpURLConnection postGzipJson(URL url, String payload) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    HashMap rheaders = new HashMap<>();
    rheaders.put(HttpHeader.AppName.value, "Wavelog");
    rheaders.forEach(new ParamWriter(0, connection));
    connection.setReadTimeout(20 * 1000);
    connection.setConnectTimeout(20 * 1000);
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    // The GZIP stream must be closed before toByteArray, since closing writes the trailer; reading
    // the bytes earlier would send a truncated body.
    try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream)) {
      gzipOutputStream.write(payload.getBytes("UTF-8"));
    }
    byte[] gzip = byteArrayOutputStream.toByteArray();
    connection.setFixedLengthStreamingMode(gzip.length);
    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
    connection.setRequestProperty("Content-Encoding", "gzip");
    try (OutputStream os = connection.getOutputStream()) {
      os.write(gzip);
      os.flush();
    }
    return connection;
  }

  public static String sendWithRetry(int retryCount, String path, String payLoad, boolean retry) {
    int responseCode;
    String response = null;
    try {
      URL url = new URL(OrientationFusion.endpoint + path);
      HttpURLConnection conn = postGzipJson(url, payLoad);

      // Getting a status code of any value counts as being online; only an exception counts as
      // offline.
      responseCode = conn.getResponseCode();
      SessionUploader.logInfo("backonline in runsub" + responseCode);
      // Log connection status.
      SessionUploader.logInfo("online " + true);
      JsonObject connectione = new JsonObject();
      connectione.putBoolean("online", true);
      SessionUploader.enqueueEvent("connection", connectione);
      // Zero marks a successful contact, whereas the failure path stores the current time.
      SessionUploader.lastUploadTime = 0L;

      // 201 and 202 are reported as a server event carrying the code and return null, 200 returns
      // the body, and any other status returns null without an error.
      if (responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_ACCEPTED) {
        JsonObject serverevent = new JsonObject();
        serverevent.putInt("type", responseCode);

        SessionUploader.enqueueEvent("serverevent", serverevent);
      } else if (responseCode == HttpURLConnection.HTTP_OK) {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"))) {
          StringBuilder responseAsString = new StringBuilder();
          String responseLine;
          while ((responseLine = br.readLine()) != null) {
            // Each line is trimmed and appended without a separator, so line breaks in the body
            // are dropped.
            responseAsString.append(responseLine.trim());
          }
          response = responseAsString.toString();
        }
      }

    } catch (Exception e) {
      SessionUploader.logInfo("online " + false);
      JsonObject connectione = new JsonObject();
      connectione.putBoolean("online", false);
      SessionUploader.enqueueEvent("connection", connectione);
      SessionUploader.lastUploadTime = System.currentTimeMillis();

      // Starting from 0, a retry happens while retryCount is at most 5, so one call gives up after
      // seven failed attempts, each enqueuing its own offline event.
      if (retryCount <= 5 && retry) {
        try {
          Thread.sleep(1000L);
        } catch (InterruptedException ex) {
          String msg = "INTE Error while sending REST live call for jump or GPS " + path + " - " + payLoad;
          SessionUploader.logException(msg, e);
          return null;
        }
        SessionUploader.logInfo("Going for retry attempth " + retryCount + "1");
        response = sendWithRetry(retryCount + 1, path, payLoad, retry);
      } else {
        String msg = "Error while sending REST live call for jump or GPS " + path + " - " + payLoad;
        SessionUploader.logException(msg, e);
      }

    }
    return response;
  }

  public LiveUploadTask(String payload, boolean retry) {
    path = "/live";
    this.payload = payload;
    this.retryEnabled = retry;
  }

  @Override
  public final void run() {
    sendWithRetry(0, path, payload, retryEnabled);
  }

}
