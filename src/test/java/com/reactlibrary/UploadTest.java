/*
 * Runs uploadSession through Launcher against the local server that launcher.run("server") starts
 * before each test and stopServer stops after it. It then checks what that server recorded:
 * request lines in requests, and each uploaded session as a map from part name to bytes in
 * sessions. The reply payload is the result code as text, and BOARD supplies the metadata argument
 * with recording type, spot id and kite id. A separate test checks how ids from UuidGenerator
 * count up within one millisecond.
 */
package com.reactlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisavan.Launcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import app.jump.UuidGenerator;

/**
 * uploadSession through the launcher against the backend stand-in: 0 sent, -1 not pro, 4 nothing
 * to send, 1 error.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	private static final String BOARD = "{\"recordingtype\":\"Board\",\"spotid\":7,\"kiteid\":3}";
	private Launcher launcher;
	private File dir;

	@Before
	public void startApp() throws Exception {
		launcher = new Launcher();
		launcher.run("server");
		dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "prisavan");
		// Its output is not read, and the folder is created only after it.
		launcher.run("call getUnsaveDataReact");
		dir.mkdirs();
	}

	@After
	public void stopServer() {
		launcher.server.stop();
	}

	private String reply(String line) throws Exception {
		String[] lines = launcher.play(line).trim().split("\n");
		String last = lines[lines.length - 1];
		return last.substring(last.indexOf(' ', "reply ".length()) + 1);
	}

	@Test
	public void idsOfOneMillisecondDiffer() {
		String first;
		String second;
		do {
			first = UuidGenerator.generateUuid();
			second = UuidGenerator.generateUuid();
		} while (!first.substring(0, 13).equals(second.substring(0, 13)));
		// the fourth group counts the ids of that millisecond
		assertEquals(Integer.parseInt(first.split("-")[3], 16) + 1, Integer.parseInt(second.split("-")[3], 16));
	}

	@Test
	public void storedSessionIsSent() throws Exception {
		launcher.run("call fakeJump");
		launcher.run("call fakeJump");
		// Two full gps rows; the server must receive exactly these bytes.
		byte[] gps = "1;4.5;52.0;5.0;1700000000000;3.0;12.0;-1\n2;4.6;52.1;6.0;1700000001000;3.0;15.0;-1\n".getBytes();
		Files.write(new File(dir, "unsaved_gps").toPath(), gps);
		JSONArray stored = new JSONObject(reply("call getUnsaveDataReact")).getJSONArray("jumps");

		// Result "0" means sent, and exactly one session reaches the server.
		assertEquals("0", reply("call uploadSession \"tok\" 0 " + BOARD));
		assertEquals(1, launcher.server.sessions.size());
		Map<String, byte[]> parts = launcher.server.sessions.get(0);
		assertArrayEquals(gps, parts.get("gpsFile"));
		JSONObject session = new JSONObject(new String(parts.get("session"), StandardCharsets.UTF_8));
		// The jumps sent are the same JSON that getUnsaveDataReact listed just before.
		assertEquals(stored.toString(), session.getJSONArray("jumps").toString());
		assertEquals("tok", session.getJSONObject("device").getString("accesstoken"));
		// spotid 7 from BOARD becomes spot.id and kiteid 3 becomes userkiteid; recording type
		// Board comes out as board type Twintip with mode 0.
		assertEquals(7, session.getJSONObject("spot").getInt("id"));
		assertEquals(3, session.getInt("userkiteid"));
		assertEquals("Twintip", session.getString("boardtype"));
		assertEquals(0, session.getInt("mode"));
	}

	@Test
	public void watchSessionNeedsAProToken() throws Exception {
		launcher.run("call fakeJump");
		// no metadata: the upload counts as a Watch recording
		assertEquals("-1", reply("call uploadSession \"free\" 0 \"\""));
		// For an empty metadata argument the token's pro status is looked up first; a non-pro
		// answer gives -1 and nothing is uploaded.
		assertTrue(launcher.server.requests.contains("GET /users/prostatus/free"));
		assertEquals(0, launcher.server.sessions.size());

		launcher.server.markPro("free");
		// Once the server marks the token pro, the same call sends, with mode 9.
		assertEquals("0", reply("call uploadSession \"free\" 0 \"\""));
		JSONObject session = new JSONObject(new String(launcher.server.sessions.get(0).get("session"), StandardCharsets.UTF_8));
		assertEquals(9, session.getInt("mode"));
	}

	@Test
	public void nothingStoredAnswersFour() throws Exception {
		// With no stored files the code is 4 and nothing is posted.
		assertEquals("4", reply("call uploadSession \"tok\" 0 " + BOARD));
		// a gps file of at most 10 bytes counts as nothing
		Files.write(new File(dir, "unsaved_gps").toPath(), "1;4.5;52\n".getBytes());
		// The nine-byte row above stays under the limit, so the answer is still 4.
		assertEquals("4", reply("call uploadSession \"tok\" 0 " + BOARD));
		assertEquals(0, launcher.server.sessions.size());
	}

	@Test
	public void failuresAnswerOne() throws Exception {
		launcher.run("call fakeJump");
		// An empty token gives 1.
		assertEquals("1", reply("call uploadSession \"\" 0 " + BOARD));
		// Metadata with only recordingtype Kite also gives 1.
		assertEquals("1", reply("call uploadSession \"tok\" 0 {\"recordingtype\":\"Kite\"}"));
		// only a 200 counts as sent
		HeightAlgoModule.endpoint = launcher.server.url() + "/v0";
		assertEquals("1", reply("call uploadSession \"tok\" 0 " + BOARD));
		// The request did reach POST /v0/sessions, yet the answer was 1.
		assertTrue(launcher.server.requests.contains("POST /v0/sessions"));
	}
}
