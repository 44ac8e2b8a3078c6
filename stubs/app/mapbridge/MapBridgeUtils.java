// Stand-in for a merged play services helper: TaskUtil.setResultOrApiException and shaded Guava's index checks.
package app.mapbridge;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class MapBridgeUtils {
    private MapBridgeUtils() {
    }

    /**
     * A successful status sets value, any other fails the task with an ApiException from the status.
     */
    public static void notifyResult(Status status, Object value, TaskCompletionSource taskSource) {
        TaskUtil.setResultOrApiException(status, value, taskSource);
    }

    /**
     * An element index: 0 <= index < size.
     */
    public static int checkElementIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + " out of range for size " + size);
        }
        return index;
    }

    /**
     * A position, which may be size itself: 0 <= index <= size.
     */
    public static int checkIndex(int index, int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("position " + index + " out of range for size " + size);
        }
        return index;
    }

    public static void checkFromToIndex(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex < fromIndex || toIndex > size) {
            throw new IndexOutOfBoundsException("range [" + fromIndex + ", " + toIndex + ") out of range for size " + size);
        }
    }
}
