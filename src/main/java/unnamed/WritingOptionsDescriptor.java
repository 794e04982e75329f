/*
 * Describes WritingOptions as a record with two properties, encoding at index 0 and append at
 * index 1, and acts as their accessor. The static initializer builds their descriptors, with this
 * class's single instance as accessor. getField and setField choose the property by the same
 * indexes. Unlike the chip-colors descriptor, it builds its own six metadata entries instead of
 * using MetadataDefaults.ENTRIES. Any index other than 0 or 1 is reported through
 * Failures.unexpected.
 */
package unnamed;

import expo.modules.filesystem.legacy.EncodingType;
import expo.modules.filesystem.legacy.WritingOptions;
import expo.modules.kotlin.records.Field;

public final class WritingOptionsDescriptor implements PropertyAccessor {
    public static final RecordDescriptor DESCRIPTOR;

    static {
        WritingOptionsDescriptor writingOptionsDescriptor = new WritingOptionsDescriptor();
        PropertyDescriptor[] propertyDescriptorArr = new PropertyDescriptor[2];
        ReflectionSource source;
        // source is assigned inside this expression and reused for the Field codecs that follow.
        Codec2[] decodingObjectKType = {new Codec2(ViewBase.class, false, source = ReflectionSource.INSTANCE, 3)};
        Class<Field> fieldClass = Field.class;
        Codec2[] decodingObjectKType2 = {new Codec2(fieldClass, false, source, 3)};
        TypeInfo encodingType = TypeInfoFactory.create(EncodingType.class, false, null);
        Visibility visibility = Visibility.PUBLIC;
        // encoding is typed from EncodingType through the factory, and its index 0 must match the
        // first branch of both accessor methods.
        propertyDescriptorArr[0] = new PropertyDescriptor("encoding", visibility, decodingObjectKType2, encodingType, 0, writingOptionsDescriptor);
        Codec2[] decodingObjectKType3 = {new Codec2(fieldClass, false, source, 3)};
        // append takes the shared BOOLEAN_TYPE instead of a factory-built type. Its index 1 must
        // match the second branch.
        TypeInfo appendType = TypeInfoFactory.BOOLEAN_TYPE;
        propertyDescriptorArr[1] = new PropertyDescriptor("append", visibility, decodingObjectKType3, appendType, 1, writingOptionsDescriptor);
        DESCRIPTOR = new RecordDescriptor(
                WritingOptions.class,
                decodingObjectKType,
                propertyDescriptorArr,
                new MetadataEntry[]{
                        new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27),
                        new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27)
                });
    }

    /**
     * Index 0 returns the encoding, and index 1 returns append. Any other index goes to
     * Failures.unexpected, and null is returned if that call comes back.
     */
    @Override
    public Object getField(int index, Object record) {
        if (index == 0) {
            return ((WritingOptions) record).getEncoding();
        }
        if (index != 1) {
            Failures.unexpected(String.valueOf(index));
            return null;
        }
        return ((WritingOptions) record).getAppend();
    }

    /**
     * Index 1 sets append and returns, other nonzero indexes are reported and return, and only
     * index 0 falls through to set encoding. A value of the wrong type throws ClassCastException
     * before assignment.
     */
    @Override
    public void setField(Object record, int index, Object value) {
        if (index != 0) {
            if (index != 1) {
                Failures.unexpected(String.valueOf(index));
                return;
            } else {
                ((WritingOptions) record).append = (Boolean) value;
                return;
            }
        }
        ((WritingOptions) record).encoding = (EncodingType) value;
    }
}
