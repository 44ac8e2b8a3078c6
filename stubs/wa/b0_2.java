// Stand-in for Firebase Messaging's RequestDeduplicator: requests in flight by key.
package wa;

import java.util.HashMap;
import java.util.Map;

public class b0_2 {

	public final Map<String, Object> b = new HashMap<>();
}
