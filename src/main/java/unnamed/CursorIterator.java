/*
 * Walks an Android Cursor one row at a time through the Iterator interface, and each next() call
 * returns the same Cursor object, now on the new row. hasNext() moves the cursor itself and caches
 * the outcome in hasNextValue and hasPeeked. The next() call that follows reuses that move instead
 * of skipping a row.
 */
package unnamed;

import android.database.Cursor;

import java.util.Iterator;

public final class CursorIterator implements Iterator, bz5 {
   public boolean hasNextValue;
   public boolean hasPeeked;
   public final Cursor cursor;

   public CursorIterator(Cursor cursor) {
      this.cursor = cursor;
   }

   @Override
   public final boolean hasNext() {
      if (!this.hasPeeked) {
         this.hasNextValue = this.cursor.moveToNext();
         this.hasPeeked = true;
         return this.hasNextValue;
      } else {
         return this.hasNextValue;
      }
   }

   @Override
   public final Object next() {
      // Only advances when hasNext() has not already moved the cursor
      if (!this.hasPeeked && !this.cursor.moveToNext()) {
         mj4.l();
         return null;
      }
      // Clearing the flag makes the following hasNext() move the cursor again instead of reusing
      // the cached answer.
      this.hasPeeked = false;
      return this.cursor;
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
