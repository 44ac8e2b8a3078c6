// Stand-in for shaded Guava's ImmutableList iterator: walks a list by index, both ways.
package app.fusedlocation;

import java.util.NoSuchElementException;

public final class ImmutableListIterator extends UnmodifiableListIterator {
    public final ImmutableList list;
    public final int size;
    public int position;

    /**
     * ImmutableList.EMPTY_ITERATOR can be built while RegularImmutableList.EMPTY is still null
     * (when RegularImmutableList is initialised first); that list is empty, so null counts as size 0.
     */
    public ImmutableListIterator(ImmutableList list, int index) {
        this.list = list;
        this.size = list == null ? 0 : list.size();
        // index is not range-checked here, unlike Guava, which throws IndexOutOfBoundsException
        // outside 0 to size.
        this.position = index;
    }

    public boolean hasNextElement() {
        return position < size;
    }

    public Object nextElement() {
        if (!hasNextElement()) {
            throw new NoSuchElementException();
        }
        return list.get(position++);
    }

    public boolean hasNext() {
        return hasNextElement();
    }

    public Object next() {
        return nextElement();
    }

    public boolean hasPrevious() {
        return position > 0;
    }

    public Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return list.get(--position);
    }

    public int nextIndex() {
        return position;
    }

    public int previousIndex() {
        return position - 1;
    }
}
