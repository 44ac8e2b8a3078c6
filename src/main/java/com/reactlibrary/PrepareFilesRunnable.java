/*
 * Blocks on one HTTP GET after another, so it has to run off the main thread, where Android throws
 * NetworkOnMainThreadException. A file whose response is not 200 is logged and skipped while the
 * rest continue; an exception such as a parse, connection or write error ends the loop at once.
 * Either way the answer reports whether every file was stored.
 */
package com.reactlibrary;

import com.facebook.react.bridge.Callback;

import app.jump.JsonObject;
import app.jump.OrientationFusion;
import app.jump.SessionUploader;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * Fetches the files a session needs from the backend before it is used: the JSON maps each file
 * name to its path on the endpoint, e.g. {"unsaved_gps":"/files/unsaved_gps"}. Each file is read
 * as text and stored under that name in the prisavan folder. The callback is answered once, from
 * the thread that runs this, with {"success":true} when every file was stored, else
 * {"success":false}.
 */
public class PrepareFilesRunnable implements Runnable {

	public final String jsonString;
	public final Callback callback;

	public PrepareFilesRunnable(String jsonString, Callback callback) {
		this.jsonString = jsonString;
		this.callback = callback;
	}

	@Override
	public void run() {
		boolean success = true;
		try {
			JsonObject files = new JsonObject(jsonString);
			// mkdirs returns false when the folder already exists; the result is ignored, and a
			// folder that cannot be made shows up as a FileWriter exception.
			new File(OrientationFusion.storagePath).mkdirs();
			for (Iterator<String> names = files.keys(); names.hasNext(); ) {
				String name = names.next();
				// The stored path is appended as is, so it must bring its own leading slash, as in
				// the example.
				HttpURLConnection con = (HttpURLConnection) new URL(HeightAlgoModule.endpoint + files.getString(name)).openConnection();
				con.setConnectTimeout(8000);
				con.setReadTimeout(8000);
				// getResponseCode sends the request; the second call in the log line returns the
				// cached code.
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
					SessionUploader.logInfo("Could not fetch " + name + ": " + con.getResponseCode());
					success = false;
					// Nothing is written for this name, so any earlier copy of that file stays as
					// it was.
					continue;
				}
				// FileWriter empties the file on opening, so a read that fails afterwards leaves
				// it empty; try-with-resources still closes the writer.
				try (Writer writer = new FileWriter(new File(OrientationFusion.storagePath, name))) {
					writer.write(HeightAlgoModule.getStringFromHTTP(con));
				}
			}
		} catch (Exception e) {
			SessionUploader.logException("Error while preparing files", e);
			success = false;
		}
		// Reached on every path, exceptions included, so the caller is answered exactly once per
		// run.
		callback.invoke("{\"success\":" + success + "}");
	}
}
