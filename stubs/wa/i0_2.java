// Stand-in for Firebase Messaging's TopicsSubscriber: its store, pending operations and sync start.
package wa;

import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queues completions by operation key; h only sets syncing from whether the store's queue is
 * empty, where Firebase would also schedule a topic sync.
 */
public class i0_2 {

	public final TopicsStore h = new TopicsStore();
	public final Map<String, List<TaskCompletionSource<Void>>> pending = new HashMap<>();
	public boolean syncing;

	public void a(f0_2 operation, TaskCompletionSource<Void> completion) {
		pending.computeIfAbsent(operation.c, k -> new ArrayList<>()).add(completion);
	}

	public void h() {
		syncing = !h.b.items.isEmpty();
	}
}
