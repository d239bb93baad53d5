/*
 * Walks an IndexedSequence from index 0 up to its size, fetching each element with elementAt;
 * removal is not supported.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class HubIterator implements Iterator {
    public final IndexedSequence source;
    public int index;
    public final int size;

    public HubIterator(IndexedSequence source) {
        this.source = source;
        this.index = 0;
        // The size is fixed here, so elements added to or removed from the source later are not
        // seen.
        this.size = source.size();
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final Object next() {
        if (this.index >= this.size) {
            throw new NoSuchElementException();
        }
        int nextIndex = this.index;
        this.index = nextIndex + 1;
        return this.source.elementAt(nextIndex);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
