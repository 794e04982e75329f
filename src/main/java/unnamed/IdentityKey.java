/*
 * Hash key that pairs an object compared by identity (==), not equals, with an int index, so
 * distinct but equal objects stay separate keys.
 */
package unnamed;

public final class IdentityKey {
   public final Object key;
   public final int index;

   public IdentityKey(TrackedValue value, int nullIndex) {
      this.key = value;
      this.index = nullIndex;
   }

   @Override
   public final boolean equals(Object other) {
      if (other instanceof IdentityKey) {
         IdentityKey otherKey = (IdentityKey)other;
         return this.key == otherKey.key && this.index == otherKey.index;
      }

      return false;
   }

   @Override
   public final int hashCode() {
      // For example, an identity hash of 2 and index 3 give 65535 * 2 + 3 = 131073; overflow
      // simply wraps.
      return 65535 * System.identityHashCode(this.key) + this.index;
   }
}
