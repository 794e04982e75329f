/*
 * Base for sources built without arguments: it passes null for three values and 0 to BaseSource,
 * and every default constant is zero.
 */
package unnamed;

public abstract class AbstractDefaultSource extends BaseSource {
   public static final int DEFAULT_LIMIT = 0;
   public static final int DEFAULT_TIMEOUT = 0;
   public static final int DEFAULT_MODE = 0;
   public static final int DEFAULT_FLAGS;

   static {
      DEFAULT_FLAGS = 0;
   }

   protected AbstractDefaultSource() {
      super(null, null, null, 0);
   }
}
