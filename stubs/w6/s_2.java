// Stand-in for datatransport's TransportContext: backend name, priority and extras.
package w6;

public class s_2 {

	public final String backendName;
	public final int priority;
	public final byte[] extras;

	public s_2(String backendName, int priority, byte[] extras) {
		this.backendName = backendName;
		this.priority = priority;
		this.extras = extras;
	}
}
