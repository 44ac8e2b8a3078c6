/*
 * ImmutableList backed by the first length slots of an array, with offset 0 and never a partial
 * view.
 */
package app.fusedlocation;

import app.mapbridge.MapBridgeUtils;

public final class RegularImmutableList extends ImmutableList {
    public static final RegularImmutableList EMPTY = new RegularImmutableList(0, new Object[0]);
    public final transient Object[] elements;
    public final transient int length;

    public RegularImmutableList(int length, Object[] elements) {
        this.elements = elements;
        this.length = length;
    }

    public void copyIntoArray(Object[] dst) {
        System.arraycopy(this.elements, 0, dst, 0, this.length);
    }

    public Object get(int index) {
        MapBridgeUtils.checkElementIndex(index, this.length);
        Object obj = this.elements[index];
        // getClass() throws NullPointerException on a null slot, so get never returns a null
        // element.
        obj.getClass();
        return obj;
    }

    public int offset() {
        return 0;
    }

    public boolean isPartialView() {
        return false;
    }

    public int count() {
        return this.length;
    }

    public Object[] internalArray() {
        // Returns the backing array itself, not a copy, so callers must not write to it.
        return this.elements;
    }

    public int size() {
        return this.length;
    }
}
