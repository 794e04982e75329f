/*
 * Describes the four public position fields of ContentPosition (top, bottom, right, left) as a
 * record descriptor and gives index-based read and write access to them. The static block builds
 * one shared DESCRIPTOR whose property entries all point back at a single accessor instance. A
 * caller reads or writes a field by passing an entry's index, 0 to 3, to get or set. The index
 * order in the descriptor must match the branch order in both methods; reordering one without the
 * other would read or write the wrong field.
 */
package unnamed;

import expo.modules.image.records.ContentPosition;
import expo.modules.kotlin.records.Field;

public final class ContentPositionFields implements PropertyAccessor {

    /**
     * Built once when the class loads; holds the target type, its parameter info, one property
     * entry per field and one metadata entry per field, all in the same order.
     */
    public static final RecordDescriptor DESCRIPTOR;

    static {
        // One accessor serves all four property entries, and the entry's index tells it which
        // field to touch.
        ContentPositionFields accessor = new ContentPositionFields();
        // Each property entry is typed as a nullable Object and carries its position index, which
        // get and set use to pick the field.
        DESCRIPTOR = new RecordDescriptor(
                ContentPosition.class,
                new ParameterInfo[]{
                        new ParameterInfo(
                                ViewBase.class,
                                false,
                                ReflectionSource.instance,
                                3
                        )
                },
                new PropertyDescriptor[]{
                        /* record fields */
                        new PropertyDescriptor(
                                "top", Visibility.PUBLIC,
                                new ParameterInfo[]{
                                        new ParameterInfo(Field.class, false, ReflectionSource.instance, 3)
                                },
                                TypeFactory.create(Object.class, true, null),
                                0,
                                accessor
                        ),
                        new PropertyDescriptor(
                                "bottom", Visibility.PUBLIC,
                                new ParameterInfo[]{
                                        new ParameterInfo(Field.class, false, ReflectionSource.instance, 3)
                                },
                                TypeFactory.create(Object.class, true, null),
                                1,
                                accessor
                        ),
                        new PropertyDescriptor(
                                "right", Visibility.PUBLIC,
                                new ParameterInfo[]{
                                        new ParameterInfo(Field.class, false, ReflectionSource.instance, 3)
                                },
                                TypeFactory.create(Object.class, true, null),
                                2,
                                accessor
                        ),
                        new PropertyDescriptor(
                                "left", Visibility.PUBLIC,
                                new ParameterInfo[]{
                                        new ParameterInfo(Field.class, false, ReflectionSource.instance, 3)
                                },
                                TypeFactory.create(Object.class, true, null),
                                3,
                                accessor
                        )
                },
                new MetadataEntry[]{
                        new MetadataEntry(27),
                        new MetadataEntry(27),
                        new MetadataEntry(27),
                        new MetadataEntry(27)
                }
        );
    }

    @Override
    public Object get(int propertyIndex, Object targetObject) {
        // Indices map as 0 top, 1 bottom, 2 right, 3 left, matching the descriptor order; for
        // example index 2 fails the first two checks and returns getRight().
        if (propertyIndex != 0) {
            if (propertyIndex != 1) {
                if (propertyIndex != 2) {
                    if (propertyIndex == 3) {
                        // getClass() throws NullPointerException on a null target before the cast
                        // is reached.
                        targetObject.getClass();
                        return ((ContentPosition) targetObject).getLeft();
                    }
                    // An index outside 0 to 3 is passed to the failure helper as text, and null
                    // comes back only if that helper returns.
                    Assertions3.fail(String.valueOf(propertyIndex));
                    return null;
                }
                targetObject.getClass();
                return ((ContentPosition) targetObject).getRight();
            }
            targetObject.getClass();
            return ((ContentPosition) targetObject).getBottom();
        }
        targetObject.getClass();
        return ((ContentPosition) targetObject).getTop();
    }

    @Override
    public void set(Object targetObject, int propertyIndex, Object value) {
        // Uses the same index mapping as get, but stores the value straight into the public field
        // instead of going through an accessor method.
        if (propertyIndex != 0) {
            if (propertyIndex != 1) {
                if (propertyIndex != 2) {
                    if (propertyIndex == 3) {
                        ((ContentPosition) targetObject).left = value;
                        return;
                    }
                    // An unknown index is reported the same way as in get, and nothing is stored.
                    Assertions3.fail(String.valueOf(propertyIndex));
                    return;
                }
                ((ContentPosition) targetObject).right = value;
                return;
            }
            ((ContentPosition) targetObject).bottom = value;
            return;
        }
        ((ContentPosition) targetObject).top = value;
    }
}
