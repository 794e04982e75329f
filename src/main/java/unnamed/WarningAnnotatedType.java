/*
 * Wraps a PlainType together with EnhancementType annotations, forwarding type operations to the
 * delegate while carrying the annotations along. The three transform methods all route through
 * transformTo, which rebuilds both parts with the same context. withNullability also marks the
 * annotations for the new nullability, refineWith keeps them as they are, and wrap swaps only the
 * delegate. Both nullability and refinement rebuild the result through EnhancementSupport.wrap.
 */
package unnamed;

import java.util.Objects;

public final class WarningAnnotatedType extends DelegatingChainBase implements AnnotationAware {
   public final PlainType delegate;
   public final EnhancementType annotations;

   public WarningAnnotatedType(PlainType delegate, EnhancementType annotations) {
      this.delegate = delegate;
      this.annotations = annotations;
   }

   @Override
   public final EnhancementType getAnnotations() {
      return this.annotations;
   }

   @Override
   public final WarningAnnotatedType transformTo(RefinementContext substitution) {
      // requireNonNull throws NullPointerException if either field is null, instead of failing
      // deeper in the transform.
      return new WarningAnnotatedType(Objects.requireNonNull(this.delegate).transformInput(substitution), Objects.requireNonNull(this.annotations).unwrap().transformFrom(substitution));
   }

   @Override
   public final UnwrappedType getDelegateType() {
      return this.delegate;
   }

   @Override
   public final UnwrappedType transformFrom(RefinementContext from) {
      return this.transformTo(from);
   }

   @Override
   public final PlainType withNullability(boolean nullability) {
      UnwrappedType wrapped = EnhancementSupport.wrap(this.delegate.withNullability(nullability), this.annotations.unwrap().markNullable(nullability));
      // The cast assumes EnhancementSupport.wrap returned a PlainType; any other result throws
      // ClassCastException.
      return (PlainType)wrapped;
   }

   @Override
   public final PlainType refineWith(TypeAttributes type) {
      UnwrappedType wrapped = EnhancementSupport.wrap(this.delegate.refineWith(type), this.annotations);
      return (PlainType)wrapped;
   }

   @Override
   public final PlainType delegate() {
      return this.delegate;
   }

   @Override
   public final PlainType transformInput(RefinementContext transform) {
      return this.transformTo(transform);
   }

   @Override
   public final DelegatingChainBase wrap(PlainType delegate) {
      return new WarningAnnotatedType(delegate, this.annotations);
   }

   @Override
   public final String toString() {
      // Prints the annotations as a prefix marker, then the delegate.
      return "[@EnhancedForWarnings(" + this.annotations + ")] " + this.delegate;
   }
}
