/*
 * A window of length elements starting at offset in a backing Log2, sharing the backing's array.
 * Reads and raw bounds shift by offset plus the backing's rawStart.
 */
package unnamed;

public final class SubListView extends Log2 {
    public final Log2 backing;
    public final transient int length;
    public final transient int offset;

    public SubListView(Log2 log2, int i, int i2) {
        this.backing = log2;
        this.offset = i;
        this.length = i2;
    }

    /**
     * Example: a backing rawStart of 2 with offset 3 and length 4 gives rawStart 5 and rawEnd 9.
     */
    @Override
    public final int rawEnd() {
        return this.offset + this.length + this.backing.rawStart();
    }

    @Override
    public final int rawStart() {
        return this.offset + this.backing.rawStart();
    }

    @Override
    public final boolean isSubView() {
        return true;
    }

    @Override
    public final Object[] rawArray() {
        return this.backing.rawArray();
    }

    @Override
    public final Object get(int i) {
        IndexChecks.checkListIndex(i, this.length);
        return this.backing.get(i + this.offset);
    }

    /**
     * Nested ranges go straight to the backing list with offset added, so views never chain.
     * Example: subList(1, 3) at offset 3 becomes backing.subList(4, 6).
     */
    @Override
    public final Log2 subList(int i, int i2) {
        IndexChecks.checkPositionIndexes(i, i2, this.length);
        int i3 = this.offset;
        return this.backing.subList(i + i3, i2 + i3);
    }

    @Override
    public final int size() {
        return this.length;
    }
}
