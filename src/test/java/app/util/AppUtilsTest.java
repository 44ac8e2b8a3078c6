/*
 * Checks AppUtils' conversions between integer codes and names. Mappers that go both ways must
 * round-trip over their whole code range. Unknown names must fail the way Enum.valueOf does, and
 * the one-way name functions fall back to the text "null", to "UNSET", or to a
 * NullPointerException.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	/**
	 * Unlike JUnit's assertThrows, this also checks the exact class and message. fail() throws
	 * AssertionError, which is an Error rather than an Exception, so the catch below cannot
	 * swallow it.
	 */
	private static void assertThrows(Class<?> type, String message, Callable<?> call) throws Exception {
		try {
			call.call();
			fail("no " + type.getSimpleName());
		} catch (Exception e) {
			assertEquals(type, e.getClass());
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void nameMappersRoundTripAndRejectUnknownNames() throws Exception {
		// Every share target code from 1 to 18 and every HTTP method code from 1 to 8 must survive
		// a trip to its name and back. The request method name must equal the HTTP method name for
		// the same code.
		for (int code = 1; code <= 18; code++) {
			assertEquals(code, AppUtils.shareTargetFromName(AppUtils.toShareTargetName(code)));
		}
		for (int code = 1; code <= 8; code++) {
			assertEquals(code, AppUtils.httpMethodFromName(AppUtils.toHttpMethodName(code)));
			assertEquals(AppUtils.toHttpMethodName(code), AppUtils.toRequestMethodName(code));
		}
		assertEquals(3, AppUtils.edgeModeFromName(AppUtils.toEdgeModeName(3)));
		assertEquals(2, AppUtils.timePickerDisplayFromName("DEFAULT"));
		assertEquals(1, AppUtils.datePickerDisplayFromName("SPINNER"));

		// The messages are those of Enum.valueOf. It is case-sensitive, so lowercase "get" is
		// rejected, and a null name gives "Name is null".
		assertThrows(IllegalArgumentException.class, "No enum constant org.jsoup.Connection.Method.get", () -> AppUtils.httpMethodFromName("get"));
		assertThrows(IllegalArgumentException.class, "No enum constant cl.json.RNShareModule.SHARES.fax", () -> AppUtils.shareTargetFromName("fax"));
		assertThrows(NullPointerException.class, "Name is null", () -> AppUtils.edgeModeFromName(null));
	}

	@Test
	public void enumNamesFallBackToNullTextOrThrow() throws Exception {
		assertEquals("ConfirmedJump", AppUtils.toJumpStateName(4));
		assertEquals("linezpeak", AppUtils.toOptionName(3));
		// Codes 0 and 9 have no entry and come back as the text "null", while toTriStateName(3)
		// gives "UNSET".
		assertEquals("null", AppUtils.toOptionName(0));
		assertEquals("null", AppUtils.toTaskStatusName(9));
		assertEquals("UNSET", AppUtils.toTriStateName(3));

		// These three mappers throw a NullPointerException with no message for unmapped codes
		// instead of returning text.
		assertThrows(NullPointerException.class, null, () -> AppUtils.toJumpStateName(0));
		assertThrows(NullPointerException.class, null, () -> AppUtils.toVersionName(3));
		assertThrows(NullPointerException.class, null, () -> AppUtils.toBooleanFlag(9));
	}
}
