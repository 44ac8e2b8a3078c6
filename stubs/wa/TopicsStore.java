// Stand-in for Firebase Messaging's TopicsStore: its queue of topic operations.
package wa;

public class TopicsStore {

	public final SharedPreferencesQueue b = new SharedPreferencesQueue();
}
