/*
 * Checks two callback adapters. Location success and failure listeners answer a React Native
 * callback with a JSON string. A close handler, built around a search bar object, returns true on
 * every call but runs its registered callback only once.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import androidx.appcompat.widget.SearchView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.reactlibrary.HeightAlgoModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationCallbacksTest {

	@Test
	public void successAndFailureListenersAnswerTheModulesCallback() {
		HeightAlgoModule module = new HeightAlgoModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
		List<Object> replies = new ArrayList<>();
		Location fix = new Location("gps");
		fix.setLatitude(46.5);
		fix.setLongitude(7.25);

		// Each reply keeps only args[0], the single string the listener passes. A null location
		// gives the same failure JSON as an exception does.
		new CallbackAdapter(2, module, (com.facebook.react.bridge.Callback) args -> replies.add(args[0])).onSuccess(fix);
		new CallbackAdapter(2, module, (com.facebook.react.bridge.Callback) args -> replies.add(args[0])).onSuccess(null);
		new CallbackHandler(1, (com.facebook.react.bridge.Callback) args -> replies.add(args[0])).onFailure(new IOException("no fix"));

		// Spaces are stripped before comparing, so the check does not depend on the JSON spacing.
		// 46.5 and 7.25 are exact binary doubles, so their printed text is stable.
		assertEquals("{\"success\":true,\"latitude\":46.5,\"longitude\":7.25}", replies.get(0).toString().replace(" ", ""));
		assertEquals("{\"success\":false}", replies.get(1));
		assertEquals("{\"success\":false}", replies.get(2));
	}

	@Test
	public void searchViewCloseAsksAnyListenerAndCancelsBackPressOnce() {
		id.a_2 searchBar = new id.a_2();
		searchBar.A0 = (SearchView.l_2) () -> true;
		int[] cancelled = {0};
		searchBar.C0.b.b.add(() -> cancelled[0]++);
		searchBar.C0.c = true;
		CallbackHandler close = new CallbackHandler(8, searchBar);

		// Both calls must report true, yet the counter must show that the registered callback ran
		// only once.
		assertTrue(close.d());
		assertTrue(close.d());
		assertEquals(1, cancelled[0]);
	}
}
