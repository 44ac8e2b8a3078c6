// Stand-in for Firebase components' LazySet: providers (a) until the set (b) is made.
package ga;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import qa.a_2;

public class p_2<T> {

	public final Set<a_2<T>> a = ConcurrentHashMap.newKeySet();
	public volatile Set<T> b;
}
