/*
 * Plays one call line through a buffering Launcher and compares the whole output: the start line
 * and the single reply. Any change to the reply's fields, their order or their values fails here.
 */
package com.prisavan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The start: the app starts with HeightAlgoModule registered under MainActivity and,
 * on a first run, answers the idle state.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void appStartsAndAnswersIdleState() throws Exception {
		Launcher launcher = new Launcher();
		// No values follow the method name, so getUnsaveDataReact must take nothing but callbacks;
		// otherwise the empty value list would throw.
		launcher.run("call getUnsaveDataReact");
		assertEquals("started MainApplication with module HeightAlgoModule registered under MainActivity\n"
				+ "reply getUnsaveDataReact {\"recording\":false,\"hasInvalidJumps\":false,\"hasSensorError\":false,"
				+ "\"jumps\":[],\"gps\":[],\"maxspeed\":0,\"totaldistancekitesurfing\":0,\"networkenabled\":false,"
				+ "\"isrecordingGPS\":true}\n", launcher.printed());
	}
}
