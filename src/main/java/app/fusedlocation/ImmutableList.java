/*
 * Read-only, random-access List base whose lookups, comparisons and hashing all rest on size() and
 * get(index). The index-based mutators here throw UnsupportedOperationException. Iteration goes
 * through ImmutableListIterator, and a single shared iterator serves every empty list.
 */
package app.fusedlocation;

import app.mapbridge.MapBridgeUtils;

import com.google.android.gms.common.internal.Objects;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList extends ImmutableCollection implements List, RandomAccess {
    public static final ImmutableListIterator EMPTY_ITERATOR;

    static {
        // Built over RegularImmutableList.EMPTY at position 0; listIterator returns this one
        // instance for every empty list.
        EMPTY_ITERATOR = new ImmutableListIterator(RegularImmutableList.EMPTY, 0);
    }

    /**
     * Follows the List contract: the lists are equal when the other object is a List of the same
     * size whose elements match in order by Objects.equal, whatever its class.
     */
    public final boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof List) {
                List list = (List) obj;
                int i = size();
                if (i != list.size()) {
                    return false;
                }
                // Random-access lists are compared by index; any other List is walked with its
                // iterator instead of get(i), which can be slow on a linked structure.
                if (obj instanceof RandomAccess) {
                    for (int index = 0; index < i; index++) {
                        if (!Objects.equal(this.get(index), list.get(index))) {
                            return false;
                        }
                    }
                } else {
                    ImmutableListIterator iter = this.listIterator(0);
                    Iterator it = list.iterator();
                    do {
                        if (!iter.hasNextElement()) {
                            if (it.hasNext()) {
                                return false;
                            }
                            return true;
                        }
                    } while (it.hasNext() && Objects.equal(iter.nextElement(), it.next()));
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Deprecated
    public final void add(int i, Object obj) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public final boolean addAll(int i, Collection collection) {
        throw new UnsupportedOperationException();
    }

    public final boolean contains(Object obj) {
        return indexOf(obj) >= 0;
    }

    public void copyIntoArray(Object[] objArr) {
        int length = size();
        for (int i = 0; i < length; i++) {
            objArr[i] = get(i);
        }
    }

    /**
     * Uses the List.hashCode formula: for elements hashing to 2 and 3 the result is (1*31 + 2)*31
     * + 3 = 1026. get(m) is dereferenced directly, so elements must be non-null.
     */
    public final int hashCode() {
        int i = size();
        int result = 1;
        for (int m = 0; m < i; m++) {
            result = (result * 31) + get(m).hashCode();
        }
        return result;
    }

    public final int indexOf(Object obj) {
        if (obj == null) {
            return -1;
        }
        int size = size();
        for (int index = 0; index < size; index++) {
            if (obj.equals(get(index))) {
                return index;
            }
        }
        return -1;
    }

    public final Iterator iterator() {
        return listIterator(0);
    }

    @Deprecated
    public final ImmutableList asImmutableList() {
        return this;
    }

    public final ImmutableListIterator immutableIterator() {
        return listIterator(0);
    }

    public final int lastIndexOf(Object obj) {
        if (obj == null) {
            return -1;
        }
        // Scans from the end so the highest matching index wins, e.g. [a, b, a] gives 2 for a.
        for (int j = size() - 1; j >= 0; j--) {
            if (obj.equals(get(j))) {
                return j;
            }
        }
        return -1;
    }

    public final ListIterator listIterator() {
        return listIterator(0);
    }

    /**
     * For size 5, subList(0, 5) returns this, subList(2, 2) returns EMPTY, and subList(1, 3)
     * returns an ImmutableSubList starting at 1 with length 2 over this list.
     */
    public ImmutableList subList(int fromIndex, int toIndex) {
        MapBridgeUtils.checkFromToIndex(fromIndex, toIndex, size());
        int length = toIndex - fromIndex;
        if (length == size()) {
            return this;
        }
        if (length == 0) {
            return RegularImmutableList.EMPTY;
        }
        return new ImmutableSubList(this, fromIndex, length);
    }

    public final ImmutableListIterator listIterator(int index) {
        MapBridgeUtils.checkIndex(index, size());
        // Empty lists share EMPTY_ITERATOR instead of allocating a new iterator on each call.
        if (isEmpty()) {
            return EMPTY_ITERATOR;
        }
        return new ImmutableListIterator(this, index);
    }

    @Deprecated
    public final Object remove(int i) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public final Object set(int i, Object obj) {
        throw new UnsupportedOperationException();
    }
}
