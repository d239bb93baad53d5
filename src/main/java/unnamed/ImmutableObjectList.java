/*
 * A fixed list over the first size slots of an object array, where slots past size are ignored.
 * EMPTY uses a zero-length array for the empty case.
 */
package unnamed;

import java.util.Objects;

public final class ImmutableObjectList extends BaseImmutableList {
    public static final ImmutableObjectList EMPTY = new ImmutableObjectList(new Object[0], 0);
    public final transient Object[] elements;
    public final transient int size;

    /**
     * Stores the given array itself rather than a copy, so elementArray returns that same array.
     */
    public ImmutableObjectList(Object[] objArr, int i) {
        this.elements = objArr;
        this.size = i;
    }

    /**
     * Copies exactly size elements to the start of the target and returns that count, so the
     * target must hold at least size slots.
     */
    @Override
    public final int copyInto(Object[] objArr) {
        Object[] objArr2 = this.elements;
        int i = this.size;
        System.arraycopy(objArr2, 0, objArr, 0, i);
        return i;
    }

    @Override
    public final Object[] elementArray() {
        return this.elements;
    }

    @Override
    public final int elementEnd() {
        return this.size;
    }

    /**
     * The index is checked against size rather than the array length, and a null slot fails
     * instead of being returned.
     */
    @Override
    public final Object get(int i) {
        IndexChecks.checkElementIndex(i, this.size);
        Object obj = this.elements[i];
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override
    public final int size() {
        return this.size;
    }
}
