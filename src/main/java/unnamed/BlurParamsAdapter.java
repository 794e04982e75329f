/*
 * Gives index-based read and write access to the `radius` property of `BlurParams`. It also builds
 * one static `RecordDescriptor`, `SCHEMA`, from the `BlurParams` type, an owner codec, a single
 * `radius` property descriptor and five metadata entries. The property descriptor gives `radius`
 * index 0, which is the only index that `get` and `set` handle.
 */
package unnamed;

import expo.modules.kotlin.records.Field;
import expo.modules.ui.BlurParams;

public final class BlurParamsAdapter implements PropertyAccessor {
    public static final RecordDescriptor SCHEMA;

    @Override
    public final Object get(int index, Object instance) {
        switch (index) {
            case 0:
                // Dereferencing `instance` throws `NullPointerException` for a null target before
                // the cast and read.
                instance.getClass();
                return ((BlurParams) instance).getRadius();
            default:
                // Every index except 0 is reported as invalid; if the report returns, the caller
                // gets null.
                Assertions3.reportInvalidIndex(String.valueOf(index));
                return null;
        }
    }

    @Override
    public final void set(Object instance, int index, Object value) {
        switch (index) {
            case 0:
                BlurParams params = (BlurParams) instance;
                // Rejects a null `value` with `NullPointerException`, so `radius` is only ever
                // assigned a real `Integer`.
                value.getClass();
                params.radius = (Integer) value;
                return;
            default:
                Assertions3.reportInvalidIndex(String.valueOf(index));
        }
    }

    static {
        Codec2[] ownerCodecs = new Codec2[]{new Codec2(ViewBase.class, false, ReflectionSource.DEFAULT, 3)};
        Codec2[] radiusCodecs = new Codec2[]{new Codec2(Field.class, false, ReflectionSource.DEFAULT, 3)};

        PropertyDescriptor[] properties = new PropertyDescriptor[]{new PropertyDescriptor("radius", Visibility.PUBLIC, radiusCodecs, PropertyTypes.DEFAULT, 0, new BlurParamsAdapter())};

        MetadataEntry[] metadata = new MetadataEntry[]{new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27)};
        SCHEMA = new RecordDescriptor(BlurParams.class, ownerCodecs, properties, metadata);
    }
}
