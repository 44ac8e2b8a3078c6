/*
 * Exercises CallbackDispatcher, whose constructor integer selects what apply and its other methods
 * do. The cases are: listing transport contexts that have events from an in-memory SQLite
 * database, stepping a cursor, wrapping a failure to open the database, zeroing the status bar top
 * inset, and building an install source string. Every case uses real platform objects under
 * Robolectric rather than mocks.
 */
package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import e7.StoreException;
import w6.s_2;

@RunWith(RobolectricTestRunner.class)
public class CallbackDispatcherTest {

	@Test
	public void queryListsContextsWithEventsAndCursorTypesStepRows() {
		// create(null) opens an in-memory database, so each run starts with only the tables and
		// rows built here.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT, priority INTEGER, extras TEXT)");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER)");
		// Context 3 has no events and must be left out. Context 1 has two events and context 2 has
		// one.
		db.execSQL("INSERT INTO transport_contexts VALUES (1, 'cct', 0, 'AQI='), (2, 'fb', 2, NULL), (3, 'idle', 1, NULL)");
		db.execSQL("INSERT INTO events (context_id) VALUES (1), (1), (2)");

		// A size of two shows that contexts without events are filtered out. The assertions also
		// expect cct before fb, which is the order of their ids.
		List<?> contexts = (List<?>) new CallbackDispatcher(1).apply(db);
		assertEquals(2, contexts.size());
		s_2 first = (s_2) contexts.get(0);
		s_2 second = (s_2) contexts.get(1);
		assertEquals("cct", first.backendName);
		assertEquals(1, first.extras[0] + first.extras[1] - 2);
		assertEquals("fb", second.backendName);
		assertEquals(2, second.priority);
		// A NULL extras column becomes a null array, not an empty one.
		assertNull(second.extras);

		// All the calls below share one cursor, so their order matters. Variant 0 moves to the
		// next row and reads its id; variant 3 moves on and reports whether a row was there.
		// Traced over ids 1, 2, 3: read gives 1, step skips 2, read gives 3, read finds no row and
		// gives null, step gives false.
		Cursor ids = db.rawQuery("SELECT _id FROM events ORDER BY _id", new String[0]);
		assertEquals(1L, new CallbackDispatcher(0).apply(ids));
		assertEquals(true, new CallbackDispatcher(3).apply(ids));
		assertEquals(3L, new CallbackDispatcher(0).apply(ids));
		assertNull(new CallbackDispatcher(0).apply(ids));
		assertEquals(false, new CallbackDispatcher(3).apply(ids));

		// Variant 2 throws a StoreException with a fixed message and keeps the given throwable as
		// its cause. fail() catches the case where nothing is thrown.
		Throwable cause = new IllegalStateException("locked");
		try {
			new CallbackDispatcher(2).apply(cause);
			fail();
		} catch (StoreException e) {
			assertEquals("Timed out while trying to open db.", e.getMessage());
			assertSame(cause, e.getCause());
		}
	}

	@Test
	public void insetsLoseOnlyTheirStatusBarTop() {
		View view = new View(RuntimeEnvironment.getApplication());
		// Status bar insets (1, 50, 2, 3) must come back as (1, 0, 2, 3): only the top changes,
		// and the navigation bar's bottom 40 passes through untouched.
		WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
				.setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(1, 50, 2, 3))
				.setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 40)).build();

		WindowInsetsCompat result = new CallbackDispatcher(0).onApplyWindowInsets(view, insets);

		assertEquals(Insets.of(1, 0, 2, 3), result.getInsets(WindowInsetsCompat.Type.statusBars()));
		assertEquals(Insets.of(0, 0, 0, 40), result.getInsets(WindowInsetsCompat.Type.navigationBars()));
	}

	@Test
	public void installSourceIsTheSafeInstallerNameOrTheMinSdk() {
		Context context = RuntimeEnvironment.getApplication();
		// With no installer recorded the result is empty. Characters outside the kept set, here
		// the space and the slash, become underscores, so "com.store app/beta" turns into
		// "com.store_app_beta". Variant 6 ignores the installer and returns minSdkVersion as text.
		assertEquals("", new CallbackDispatcher(0).getInstallSource(context));
		context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.store app/beta");
		assertEquals("com.store_app_beta", new CallbackDispatcher(0).getInstallSource(context));
		assertEquals(String.valueOf(context.getApplicationInfo().minSdkVersion), new CallbackDispatcher(6).getInstallSource(context));
		assertFalse(new CallbackDispatcher(6).getInstallSource(context).isEmpty());
	}
}
