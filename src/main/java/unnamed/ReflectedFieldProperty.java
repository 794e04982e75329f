/*
 * Marks a property backed by a reflected Java field and a nullability flag.
 */
package unnamed;

import java.lang.reflect.Field;

public final class ReflectedFieldProperty extends FieldPropertyBase implements PropertyMarker {
    public ReflectedFieldProperty(Field field, boolean nullable) { super(field, nullable); }
}
