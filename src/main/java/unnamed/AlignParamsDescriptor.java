/*
 * Describes the AlignParams record so its fields can be read and written by index rather than by
 * name. The static descriptor registers one property, "alignment", of type AlignmentType at index
 * 0, and pairs it with an instance of this class, whose readProperty and writeProperty switch on
 * that index.
 */
package unnamed;

import expo.modules.kotlin.records.Field;
import expo.modules.ui.AlignParams;
import expo.modules.ui.convertibles.AlignmentType;

public final class AlignParamsDescriptor implements PropertyAccessor {
    /**
     * The index 0 given here must match the branch in both accessor methods, so any new property
     * needs its own index and a branch in each.
     */
    public static final RecordDescriptor descriptor = new RecordDescriptor(AlignParams.class, new Codec2[]{new Codec2(ViewBase.class, false, ReflectionSource.INSTANCE, 3)}, new PropertyDescriptor[]{new PropertyDescriptor("alignment", Visibility.PUBLIC, new Codec2[]{new Codec2(Field.class, false, ReflectionSource.INSTANCE, 3)}, TypeFactory.typeOf(AlignmentType.class, true, null), 0, new AlignParamsDescriptor())}, new MetadataEntry[]{new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27)});

    @Override
    public final Object readProperty(int i, Object obj) {
        if (i == 0) {
            return ((AlignParams) obj).getAlignment();
        }
        // Any index other than 0 is passed as text to Assertions3.fail.
        Assertions3.fail(String.valueOf(i));
        return null;
    }

    @Override
    public final void writeProperty(Object obj, int i, Object obj2) {
        // A value that is not an AlignmentType fails the cast with ClassCastException.
        if (i == 0) {
            ((AlignParams) obj).alignment = (AlignmentType) obj2;
            return;
        }
        Assertions3.fail(String.valueOf(i));
    }
}
