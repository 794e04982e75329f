/*
 * Holds the identity of a stack-trace frame, made of a group key and an optional group offset. The
 * source info passed to the constructor is not kept. Equality, hashing and the text form all treat
 * the source info as null, so two frames are equal when their key and offset are equal.
 */
package unnamed;

public final class ComposeStackTraceFrame {
   public final int groupKey;
   public final Integer groupOffset;

   public ComposeStackTraceFrame(int groupKey, SourceInfo sourceInfo, Integer groupOffset) {
      super();
      this.groupKey = groupKey;
      this.groupOffset = groupOffset;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ComposeStackTraceFrame)) {
         return false;
      } else {
         ComposeStackTraceFrame frame = (ComposeStackTraceFrame) other;
         if (this.groupKey != frame.groupKey) {
            return false;
         } else {
            // The source info is never stored, so it always compares as null.
            if (!ObjectsUtil.areEqual(null, null)) {
               return false;
            } else if (!ObjectsUtil.areEqual(this.groupOffset, frame.groupOffset)) {
               return false;
            } else {
               return true;
            }
         }
      }
   }

   @Override
   public final int hashCode() {
      int result = Integer.hashCode(this.groupKey);
      // The "+ 0" stands in for the source info's hash. Trace: with key 5 and offset 2, the hash
      // is (5*31+0)*31+2 = 4807.
      result = (result * 31 + 0) * 31;
      Integer offset = this.groupOffset;
      int offsetHash;
      // A null offset hashes as 0, the same as offset 0. Those two frames share a hash, yet equals
      // still tells them apart.
      if (offset != null) {
         offsetHash = offset.hashCode();
      } else {
         offsetHash = 0;
      }

      return result + offsetHash;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("ComposeStackTraceFrame(groupKey=");
      builder.append(this.groupKey);
      builder.append(", sourceInfo=");
      // StringBuilder writes a null String as the text "null". The output therefore always shows
      // sourceInfo=null.
      builder.append((String) null);
      builder.append(", groupOffset=");
      builder.append(this.groupOffset);
      builder.append(")");
      return builder.toString();
   }
}
