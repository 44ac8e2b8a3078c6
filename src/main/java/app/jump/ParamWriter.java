/*
 * Applies map entries through HashMap.forEach, casting both arguments to String. Kind 0 sets each
 * entry as a request header on an HttpURLConnection target, and any other kind writes it as a text
 * form part on a MultipartUpload target.
 */
package app.jump;

import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.function.BiConsumer;

public final class ParamWriter implements BiConsumer {

    public final int kind;
    public final Object target;

    public ParamWriter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object name, Object value) {
        switch (this.kind) {
            case 0:
                ((HttpURLConnection) this.target).setRequestProperty((String) name, (String) value);
                return;
            default:
                // Writes one form field of a multipart upload
                MultipartUpload upload = (MultipartUpload) this.target;
                String partName = (String) name;
                String partValue = (String) value;
                PrintWriter writer = upload.writer;
                // Each part opens with the shared boundary and is flushed at once, so later raw
                // file bytes written to the gzip stream follow it in order.
                writer.append("--" + upload.boundary).append("\r\n");
                writer.append("Content-Disposition: form-data; name=\"" + partName + "\"").append("\r\n");
                writer.append("Content-Type: application/json; charset=utf-8").append("\r\n");
                writer.append("\r\n");
                writer.append(partValue).append("\r\n");
                writer.flush();
                return;
        }
    }
}
