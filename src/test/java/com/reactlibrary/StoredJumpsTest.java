/*
 * Drives the stored-jump commands as text lines through Launcher and checks both the JSON each one
 * replies with and the files it leaves in the prisavan folder under the app's external files
 * directory. Tests write unsaved_jumps and unsaved_gps by hand, with line() building jump rows
 * whose fields are fixed except number, height and status. They then read the rows back through
 * getUnsaveDataReact or read(). startApp runs before every test, and reply() cuts a printed reply
 * line down to its payload, which is then parsed as JSON or compared as text.
 */
package com.reactlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisavan.Launcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * The stored-jump jobs through the launcher: getUnsaveDataReact, deleteJump, markAsValid,
 * dismissSensorIssue, clearSession, and the file rules under them.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredJumpsTest {

	private Launcher launcher;
	private File dir;

	@Before
	public void startApp() throws Exception {
		launcher = new Launcher();
		// write() and read() resolve every file name against this folder.
		dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "prisavan");
		// the first reply points the module's paths at this test's folder
		reply("call getUnsaveDataReact");
		// mkdirs leaves an existing folder as it is, so this works whether or not the call above
		// created it.
		dir.mkdirs();
	}

	/** Plays a line and returns the last reply it printed. */
	private String reply(String line) throws Exception {
		// play may print several lines for one call; only the last one is taken as the reply.
		String[] lines = launcher.play(line).trim().split("\n");
		String last = lines[lines.length - 1];
		// The search for a space starts after "reply ", so it skips the space after that word and
		// finds the one that ends the next word: for "reply abc {"success":true}" the result is
		// {"success":true}.
		return last.substring(last.indexOf(' ', "reply ".length()) + 1);
	}

	private JSONArray jumps() throws Exception {
		// The list reflects every file edit and command made since the previous call, which the
		// tests rely on.
		return new JSONObject(reply("call getUnsaveDataReact")).getJSONArray("jumps");
	}

	/** A 36-field unsaved_jumps line as the recorder writes it. */
	static String line(int nr, double height, String valid) {
		// All 36 fields start as "0", so rows differ only in number, height and status.
		String[] f = new String[36];
		Arrays.fill(f, "0");
		f[0] = "" + nr;
		f[1] = "" + height;
		f[2] = "2.0";
		// Fields 6 and 28 get the same epoch, 1700000000000 plus nr, so jump 3 gets 1700000000003.
		f[6] = f[28] = "" + (1700000000000L + nr);
		f[7] = "1m 0s";
		f[24] = "Board";
		f[25] = "[]";
		// Field 26 is the status the reply shows as valid; after deleteJump the tests find "3"
		// here, and after markAsValid "2".
		f[26] = valid;
		return String.join(";", f);
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(dir, name).toPath(), text.getBytes());
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}

	@Test
	public void fakeJumpsAreListedAndTheirStatusEdited() throws Exception {
		// Two fake jumps give the two rows asserted below.
		launcher.run("call fakeJump");
		launcher.run("call fakeJump");
		// gps lines with fewer than 5 fields are left out; the distances (field 6) add up
		write("unsaved_gps", "1;4.5;52.0;5.0;1700000000000;3.0;12.0;-1\n2;4.6\n3;4.6;52.1;6.0;1700000001000;3.0;15.0\n"
				+ "4;4.7;52.2;7.0;1700000002000\n");
		// Of the four gps rows, row 2 has only two fields and is dropped, which leaves rows 1, 3
		// and 4.
		JSONObject data = new JSONObject(reply("call getUnsaveDataReact"));
		assertEquals(3, data.getJSONArray("gps").length());
		// Index 2 is the five-field row 4; the fields it lacks come back as 0, accuracy among
		// them.
		assertEquals(0.0, data.getJSONArray("gps").getJSONObject(2).getDouble("accuracy"), 0);
		// Row 1 carries 12.0 and row 3 carries 15.0 in that field, and row 4 has none, so the
		// total is 12 + 15 = 27.
		assertEquals(27.0, data.getDouble("totaldistancekitesurfing"), 1e-9);
		// Index 1 is row 3, which stops at seven fields, and its winddir reads 0.
		assertEquals(0.0, data.getJSONArray("gps").getJSONObject(1).getDouble("winddir"), 0);
		JSONArray jumps = data.getJSONArray("jumps");
		assertEquals(2, jumps.length());
		int first = jumps.getJSONObject(0).getInt("nr");
		int second = jumps.getJSONObject(1).getInt("nr");
		// A fake jump starts with status 0.
		assertEquals(0, jumps.getJSONObject(0).getInt("valid"));

		assertEquals("{\"success\":true}", reply("call deleteJump " + first));
		assertEquals("{\"success\":true}", reply("call markAsValid " + second));
		jumps = jumps();
		// The deleted jump stays in the list, still first, now with status 3, while the one marked
		// valid has 2.
		assertEquals(first, jumps.getJSONObject(0).getInt("nr"));
		assertEquals(3, jumps.getJSONObject(0).getInt("valid"));
		assertEquals(2, jumps.getJSONObject(1).getInt("valid"));
	}

	@Test
	public void outliersAreFlaggedFromFiveJumpsOn() throws Exception {
		// Four rows: with fewer than five jumps no row is flagged, so even the 30 m jump keeps
		// status 0.
		write("unsaved_jumps", line(1, 5, "0") + "\n" + line(2, 6, "0") + "\n" + line(3, 7, "0") + "\n"
				+ line(4, 30, "0") + "\n");
		JSONObject data = new JSONObject(reply("call getUnsaveDataReact"));
		assertFalse(data.getBoolean("hasInvalidJumps"));
		assertEquals(0, data.getJSONArray("jumps").getJSONObject(3).getInt("valid"));

		// the third to fifth largest heights average 6: 30 stands out, 8 stays under the 10 m floor,
		// and a jump the user confirmed (2) keeps its status but gets the error code
		write("unsaved_jumps", line(1, 5, "0") + "\n" + line(2, 6, "0") + "\n" + line(3, 7, "0") + "\n"
				+ line(4, 8, "0") + "\n" + line(5, 30, "0") + "\n" + line(6, 31, "2") + "\n");
		data = new JSONObject(reply("call getUnsaveDataReact"));
		JSONArray jumps = data.getJSONArray("jumps");
		assertTrue(data.getBoolean("hasInvalidJumps"));
		assertEquals(0, jumps.getJSONObject(3).getInt("valid"));
		// Row 5 (30 m, status 0) is flagged with status 1 and error code 4, and hasInvalidJumps
		// turns true.
		assertEquals(1, jumps.getJSONObject(4).getInt("valid"));
		assertEquals(4, jumps.getJSONObject(4).getInt("errorcode"));
		assertEquals(2, jumps.getJSONObject(5).getInt("valid"));
		assertEquals(4, jumps.getJSONObject(5).getInt("errorcode"));
	}

	@Test
	public void shortAndGpsExtendedLinesAreRead() throws Exception {
		// Six extra fields: appended to a 36-field row they make 42, and with ";52.1" after them
		// 43.
		String gps = ";nn;1700000000000;4.5;52.0;1700000001000;4.6";
		// The first row has only eight fields and is still listed.
		write("unsaved_jumps", "1;5.0;2.0;0;0;0;1700000000001;1m 0s\n" + line(2, 6, "0") + gps + "\n"
				+ line(3, 7, "0") + gps + ";52.1\n");
		JSONObject data = new JSONObject(reply("call getUnsaveDataReact"));
		JSONArray jumps = data.getJSONArray("jumps");
		assertEquals(3, jumps.length());
		// The short row has no status field, and its status reads as 0.
		assertEquals(0, jumps.getJSONObject(0).getInt("valid"));
		// 42 fields lack the end latitude: the line is read without the GPS start and end
		assertFalse(jumps.getJSONObject(1).has("gpsstartepoch"));
		// With 43 fields, the last one, 52.1, comes back as gpsendlat.
		assertEquals(52.1, jumps.getJSONObject(2).getDouble("gpsendlat"), 0);
		assertFalse(data.getBoolean("hasInvalidJumps"));
	}

	@Test
	public void skipAndErrorLinesFollowTheirRules() throws Exception {
		// The "error sensor" row is not a jump but sets hasSensorError, and the row ending in
		// ";skip" is left out of the list, so only jumps 1 and 3 remain.
		write("unsaved_jumps", line(1, 5, "0") + "\nerror sensor\n" + line(2, 6, "0") + ";skip\n"
				+ line(3, 7, "0") + "\n");
		JSONObject data = new JSONObject(reply("call getUnsaveDataReact"));
		assertTrue(data.getBoolean("hasSensorError"));
		assertEquals(2, data.getJSONArray("jumps").length());
		// dismissSensorIssue rewrites unsaved_jumps without both the error row and the skip row,
		// and keeps the other rows as they were.
		launcher.run("call dismissSensorIssue");
		assertEquals(line(1, 5, "0") + "\n" + line(3, 7, "0") + "\n", read("unsaved_jumps"));

		// deleting a jump also marks the "skip" lines; marking one valid drops them
		write("unsaved_jumps", line(1, 5, "0") + "\n" + line(2, 6, "0") + ";skip\n" + line(3, 7, "0") + "\n");
		reply("call deleteJump 1");
		// Jump 1 and the skip row after it both get status 3, and jump 3 is untouched.
		assertEquals(line(1, 5, "3") + "\n" + line(2, 6, "3") + ";skip\n" + line(3, 7, "0") + "\n",
				read("unsaved_jumps"));
		reply("call markAsValid 3");
		// Marking jump 3 valid sets its status to 2 and removes the skip row from the file.
		assertEquals(line(1, 5, "3") + "\n" + line(3, 7, "2") + "\n", read("unsaved_jumps"));
	}

	@Test
	public void clearSessionRemovesFilesAndOldDayFolders() throws Exception {
		write("unsaved_jumps", line(1, 5, "0") + "\n");
		write("unsaved_gps", "1;4.5;52.0;5.0;1700000000000;3.0;12.0;-1\n");
		write("metadata", "{}");
		// Four folders, each holding an error_log: an old day name, today's name, an old day whose
		// folder also holds a subfolder, and a seven-digit name.
		File old = new File(dir, "20000101");
		File young = new File(dir, new SimpleDateFormat("yyyyMMdd").format(new Date()));
		File nested = new File(dir, "20000102/sub");
		File named = new File(dir, "2000010");
		for (File folder : new File[] {old, young, nested, named}) {
			folder.mkdirs();
			new File(folder, "error_log").createNewFile();
		}

		// Of these folders only the old day folder that holds just a file is removed; today's, the
		// one with a subfolder and the seven-digit one stay.
		assertEquals("{\"success\":true}", reply("call clearSession true false"));
		// With these arguments unsaved_gps and metadata are deleted but unsaved_jumps is kept.
		assertFalse(new File(dir, "unsaved_gps").exists());
		assertTrue(new File(dir, "unsaved_jumps").exists());
		assertFalse(new File(dir, "metadata").exists());
		assertFalse(old.exists());
		assertTrue(young.exists() && nested.exists() && named.exists());

		// a keepfiles marker keeps old day folders
		old.mkdirs();
		new File(dir, "keepfiles").createNewFile();
		// With the arguments swapped, unsaved_jumps is deleted too.
		reply("call clearSession false true");
		assertFalse(new File(dir, "unsaved_jumps").exists());
		assertTrue(old.exists());
	}
}
