// Stand-in for datatransport's SQLiteEventStore: pending events per transport context, and its cursor helper.
package d7;

import android.database.Cursor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import w6.s_2;

public class EventStore {

	public final Map<s_2, List<Object>> events = new LinkedHashMap<>();

	public interface Operation {
		Object apply(Object input);
	}

	public static Object readCursor(Cursor cursor, Operation operation) {
		try {
			return operation.apply(cursor);
		} finally {
			cursor.close();
		}
	}

	public Object B(s_2 transportContext) {
		List<Object> batch = events.get(transportContext);
		// Returns every pending event at once, while the SQLite store loads at most its batch
		// size.
		return batch == null ? new ArrayList<>() : new ArrayList<>(batch);
	}

	public void i(Iterable<?> recorded) {
		for (Object event : recorded) {
			for (List<Object> batch : events.values()) {
				batch.remove(event);
			}
		}
	}

	public Iterable<s_2> r() {
		return new ArrayList<>(events.keySet());
	}
}
