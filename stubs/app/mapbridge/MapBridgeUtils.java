// Stand-in for shaded Guava's index checks inside play services.
package app.mapbridge;

public final class MapBridgeUtils {
    private MapBridgeUtils() {
    }

    /**
     * An element index: 0 <= index < size.
     */
    public static int checkElementIndex(int index, int size) {
        // A negative size throws IndexOutOfBoundsException here, where Guava's check throws
        // IllegalArgumentException.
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
