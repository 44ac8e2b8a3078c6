/*
 * Writes each key-value pair it receives into a MultipartUpload request, as a plain text field or
 * as a file entry depending on the mode fixed at construction. It can be used wherever a
 * BiConsumer is accepted.
 */
package app.jump;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.function.BiConsumer;

public final class MultipartEntryWriter implements BiConsumer {

  // 0 writes a text field, any other value writes a file entry.
  public final int mode;

  public final MultipartUpload request;

  public MultipartEntryWriter(MultipartUpload request, int mode) {
    this.mode = mode;
    this.request = request;
  }

  @Override
  public final void accept(Object key, Object value) {
    switch (mode) {
      case 0: {
        MultipartUpload upload = request;
        String name = (String) key;
        String text = (String) value;
        PrintWriter writer = upload.writer;
        // Each text part opens with the boundary line and uses CRLF line endings. The blank line
        // separates the headers from the value, and flush pushes the part out before the next
        // entry.
        writer.append("--" + upload.boundary).append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append("\r\n");
        writer.append("Content-Type: text/plain; charset=utf-8").append("\r\n");
        writer.append("\r\n");
        writer.append(text).append("\r\n");
        writer.flush();
        return;
      }
      default: {
        MultipartUpload upload = request;
        String name = (String) key;
        UploadSource entry = (UploadSource) value;
        // A failed file part is logged and skipped, so the remaining entries are still written.
        try {
          upload.writeFilePart(name, entry.fileName, entry.stream);
        } catch (IOException e) {
          SessionUploader.logException("Error processing File for Multipart Request " + name + " " + e.getMessage(), e);
        }
        return;
      }
    }
  }

}
