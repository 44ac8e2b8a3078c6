/*
 * Streams a gzip-compressed multipart/form-data POST body over one HttpURLConnection. The
 * constructor sets all headers and opens the output stream. Text goes through the PrintWriter, and
 * file bytes go straight into the gzip stream beneath it. Callers then write the parts and the
 * closing boundary, finish the gzip stream and close the writer before reading the response.
 */
package app.jump;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.GZIPOutputStream;

public final class MultipartUpload {

    public final HttpURLConnection connection;
    public final PrintWriter writer;
    public final String boundary;
    public GZIPOutputStream gzipStream;

    public MultipartUpload(String url, HashMap<String, String> headers) throws IOException {

        this.boundary = UuidGenerator.generateUuid();
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setConnectTimeout(40000);
        connection.setReadTimeout(40000);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + this.boundary);
        connection.setRequestProperty("Content-Encoding", "gzip");
        if (headers.size() > 0) {
            Iterator<String> it = headers.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                connection.setRequestProperty(key, headers.get(key));
            }
        }
        // Getting the output stream connects, so no request property can be set after this line.
        OutputStream raw = connection.getOutputStream();
        this.gzipStream = new GZIPOutputStream(raw);
        // Autoflush covers only println, printf and format, not append, so each part writer calls
        // flush itself.
        this.writer = new PrintWriter(new OutputStreamWriter(this.gzipStream, "utf-8"), true);
    }

    public final void writeFilePart(String fieldName, String fileName, InputStream inputStream) throws IOException {
        writer.append("--" + this.boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"").append("\r\n");
        writer.append("Content-Type: application/octet-stream").append("\r\n");
        writer.append("\r\n");
        // This pushes the header text out of the writer's buffers before raw bytes go to the gzip
        // stream; without it the headers could land after the file content.
        writer.flush();
        byte[] buffer = new byte[4096];
        while (true) {
            int bytesRead = inputStream.read(buffer);
            if (bytesRead == -1) {
                break;
            }
            this.gzipStream.write(buffer, 0, bytesRead);
        }
        this.gzipStream.flush();
        // The caller's stream is closed once fully copied, so it cannot be read again after this
        // call.
        inputStream.close();
        writer.append("\r\n");
        writer.flush();
    }


}
