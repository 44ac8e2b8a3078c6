// Stand-in for Firebase Messaging's SharedPreferencesQueue: queued items in order.
package wa;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesQueue {

	public final List<String> items = new ArrayList<>();

	/**
	 * Appends any string, even an empty one, and keeps it only in memory, whereas Firebase's queue
	 * refuses empty items or items holding its separator and writes each change to
	 * SharedPreferences.
	 */
	public void a(String item) {
		items.add(item);
	}
}
