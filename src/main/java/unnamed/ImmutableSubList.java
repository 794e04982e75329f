/*
 * Presents a range of another ImmutableListBase as a list without copying, and shares the source's
 * backing array. Indexes are shifted by offset before they reach the source. getOffset and
 * getEndOffset give absolute positions in that shared array. subList hands off to the source, so
 * views taken from a view do not chain.
 */
package unnamed;

public final class ImmutableSubList extends ImmutableListBase {
    public final ImmutableListBase source;
    public final transient int offset;
    public final transient int length;

    /**
     * Offset and length are not checked here, so the caller must keep offset plus length within
     * the source's size.
     */
    public ImmutableSubList(ImmutableListBase sourceList, int offset, int length) {
        super(0);
        this.source = sourceList;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public Object[] getArray() {
        return this.source.getArray();
    }

    /**
     * Adds the source's own offset to this view's range: a source offset of 2, with offset 3 and
     * length 4, gives 9.
     */
    @Override
    public int getEndOffset() {
        return this.source.getOffset() + this.offset + this.length;
    }

    @Override
    public int getOffset() {
        return this.source.getOffset() + this.offset;
    }

    @Override
    public Object get(int index) {
        IndexChecks.checkElementIndex(index, this.length);
        return this.source.get(index + this.offset);
    }

    /**
     * Bounds are checked against this view's length, then shifted. With offset 3, subList(1, 2)
     * becomes source.subList(4, 5), so the result is a view on the source.
     */
    @Override
    public ImmutableListBase subList(int fromIndex, int toIndex) {
        IndexChecks.checkPositionIndexes(fromIndex, toIndex, this.length);
        ImmutableListBase list = this.source;
        int i = this.offset;
        return list.subList(fromIndex + i, toIndex + i);
    }

    @Override
    public int size() {
        return this.length;
    }
}
