/*
 * Describes WatchEventPayload as a record of six public properties and gives indexed read and
 * write access to them. The static initializer builds the RecordDescriptor once at class load,
 * giving each property a name, type info, an index from 0 to 5 and this class's single accessor
 * instance; getFieldValue and setFieldValue then map the same indexes to the payload's members.
 * The indexes in the descriptor and in both methods must stay aligned, since a property is reached
 * only by its number.
 */
package unnamed;

import expo.modules.filesystem.WatchEventPayload;
import expo.modules.filesystem.WatchEventType;
import expo.modules.kotlin.records.Field;

public final class WatchEventPayloadDescriptor implements PropertyAccessor {
    public static final RecordDescriptor descriptor;

    @Override
    public Object getFieldValue(int index, Object obj) {
        // An index outside 0 to 5 is passed to Assertions.fail as a string, and the method returns
        // null if that call returns.
        switch (index) {
            case 0:
                return ((WatchEventPayload) obj).getType();
            case 1:
                return ((WatchEventPayload) obj).getPath();
            case 2:
                return ((WatchEventPayload) obj).isDirectory();
            case 3:
                return ((WatchEventPayload) obj).getNativeEventFlags();
            case 4:
                return ((WatchEventPayload) obj).getNewPath();
            case 5:
                return ((WatchEventPayload) obj).getNewPathIsDirectory();
            default:
                Assertions.fail(String.valueOf(index));
                return null;
        }
    }

    @Override
    public void setFieldValue(Object obj, int index, Object value) {
        // The nested checks act as a switch on index with the same 0 to 5 mapping as
        // getFieldValue; a value of the wrong type fails its cast with ClassCastException.
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    if (index != 3) {
                        // Indexes 4 and 5 store value without a null check, matching their
                        // nullable type info, while 0 to 3 call value.getClass() first and reject
                        // null with NullPointerException.
                        if (index != 4) {
                            if (index == 5) {
                                ((WatchEventPayload) obj).newPathIsDirectory = (Boolean) value;
                                return;
                            }
                            Assertions.fail(String.valueOf(index));
                            return;
                        }
                        ((WatchEventPayload) obj).newPath = (String) value;
                        return;
                    }
                    WatchEventPayload watchEventPayload = (WatchEventPayload) obj;
                    value.getClass();
                    watchEventPayload.nativeEventFlags = (Integer) value;
                    return;
                }
                WatchEventPayload watchEventPayload2 = (WatchEventPayload) obj;
                value.getClass();
                watchEventPayload2.isDirectory = (Boolean) value;
                return;
            }
            WatchEventPayload watchEventPayload3 = (WatchEventPayload) obj;
            value.getClass();
            watchEventPayload3.path = (String) value;
            return;
        }
        WatchEventPayload watchEventPayload4 = (WatchEventPayload) obj;
        value.getClass();
        watchEventPayload4.type = (WatchEventType) value;
    }

    static {
        // One accessor instance is shared by all six property descriptors.
        WatchEventPayloadDescriptor propertyAccessor = new WatchEventPayloadDescriptor();
        Codec2[] concreteClass = new Codec2[1];
        // The record itself carries one Codec2 for RecordMarker, while every property gets its own
        // one-element Codec2 array for Field, built with the same arguments.
        concreteClass[0] = new Codec2(RecordMarker.class, false, ReflectionSource.INSTANCE, 3);
        Codec2[] concreteClass2 = new Codec2[1];
        concreteClass2[0] = new Codec2(Field.class, false, ReflectionSource.INSTANCE, 3);
        // Index 0 is the non-nullable WatchEventType; path, isDirectory and nativeEventFlags
        // follow as indexes 1 to 3 with non-null string, boolean and int type info.
        PropertyDescriptor typeInfo = new PropertyDescriptor("type", Visibility.PUBLIC, concreteClass2, TypeInfos.of(WatchEventType.class, false, null), 0, propertyAccessor);
        Codec2[] concreteClass3 = new Codec2[1];
        concreteClass3[0] = new Codec2(Field.class, false, ReflectionSource.INSTANCE, 3);
        PropertyDescriptor string = new PropertyDescriptor("path", Visibility.PUBLIC, concreteClass3, TypeInfos.STRING, 1, propertyAccessor);
        Codec2[] concreteClass4 = new Codec2[1];
        concreteClass4[0] = new Codec2(Field.class, false, ReflectionSource.INSTANCE, 3);
        PropertyDescriptor isDirectoryProperty = new PropertyDescriptor("isDirectory", Visibility.PUBLIC, concreteClass4, TypeInfos.BOOLEAN, 2, propertyAccessor);
        Codec2[] concreteClass5 = new Codec2[1];
        concreteClass5[0] = new Codec2(Field.class, false, ReflectionSource.INSTANCE, 3);
        PropertyDescriptor integer = new PropertyDescriptor("nativeEventFlags", Visibility.PUBLIC, concreteClass5, TypeInfos.INT, 3, propertyAccessor);
        Codec2[] concreteClass6 = new Codec2[1];
        concreteClass6[0] = new Codec2(Field.class, false, ReflectionSource.INSTANCE, 3);
        // newPath and newPathIsDirectory, indexes 4 and 5, are the only properties with nullable
        // type info.
        PropertyDescriptor string2 = new PropertyDescriptor("newPath", Visibility.PUBLIC, concreteClass6, TypeInfos.NULLABLE_STRING, 4, propertyAccessor);
        Codec2[] concreteClass7 = new Codec2[1];
        concreteClass7[0] = new Codec2(Field.class, false, ReflectionSource.INSTANCE, 3);
        // The property array order matches indexes 0 to 5; the metadata array holds ten identical
        // MetadataEntry(27) values.
        descriptor = new RecordDescriptor(WatchEventPayload.class, concreteClass, new PropertyDescriptor[]{typeInfo, string, isDirectoryProperty, integer, string2, new PropertyDescriptor("newPathIsDirectory", Visibility.PUBLIC, concreteClass7, TypeInfos.NULLABLE_BOOLEAN, 5, propertyAccessor)}, new MetadataEntry[]{new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27)});
    }
}
