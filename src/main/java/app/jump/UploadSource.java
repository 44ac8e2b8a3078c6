/*
 * Holds an input stream alongside a file name, both initially null.
 */
package app.jump;

import java.io.InputStream;

public final class UploadSource {
    public InputStream stream;
    public String fileName;
}
