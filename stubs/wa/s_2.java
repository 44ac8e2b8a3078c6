// Stand-in for Firebase Messaging's ImageDownload: f() downloads the image's bytes.
package wa;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class s_2 {

	private final URL url;

	public s_2(URL url) {
		this.url = url;
	}

	/**
	 * Reads the whole stream with no size cap, whereas Firebase Messaging's ImageDownload fails
	 * once an image passes 1 MiB.
	 */
	public Object f() throws IOException {
		try (InputStream in = url.openStream()) {
			return in.readAllBytes();
		}
	}
}
