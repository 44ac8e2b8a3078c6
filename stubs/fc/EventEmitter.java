// Stand-in for the React Native map library's event emitter (AbstractEventEmitter): keeps the events it is handed.
package fc;

import hc.b_2;
import java.util.ArrayList;
import java.util.List;

public class EventEmitter {

	public final List<b_2> events = new ArrayList<>();

	public void handleEvent(b_2 event) {
		events.add(event);
	}
}
