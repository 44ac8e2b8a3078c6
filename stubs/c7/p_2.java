// Stand-in for datatransport's WorkInitializer: its event store (b) and work scheduler (c).
package c7;

import d7.EventStore;

public class p_2 {

	public final EventStore b;
	public final WorkScheduler c;

	public p_2(EventStore b, WorkScheduler c) {
		this.b = b;
		this.c = c;
	}
}
