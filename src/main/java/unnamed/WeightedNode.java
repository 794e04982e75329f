/*
 * Node with a mutable float weight: copy takes a fresh id from IdGenerator and keeps the weight,
 * and copyFrom overwrites the weight from another node, which must be a non-null WeightedNode or
 * the call throws.
 */
package unnamed;

public final class WeightedNode extends Node {
    public float weight;

    public WeightedNode(long id, float weight) {
        super(id);
        this.weight = weight;
    }

    @Override
    public Node copy() {
        return copyWithId(IdGenerator.get().next());
    }

    @Override
    public Node copyWithId(long newId) {
        return new WeightedNode(newId, this.weight);
    }

    @Override
    public void copyFrom(Node other) {
        other.getClass();
        this.weight = ((WeightedNode) other).weight;
    }
}
