/*
 * Kept at runtime so reflection can read value and nullSafe, which defaults to true.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TypeAdapterBinding {

  Class<?> value();

  boolean nullSafe() default true;
}
