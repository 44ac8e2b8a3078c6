// Stand-in for androidx concurrent-futures' AbstractResolvableFuture: a value set once, then completed.
package p;

public class a_2<V> {

	public static final Object w = new Object();
	public static final AtomicHelper v = new AtomicHelper();

	public volatile Object value;
	public boolean done;

	public static final class Failure {
		public final Throwable exception;

		public Failure(Throwable exception) {
			this.exception = exception;
		}
	}

	public static final class AtomicHelper {
		public boolean b(a_2<?> future, Object expect, Object update) {
			synchronized (future) {
				if (future.value != expect) {
					return false;
				}
				future.value = update;
				return true;
			}
		}
	}

	/**
	 * Only marks the future done and wakes threads waiting on it, whereas androidx's
	 * AbstractResolvableFuture completion also runs the future's registered listeners.
	 */
	public static void g(a_2<?> future) {
		synchronized (future) {
			future.done = true;
			future.notifyAll();
		}
	}
}
