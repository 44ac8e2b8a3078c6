// Stand-in for datatransport's WorkScheduler: schedules an upload for a transport context.
package c7;

import w6.s_2;

public interface WorkScheduler {
	void a(s_2 transportContext, int attemptNumber);
}
