/*
 * Presents a type projection as a type constructor that has no declared classifier, no type
 * parameters and cannot be denoted. Its one supertype depends on the projection's variance. Its
 * built-ins come from the projected type's own constructor, so every method reads the same stored
 * projection.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public final class CapturedTypeConstructor implements TypeConstructorLike {
   public NewTypeConstructor _newCall;
   public final TypeProjectionRef typeProjection;

   public CapturedTypeConstructor(TypeProjectionRef typeProjection) {
      super();
      // Throws NullPointerException right away on a null projection, before the field is set.
      typeProjection.getClass();
      this.typeProjection = typeProjection;
      typeProjection.variance();
   }

   @Override
   public final ClassifierRef declaredDescriptor() {
      return null;
   }

   @Override
   public final Collection supertypes() {
      TypeProjectionRef projection = this.typeProjection;
      KotlinTypeRef type;
      // An out projection such as out String gives String as the single supertype; any other
      // variance falls back to the nullable Any type of the built-ins.
      if (projection.variance() == VarianceKind.OUT_VARIANCE) {
         type = projection.type();
      } else {
         type = this.builtIns().nullableAnyType();
      }

      type.getClass();
      return (Collection)ListUtil.singleton(type);
   }

   @Override
   public final boolean isDenotable() {
      return false;
   }

   @Override
   public final TypeProjectionRef projection() {
      return this.typeProjection;
   }

   @Override
   public final BuiltInTypes builtIns() {
      BuiltInTypes builtIns = this.typeProjection.type().constructor().builtIns();
      builtIns.getClass();
      return builtIns;
   }

   @Override
   public final List getParameters() {
      return EmptyItems.INSTANCE;
   }

   @Override
   public final String toString() {
      return "CapturedTypeConstructor(" + this.typeProjection + ')';
   }
}
