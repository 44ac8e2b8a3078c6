/*
 * Runs the app through Launcher together with its built-in server and checks what gets posted to
 * /live and /competition. It also checks the events queued by SessionUploader and the lines
 * Launcher prints. The tests cover a direct LiveUploadTask, a full session fed with GPS and
 * generated jump frames, and a competition session's heartbeats. Each test starts from an empty
 * event queue and a zero lastUploadTime, then stops the session and server and clears the static
 * endpoint.
 */
package app.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisavan.Launcher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Random;

import com.reactlibrary.AlarmBroadCastReceiver;

/**
 * Live posts (/live) and the competition heartbeat (/competition) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	private Launcher launcher;

	@Before
	public void startApp() throws Exception {
		launcher = new Launcher();
		// After the "server" command, launcher.server gathers each posted JSON body in its live
		// and competition lists.
		launcher.run("server");
		SessionUploader.drainEvents();
		// A failure time left over from an earlier test would pause these live posts, so it is
		// reset.
		SessionUploader.lastUploadTime = 0;
	}

	@After
	public void stop() throws Exception {
		launcher.run("call stop");
		launcher.server.stop();
		// endpoint is static; clearing it keeps later tests from posting to the stopped server.
		OrientationFusion.endpoint = null;
	}

	/**
	 * Drains the queue into "type json" lines, so a whole sequence of events can be compared in
	 * one assertion, and each call sees only the events since the last one.
	 */
	private String events() {
		StringBuilder text = new StringBuilder();
		for (EventPayload event : SessionUploader.drainEvents()) {
			text.append(event.type).append(' ').append(event.json).append('\n');
		}
		return text.toString();
	}

	@Test
	public void livePostsReportTheConnection() throws Exception {
		new LiveUploadTask("{\"gps\":[{\"nr\":1}]}", true).run();
		assertEquals(1, launcher.server.live.size());
		assertEquals(1, launcher.server.live.get(0).getJSONArray("gps").getJSONObject(0).getInt("nr"));
		// One successful post yields exactly one event: connection online.
		assertEquals("connection {\"online\":true}\n", events());

		// With the server answering 202, the same post also queues a serverevent carrying that
		// status.
		launcher.server.liveStatus = 202;
		new LiveUploadTask("{}", true).run();
		assertEquals("connection {\"online\":true}\nserverevent {\"type\":202}\n", events());

		// offline (nothing listens on port 1): no retry asked, the failure time pauses later live calls
		OrientationFusion.endpoint = "http://127.0.0.1:1";
		new LiveUploadTask("{}", false).run();
		assertEquals("connection {\"online\":false}\n", events());
		assertTrue(SessionUploader.lastUploadTime > 0);
	}

	@Test
	public void sessionPostsFixesAndJumpsLive() throws Exception {
		// The JumpDetector windows are static, so a throwaway JumpDetectorTest clears them here
		// and sets a fresh storage path.
		new JumpDetectorTest().clearSharedWindows();
		// Grants the two location permissions before the service is bound and started.
		launcher.run("grant android.permission.ACCESS_FINE_LOCATION android.permission.ACCESS_COARSE_LOCATION");
		launcher.run("call bindService");
		// Starts the session with token "tok"; the final argument is false here and true in the
		// competition test.
		launcher.run("call start \"null\" \"0\" \"tok\" 0 false 0 0 -1 0 false 1.5 false");
		// Injects one GPS fix at 52.0, 4.5, which the first live post is expected to carry.
		launcher.run("gps 52.0 4.5 5 3");
		// Polls up to 5 s for the first live post, then waits 300 ms more for the queued
		// connection event to be printed.
		for (int wait = 0; wait < 50 && launcher.server.live.isEmpty(); wait++) {
			launcher.waitFor(100);
		}
		launcher.waitFor(300);
		JSONObject fix = launcher.server.live.get(0);
		assertEquals("tok", fix.getJSONObject("device").getString("accesstoken"));
		assertEquals(52.0, fix.getJSONArray("gps").getJSONObject(0).getDouble("latitude"), 0);
		assertTrue(launcher.printed().contains("event connection {online=true}"));
		// The running session's own calculator, so the generated frames go through the same path
		// as sensor data.
		HeightCalculator calculator = AlarmBroadCastReceiver.eventService.recorder.jumpCalculator;
		// the session's frames: riding on the edge of the board, one jump at 25 s (as JumpDetectorTest)
		double g = 9.80665, v = 0, z = 0, vLand = 0, landing = -1;
		Random noise = new Random(7);
		FrameState previous = null;
		for (int i = 0; i < 4500; i++) {
			double t = i * 0.01, tau = t - 25, tilt = -30;
			double az = 1.2 * Math.sin(2 * Math.PI * 1.3 * t) + 0.5 * Math.sin(2 * Math.PI * 3.1 * t + 0.7);
			// A pop of 25 m/s² for 0.4 s, then free fall at −g until z and v both fall to zero or
			// below.
			if (tau >= 0 && tau < 0.4) {
				az = 25;
			} else if (tau >= 0 && landing < 0 && (z > 0 || v > 0)) {
				az = -g;
				tilt = -30 + 47 * Math.min((tau - 0.4) / 0.3, 1);
			} else if (tau >= 0 && landing < 0) {
				landing = t;
				vLand = -v;
			}
			if (landing >= 0 && t - landing < 0.2) {
				// The impact cancels vLand in 0.2 s and adds a 15 Hz ring; exp((landing − t)/0.08)
				// is the same decay as exp(−s/0.08).
				az = vLand / 0.2 + 25 * Math.sin(2 * Math.PI * 15 * (t - landing)) * Math.exp((landing - t) / 0.08);
			}
			if (tau >= 0 && landing < 0) {
				v += az * 0.01;
				z += v * 0.01;
			}
			// Unlike JumpDetectorTest, the tilt back over the last 0.3 s also requires z > 0.
			if (landing < 0 && z > 0 && v < 0 && z < 0.3 * -v) {
				tilt = 17 - 47 * (1 - z / (0.3 * -v));
			}
			double th = Math.toRadians(tilt), c = Math.cos(th), s = Math.sin(th), uz = az + 0.1 * noise.nextGaussian() + g;
			float ex = (float) (0.2 * noise.nextGaussian()), ey = (float) (0.2 * noise.nextGaussian());
			Quaternion q = new Quaternion((float) Math.cos(th / 2), 0f, (float) Math.sin(th / 2), 0f);
			OrientationFilter filter = SensorSession.INSTANCE.gravityFilter;
			filter.qw = q.w;
			filter.qx = q.x;
			filter.qy = q.y;
			filter.qz = q.z;
			previous = calculator.processFrame(previous, i * 10_000_000L + 5_000_000_000L, ex, ey, (float) (uz - g),
					new ArrayList<>(), new float[] {(float) (c * ex - s * uz), ey, (float) (s * ex + c * uz), 0f},
					new Vector3((float) (-s * g), 0f, (float) (c * g)), 1_000_000_000_000L + i * 10L);
			previous.orientation = q;
		}
		// The fix post is live[0], so the test waits up to 5 s for a second post and expects it to
		// carry the jump.
		for (int wait = 0; wait < 50 && launcher.server.live.size() < 2; wait++) {
			Thread.sleep(100);
		}
		JSONObject jump = launcher.server.live.get(1).getJSONArray("jumps").getJSONObject(0);
		// The jump itself peaks about 7 m above the pop start and lasts about 2.6 s from the pop
		// to the touchdown. The test asks only for more than 3 m and more than 2 s.
		assertTrue(jump.toString(), jump.getDouble("height") > 3 && jump.getDouble("airtime") > 2);
	}

	@Test
	public void competitionSessionSendsHeartbeats() throws Exception {
		launcher.run("call bindService");
		// The same start call with the final flag true; the server then receives heartbeats on
		// /competition.
		launcher.run("call start \"null\" \"0\" \"tok\" 0 false 0 0 -1 0 false 1.5 true");
		// Waits up to 10 s for two heartbeats, then 300 ms more for the printed scoring event.
		for (int wait = 0; wait < 100 && launcher.server.competition.size() < 2; wait++) {
			launcher.waitFor(100);
		}
		launcher.waitFor(300);
		assertTrue(launcher.server.competition.size() >= 2);
		JSONObject first = launcher.server.competition.get(0);
		assertEquals("tok", first.getJSONObject("device").getString("accesstoken"));
		assertTrue(first.getBoolean("isinevent"));
		// The first heartbeat goes out before any reply, so nothing has been confirmed yet.
		assertFalse(first.getBoolean("confirmscoring"));
		// a reply confirms the scoring with the next heartbeat
		assertTrue(launcher.server.competition.get(1).getBoolean("confirmscoring"));
		assertTrue(launcher.printed(), launcher.printed().contains("event scoring {success=true}"));
	}
}
