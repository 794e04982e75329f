/*
 * Immutable pair of int width and height values, with no behaviour.
 */
package unnamed;

public final class IntPair {
   public final int width;
   public final int height;

   public IntPair(int width, int height) {
      this.width = width;
      this.height = height;
   }
}
