// Stand-in for Firebase components' ComponentContainer, under its obfuscated member names.
package ga;

import java.util.Set;
import qa.a_2;

public interface u_2 {
	<T> T a(Class<T> type);

	<T> Set<T> f(Class<T> type);

	<T> a_2<T> d(Class<T> type);

	<T> T e(t_2<T> qualified);
}
