// Stand-in for Firebase concurrent's DelegatingScheduledFuture: only its Completer.
package ha;

public class j_2 {

	public interface b_2<T> {
	}
}
