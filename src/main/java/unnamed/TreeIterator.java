package unnamed;

import java.util.Iterator;

/**
 * Iterator over linked entries, running forwards or backwards depending on the direction.
 */
public final class TreeIterator implements Iterator, RemovalObserver {
    public LinkedEntry current;
    public LinkedEntry end;
    public final byte direction;

    /**
     * Creates a new instance of <code>TreeIterator</code>.
     * @param current As <code>LinkedEntry</code>, the starting node.
     * @param end As <code>LinkedEntry</code>, the end node.
     * @param direction As byte value, the direction in use.
     */
    public TreeIterator(LinkedEntry current, LinkedEntry end, byte direction) {
        this.direction = direction;
        this.end = end;
        this.current = current;
    }

    /**
     * Called when a node is removed while iterating.
     * @param node The removed node.
     * @see RemovalObserver#onNodeRemoved(LinkedEntry)
     */
    @Override
    public final void onNodeRemoved(LinkedEntry node) {
        if(end == node) {
            if(node == current) {
                end = null;
                current = null;
            }
        }
        // A removed end moves back one step toward the start, against the iteration direction.
        if(end == node) {
            switch(direction) {
                case 0:
                    end = end.previous;
                    break;
                default:
                    end = end.next;
            }
        }
        // A removed current node advances to its successor, or ends iteration if it was the end.
        if(current == node) {
            current = current != end && end != null ? nextInDirection(current) : null;
        }
    }

    /**
     * Returns the node following the given one in the iteration direction.
     * @param n The current node.
     * @return The following node.
     */
    public final LinkedEntry nextInDirection(LinkedEntry n) {
        LinkedEntry result;
        switch (this.direction) {
            case 0:
                result = n.next;
                break;
            default:
                result = n.previous;
                break;
        }
        return result;
    }

    /**
     * Returns <code>true</code> if the iteration has more elements.
     * @return <code>true</code> if the iteration has more elements.
     * @see Iterator#hasNext()
     */
    @Override
    public final boolean hasNext() {
        return this.current != null;
    }

    /**
     * Returns the next element in the iteration.
     * @return The next element in the iteration.
     * @see Iterator#next()
     */
    @Override
    public final Object next() {
        LinkedEntry next = this.current;
        // Reaching end, or having no end, makes this the last element.
        this.current = this.current != this.end && this.end != null ? this.nextInDirection(this.current) : null;
        return next;
    }
}
