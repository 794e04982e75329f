/*
 * Walks a 32-way trie in both directions. The nodes array holds the chain of arrays from the root
 * at nodes[0] down to the leaf that holds the element at index. Moving the index refreshes only
 * the path levels that changed, so most steps touch just the leaf. The atEnd flag marks that index
 * equals size while the path still points at the last element, which lets previous return that
 * element without rebuilding.
 */
package unnamed;

public final class PersistentVectorIterator extends VectorIteratorBase {
    public boolean atEnd;
    public int depth;
    public Object[] nodes;

    public PersistentVectorIterator(Object[] vector, int index, int size, int level) {
        super(index, size);
        this.depth = level;
        this.nodes = new Object[level];
        this.atEnd = index == size;
        this.nodes[0] = vector;
        // At the end position the path is built for index - 1, because no element exists at size.
        shiftRoots(index - (this.atEnd ? 1 : 0), 1);
    }

    public final Object current() {
        // The leaf slot is the low five bits of index. For example, index 70 gives slot 6.
        return ((Object[]) this.nodes[this.depth - 1])[this.index & 0x1f];
    }

    public final void shiftRoots(int index, int startFrom) {
        // Fills nodes from startFrom down to the leaf, lowering the shift by 5 per level. With
        // depth 3 and startFrom 1, level 1 uses shift 10 and level 2 uses shift 5.
        int shift = (this.depth - startFrom) * 5;
        int level = startFrom;
        while (level < this.depth) {
            this.nodes[level] = ((Object[]) this.nodes[level - 1])[TrieUtils.indexSegment(index, shift)];
            level++;
            shift -= 5;
        }
    }

    public final void rebuildPath(int pivotSlot) {
        int levelStep = 0;
        // Counts the consecutive index segments, starting at shift 0, that equal pivotSlot. After
        // a step, these are the levels whose slot wrapped around.
        while (TrieUtils.indexSegment(this.index, levelStep) == pivotSlot) {
            levelStep += 5;
        }
        if (levelStep > 0) {
            // If the segments at shifts 0 and 5 match but the one at 10 does not, levelStep is 10
            // and the rebuild starts at depth - 2, refreshing the last two path levels.
            shiftRoots(this.index, ((this.depth - 1) - (levelStep / 5)) + 1);
        }
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            Object result = current();
            this.index++;
            if (this.index == this.size) {
                this.atEnd = true;
            } else {
                rebuildPath(0);
            }
            return result;
        }
        CursorUtils.throwNoSuchElement();
        return null;
    }

    @Override
    public final Object previous() {
        if (hasPrevious()) {
            this.index--;
            // Leaving the end position needs no rebuild, because the path was kept on the last
            // element when atEnd was set.
            if (this.atEnd) {
                this.atEnd = false;
                return current();
            }
            // After a decrement, low segments equal to 31 mark a borrow across a node boundary, so
            // those levels are rebuilt.
            rebuildPath(31);
            return current();
        }
        CursorUtils.throwNoSuchElement();
        return null;
    }
}
