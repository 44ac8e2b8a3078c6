/*
 * Base for read-only list iterators: add, set and remove all throw UnsupportedOperationException,
 * leaving subclasses to implement only the reading methods.
 */
package app.fusedlocation;

import java.util.Iterator;
import java.util.ListIterator;

public abstract class UnmodifiableListIterator implements ListIterator, Iterator {
    @Deprecated
    public final void throwUnsupported() {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public final void add(Object obj) {
        throw new UnsupportedOperationException();
    }

    public final void remove() {
        throwUnsupported();
    }

    @Deprecated
    public final void set(Object obj) {
        throw new UnsupportedOperationException();
    }
}
