// Stand-in for datatransport's SynchronizationException.
package e7;

public class StoreException extends RuntimeException {

	public StoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
