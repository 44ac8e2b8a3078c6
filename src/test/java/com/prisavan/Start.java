/*
 * Runs as a JUnit test so that Robolectric supplies the app's environment, printing to System.out
 * instead of a buffer.
 */
package com.prisavan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.io.Reader;

/**
 * The start command (README): starts the app and plays the script named by -Dstart.script.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Launcher launcher = new Launcher(System.out);
		// With no script property the app only starts and prints its start line.
		String script = System.getProperty("start.script", "");
		if (!script.isEmpty()) {
			try (Reader reader = new FileReader(script)) {
				launcher.run(reader);
			}
		}
	}
}
