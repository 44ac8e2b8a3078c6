// Stand-in for datatransport's SynchronizationGuard: only its CriticalSection.
package e7;

public interface b_2 {

	interface a_2<T> {
		T a();
	}
}
