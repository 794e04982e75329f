/*
 * Describes AssistChipColors as a record with four Color properties and acts as their accessor.
 * The static initializer builds one PropertyDescriptor per property and gives each an index from 0
 * to 3, with this class's single instance as its accessor. getField and setField then pick the
 * matching property by that index. Each index given to a PropertyDescriptor must match its branch
 * in both methods, or reads and writes go to the wrong property.
 */
package unnamed;

import android.graphics.Color;

import expo.modules.kotlin.records.Field;
import expo.modules.ui.AssistChipColors;

public final class AssistChipColorsDescriptor implements PropertyAccessor {
    public static final RecordDescriptor DESCRIPTOR;

    static {
        AssistChipColorsDescriptor assistChipColorsDescriptor = new AssistChipColorsDescriptor();
        Class<ViewBase> viewBaseClass = ViewBase.class;
        // The record-level codec array is built from ViewBase, while each property gets its own
        // fresh array built from Field. Only this one goes to RecordDescriptor as its second
        // argument.
        Codec2[] decodingObjectKType = {new Codec2(viewBaseClass, false, ReflectionSource.INSTANCE, 3)};
        Class<Field> fieldClass = Field.class;
        Codec2[] decodingObjectKType2 = {new Codec2(fieldClass, false, ReflectionSource.INSTANCE, 3)};
        TypeInfo typeInfoA = TypeInfoFactory.create(Color.class, true, null);
        Visibility visibility = Visibility.PUBLIC;
        // Index 0 ties containerColor to the first branch of getField and setField, and the next
        // three descriptors take 1, 2 and 3 in the same way.
        PropertyDescriptor propertyDescriptor = new PropertyDescriptor("containerColor", visibility, decodingObjectKType2, typeInfoA, 0, assistChipColorsDescriptor);
        Codec2[] decodingObjectKType3 = {new Codec2(fieldClass, false, ReflectionSource.INSTANCE, 3)};
        TypeInfo kType = TypeInfoFactory.create(Color.class, true, null);
        PropertyDescriptor propertyDescriptor2 = new PropertyDescriptor("labelColor", visibility, decodingObjectKType3, kType, 1, assistChipColorsDescriptor);
        Codec2[] codec2Arr2 = {new Codec2(fieldClass, false, ReflectionSource.INSTANCE, 3)};
        TypeInfo typeInfoA2 = TypeInfoFactory.create(Color.class, true, null);
        PropertyDescriptor propertyDescriptor3 = new PropertyDescriptor("leadingIconContentColor", visibility, codec2Arr2, typeInfoA2, 2, assistChipColorsDescriptor);
        Codec2[] codec2Arr3 = {new Codec2(fieldClass, false, ReflectionSource.INSTANCE, 3)};
        TypeInfo kType2 = TypeInfoFactory.create(Color.class, true, null);
        PropertyDescriptor propertyDescriptor4 = new PropertyDescriptor("trailingIconContentColor", visibility, codec2Arr3, kType2, 3, assistChipColorsDescriptor);
        DESCRIPTOR = new RecordDescriptor(
                AssistChipColors.class,
                decodingObjectKType,
                new PropertyDescriptor[]{propertyDescriptor, propertyDescriptor2, propertyDescriptor3, propertyDescriptor4},
                MetadataDefaults.ENTRIES);
    }

    /**
     * Maps the index straight to a getter; for example, index 2 returns leadingIconContentColor.
     * Any index outside 0 to 3 is passed as text to Failures.unexpected, and null is returned if
     * that call comes back.
     */
    @Override
    public Object getField(int index, Object record) {
        if (index == 0) {
            return ((AssistChipColors) record).getContainerColor();
        }
        if (index == 1) {
            return ((AssistChipColors) record).getLabelColor();
        }
        if (index == 2) {
            return ((AssistChipColors) record).getLeadingIconContentColor();
        }
        if (index != 3) {
            Failures.unexpected(String.valueOf(index));
            return null;
        }
        return ((AssistChipColors) record).getTrailingIconContentColor();
    }

    /**
     * Casts the value to Color before assigning it, so a value of another type throws
     * ClassCastException and leaves the record unchanged. An index outside 0 to 3 is reported
     * through Failures.unexpected and sets nothing.
     */
    @Override
    public void setField(Object record, int index, Object value) {
        if (index == 0) {
            ((AssistChipColors) record).containerColor = (Color) value;
        } else if (index == 1) {
            ((AssistChipColors) record).labelColor = (Color) value;
        } else if (index == 2) {
            ((AssistChipColors) record).leadingIconContentColor = (Color) value;
        } else if (index != 3) {
            Failures.unexpected(String.valueOf(index));
        } else {
            ((AssistChipColors) record).trailingIconContentColor = (Color) value;
        }
    }
}
