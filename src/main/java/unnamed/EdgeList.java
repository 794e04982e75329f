/*
 * Holds a list of edges. transform builds a new EdgeList by applying the transformation to each
 * edge in order.
 */
package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * A list of edges.
 */
public final class EdgeList extends BaseEdgeList {
   @Override
   public final BaseEdgeList transform(final Transformation transform) {
      final ListBuilder transformedEdges = CollectionUtils.createListBuilder();
      final List edges = this.edges;
      final int size = ((Collection) edges).size();
      for (int i = 0; i < size; i++) {
         transformedEdges.add(((Edge) edges.get(i)).transform(transform));
      }

      final ListBuilder built = CollectionUtils.build(transformedEdges);
      // requireNonNull throws if the builder yields null, so the new EdgeList always gets a list.
      return new EdgeList(Objects.requireNonNull(built));
   }

   @Override
   public final String toString() {
      return "Edge";
   }

   public EdgeList(final List edges) {
      super(edges);
   }

}
