/*
 * Immutable path command holding an arc's two ellipse radii, the angle theta, two arc-choice flags
 * and the offsets dx and dy. Equality and hashing cover all seven fields, so commands with the
 * same values act as the same key in hashed collections.
 */
package unnamed;

public final class RelativeArcTo extends PathCommand {
   public final float horizontalEllipseRadius;
   public final float verticalEllipseRadius;
   public final float theta;
   public final boolean isMoreThanHalf;
   public final boolean isPositiveArc;
   public final float dx;
   public final float dy;

   public RelativeArcTo(float horizontalEllipseRadius, float verticalEllipseRadius, float theta, boolean isMoreThanHalf, boolean isPositiveArc, float dx, float dy) {
      super(3);
      this.horizontalEllipseRadius = horizontalEllipseRadius;
      this.verticalEllipseRadius = verticalEllipseRadius;
      this.theta = theta;
      this.isMoreThanHalf = isMoreThanHalf;
      this.isPositiveArc = isPositiveArc;
      this.dx = dx;
      this.dy = dy;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof RelativeArcTo)) {
         return false;
      } else {
         RelativeArcTo arc = (RelativeArcTo)other;
         // Float.compare, unlike ==, treats NaN as equal to NaN and tells 0.0f from -0.0f. This
         // matches Float.hashCode, so equal objects hash alike.
         if (java.lang.Float.compare(this.horizontalEllipseRadius, arc.horizontalEllipseRadius) != 0) {
            return false;
         } else if (java.lang.Float.compare(this.verticalEllipseRadius, arc.verticalEllipseRadius) != 0) {
            return false;
         } else if (java.lang.Float.compare(this.theta, arc.theta) != 0) {
            return false;
         } else if (this.isMoreThanHalf != arc.isMoreThanHalf) {
            return false;
         } else if (this.isPositiveArc != arc.isPositiveArc) {
            return false;
         } else if (java.lang.Float.compare(this.dx, arc.dx) != 0) {
            return false;
         } else {
            return java.lang.Float.compare(this.dy, arc.dy) == 0;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Folds the seven field hashes in declaration order with the usual multiply-by-31 step,
      // letting int overflow wrap. Boolean.hashCode adds 1231 for true and 1237 for false.
      return (
               (
                        (
                                 (((java.lang.Float.hashCode(this.horizontalEllipseRadius) * 31 + java.lang.Float.hashCode(this.verticalEllipseRadius)) * 31 + java.lang.Float.hashCode(this.theta)) * 31
                                          + java.lang.Boolean.hashCode(this.isMoreThanHalf)
                                       )
                                       * 31
                                    + java.lang.Boolean.hashCode(this.isPositiveArc)
                              )
                              * 31
                           + java.lang.Float.hashCode(this.dx)
                     )
                     * 31
                  + java.lang.Float.hashCode(this.dy)
         );
   }

   @Override
   public final String toString() {
      return "RelativeArcTo(horizontalEllipseRadius="
         + this.horizontalEllipseRadius
         + ", verticalEllipseRadius="
         + this.verticalEllipseRadius
         + ", theta="
         + this.theta
         + ", isMoreThanHalf="
         + this.isMoreThanHalf
         + ", isPositiveArc="
         + this.isPositiveArc
         + ""
         + this.dx
         + ""
         + this.dy
         + ")";
   }
}
