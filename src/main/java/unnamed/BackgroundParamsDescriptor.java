/*
 * Describes BackgroundParams as a record with a single property, "color", at index 0, and uses its
 * own instance as the accessor that reads and writes that field by index.
 */
package unnamed;

import android.graphics.Color;

import expo.modules.kotlin.records.Field;
import expo.modules.ui.BackgroundParams;

public final class BackgroundParamsDescriptor implements PropertyAccessor {
    public static final RecordDescriptor descriptor;

    static {
        BackgroundParamsDescriptor instance = new BackgroundParamsDescriptor();
        Codec2[] roles = {new Codec2(ViewBase.class, false, ReflectionSource.a, 3)};
        PropertyDescriptor[] properties = {new PropertyDescriptor("color", Visibility.PUBLIC, new Codec2[]{new Codec2(Field.class, false, ReflectionSource.a, 3)}, za8.a(Color.class, true, null), 0, instance)};
        descriptor = new RecordDescriptor(BackgroundParams.class, roles, properties, new MetadataEntry[]{new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27)});
    }

    /**
     * Index 0 reads the color. Any other index passes its number as text to sp2.k and returns
     * null; setProperty dispatches the same way.
     */
    @Override
    public final Object getProperty(int priority, Object stack) {
        if (priority == 0) {
            stack.getClass();
            return ((BackgroundParams) stack).getColor();
        }
        sp2.k(String.valueOf(priority));
        return null;
    }

    @Override
    public final void setProperty(Object stack, int priority, Object value) {
        if (priority == 0) {
            ((BackgroundParams) stack).color = (Color) value;
        } else {
            sp2.k(String.valueOf(priority));
        }
    }
}
