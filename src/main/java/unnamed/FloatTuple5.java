/*
 * Immutable value of five floats with equality and hashing over all five fields; the constructor
 * takes six floats and does not store its fifth argument, putting the sixth into the fifth field.
 */
package unnamed;

public final class FloatTuple5 {
   public final float first;
   public final float second;
   public final float third;
   public final float fourth;
   public final float fifth;

   public FloatTuple5(float first, float second, float third, float fourth, float unusedValue, float fifth) {
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
      this.fifth = fifth;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      if (this != other) {
         label41: {
            if (other != null && other instanceof FloatTuple5) {
               FloatTuple5 tuple = (FloatTuple5)other;
               // Each of the five pairs must match under FloatUtils.floatEquals; null or a
               // non-FloatTuple5 argument gives false.
               if (FloatUtils.floatEquals(this.first, tuple.first) && FloatUtils.floatEquals(this.second, tuple.second) && FloatUtils.floatEquals(this.third, tuple.third) && FloatUtils.floatEquals(this.fourth, tuple.fourth) && FloatUtils.floatEquals(this.fifth, tuple.fifth)) {
                  result = true;
                  break label41;
               }
            }

            result = false;
         }
      } else {
         result = true;
      }

      return result;
   }

   @Override
   public final int hashCode() {
      // Folds the fields in order: first's Float.hashCode times 31 seeds the value, then
      // HashCombiner.combine mixes in second, third and fourth, each call also given 31, and
      // fifth's hash is added last.
      return Float.hashCode(this.fifth) + HashCombiner.combine(this.fourth, HashCombiner.combine(this.third, HashCombiner.combine(this.second, Float.hashCode(this.first) * 31, 31), 31), 31);
   }
}
