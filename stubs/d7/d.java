// Stand-in for datatransport's ClientHealthMetricsStore: dropped-event counts per log source.
package d7;

import java.util.HashMap;
import java.util.Map;
import z6.c_2;

public class d {

	private final Map<String, Long> dropped = new HashMap<>();

	public void C(long count, c_2.a_2 reason, String logSource) {
		dropped.merge(logSource + "/" + reason, count, Long::sum);
	}

	public Object h() {
		// A plain map copy, not datatransport's ClientMetrics object.
		return new HashMap<>(dropped);
	}

	public void l() {
		dropped.clear();
	}
}
