// Stand-in for datatransport's LogEventDropped: only its Reason.
package z6;

public class c_2 {

	/**
	 * Has just this one constant, so its ordinal is 0, whereas datatransport's Reason lists other
	 * reasons before it.
	 */
	public enum a_2 {
		INVALID_PAYLOD
	}
}
