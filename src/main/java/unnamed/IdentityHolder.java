/*
 * A modifier node that uses itself as parent data: modifyParentData ignores the density and the
 * incoming data and returns this.
 */
package unnamed;

public final class IdentityHolder extends PainterNode implements ParentDataNode {

    public Alignment delegate;
    public boolean started;

    @Override
    public final Object modifyParentData(Density density, Object obj) {
        return this;
    }
}
