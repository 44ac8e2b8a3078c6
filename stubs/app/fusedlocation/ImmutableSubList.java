// Stand-in for shaded Guava's ImmutableList.SubList: a view of length elements of parent from offset.
package app.fusedlocation;

import app.mapbridge.MapBridgeUtils;

public final class ImmutableSubList extends ImmutableList {
    public final ImmutableList parent;
    public final int offset;
    public final int length;

    public ImmutableSubList(ImmutableList parent, int offset, int length) {
        this.parent = parent;
        this.offset = offset;
        this.length = length;
    }

    public Object get(int index) {
        MapBridgeUtils.checkElementIndex(index, length);
        return parent.get(index + offset);
    }

    public int size() {
        return length;
    }

    public boolean isPartialView() {
        return true;
    }
}
