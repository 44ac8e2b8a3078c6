// Stand-in for Firebase components' ComponentContainer: the set of components of one type.
package ga;

import java.util.Set;

public interface ComponentContainer {
	<T> Set<T> setOf(Class<T> type);
}
