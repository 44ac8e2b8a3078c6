// Stand-in for datatransport's Uploader: its event store (c) and client health metrics store (i).
package c7;

import d7.EventStore;
import d7.d;

public class n_2 {

	public final EventStore c;
	public final d i;

	public n_2(EventStore c, d i) {
		this.c = c;
		this.i = i;
	}
}
