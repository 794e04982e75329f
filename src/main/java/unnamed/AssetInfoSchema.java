/*
 * Describes the ten properties of an AssetInfo record at run time and reads or writes each of them
 * by position. The static initializer builds one PropertyDescriptor per property, each with a
 * Field annotation, a type and an index from 0 to 9. Every descriptor points back to one shared
 * AssetInfoSchema instance as its accessor. get and set then switch on that same index, so the
 * numbers given to the descriptors and the case labels must stay in step. An index outside 0 to 9
 * goes to Failures.fail.
 */
package unnamed;

import android.net.Uri;

import expo.modules.kotlin.records.Field;
import expo.modules.medialibrary.next.objects.wrappers.MediaType;
import expo.modules.medialibrary.next.records.AssetInfo;

public final class AssetInfoSchema implements PropertyAccessor {
    /**
     * Built once when the class loads; holds the record class, the class-level annotation list and
     * the property descriptors in index order.
     */
    public static final RecordDescriptor SCHEMA;

    static {
        // One shared instance is the accessor for every descriptor, so reads and writes through
        // any descriptor end up in this class's get and set.
        AssetInfoSchema assetInfoSchema = new AssetInfoSchema();
        PropertyDescriptor[] propertyDescriptorArr = new PropertyDescriptor[10];
        ReflectionSource reflectionSource = ReflectionSource.DEFAULT;
        AnnotationInfo[] classAnnotations = {new AnnotationInfo(ViewBase.class, false, reflectionSource, 3)};
        AnnotationInfo[] idAnnotations = {new AnnotationInfo(Field.class, false, reflectionSource, 3)};
        TypeInfo uriType = TypeFactory.typeOf(Uri.class, false, null);
        Visibility visibility = Visibility.PUBLIC;
        // The fifth argument is the position that get and set switch on: id is 0, and each later
        // property takes the next number in array order.
        propertyDescriptorArr[0] = new PropertyDescriptor("id", visibility, idAnnotations, uriType, 0, assetInfoSchema);
        AnnotationInfo[] creationTimeAnnotations = {new AnnotationInfo(Field.class, false, reflectionSource, 3)};
        // creationTime, duration and modificationTime share this long type, and height and width
        // share the int type below.
        TypeInfo longType = TypeFactory.LONG;
        propertyDescriptorArr[1] = new PropertyDescriptor("creationTime", visibility, creationTimeAnnotations, longType, 1, assetInfoSchema);
        AnnotationInfo[] durationAnnotations = {new AnnotationInfo(Field.class, false, reflectionSource, 3)};
        propertyDescriptorArr[2] = new PropertyDescriptor("duration", visibility, durationAnnotations, longType, 2, assetInfoSchema);
        AnnotationInfo[] filenameAnnotations = {new AnnotationInfo(Field.class, false, reflectionSource, 3)};
        TypeInfo stringType = TypeFactory.STRING;
        propertyDescriptorArr[3] = new PropertyDescriptor("filename", visibility, filenameAnnotations, stringType, 3, assetInfoSchema);
        AnnotationInfo[] heightAnnotations = {new AnnotationInfo(Field.class, false, reflectionSource, 3)};
        TypeInfo intType = TypeFactory.INT;
        propertyDescriptorArr[4] = new PropertyDescriptor("height", visibility, heightAnnotations, intType, 4, assetInfoSchema);
        AnnotationInfo[] widthAnnotations = {new AnnotationInfo(Field.class, false, reflectionSource, 3)};
        propertyDescriptorArr[5] = new PropertyDescriptor("width", visibility, widthAnnotations, intType, 5, assetInfoSchema);
        AnnotationInfo[] mediaTypeAnnotations = {new AnnotationInfo(Field.class, false, reflectionSource, 3)};
        propertyDescriptorArr[6] = new PropertyDescriptor("mediaType", visibility, mediaTypeAnnotations, TypeFactory.typeOf(MediaType.class, false, null), 6, assetInfoSchema);
        AnnotationInfo[] modificationTimeAnnotations = {new AnnotationInfo(Field.class, false, reflectionSource, 3)};
        propertyDescriptorArr[7] = new PropertyDescriptor("modificationTime", visibility, modificationTimeAnnotations, longType, 7, assetInfoSchema);
        AnnotationInfo[] uriAnnotations = {new AnnotationInfo(Field.class, false, reflectionSource, 3)};
        // uri builds its own Uri type object instead of reusing uriType from id, though both use
        // the same arguments.
        propertyDescriptorArr[8] = new PropertyDescriptor("uri", visibility, uriAnnotations, TypeFactory.typeOf(Uri.class, false, null), 8, assetInfoSchema);
        AnnotationInfo[] isFavoriteAnnotations = {new AnnotationInfo(Field.class, false, reflectionSource, 3)};
        propertyDescriptorArr[9] = new PropertyDescriptor("isFavorite", visibility, isFavoriteAnnotations, TypeFactory.BOOLEAN, 9, assetInfoSchema);
        // The descriptor array is passed in index order, so slot i of the array and case i of get
        // and set name the same property.
        SCHEMA = new RecordDescriptor(AssetInfo.class, classAnnotations, propertyDescriptorArr, new MetadataEntry[]{new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27)});
    }

    /**
     * Casts the record to AssetInfo on every call, so any other object throws ClassCastException;
     * primitive getters come back boxed. For example, index 4 returns getHeight() and index 9
     * returns isFavorite().
     */
    @Override
    public final Object get(int index, Object record) {
        switch (index) {
            case 0:
                return ((AssetInfo) record).getId();
            case 1:
                return ((AssetInfo) record).getCreationTime();
            case 2:
                return ((AssetInfo) record).getDuration();
            case 3:
                return ((AssetInfo) record).getFilename();
            case 4:
                return ((AssetInfo) record).getHeight();
            case 5:
                return ((AssetInfo) record).getWidth();
            case 6:
                return ((AssetInfo) record).getMediaType();
            case 7:
                return ((AssetInfo) record).getModificationTime();
            case 8:
                return ((AssetInfo) record).getUri();
            case 9:
                return ((AssetInfo) record).isFavorite();
            default:
                // The index is passed to Failures.fail as text; the null return is reached only if
                // that call returns normally.
                Failures.fail(String.valueOf(index));
                return null;
        }
    }

    /**
     * Assigns the record's field directly; value must already have the boxed type for that index,
     * such as a Long for index 1 or an Integer for index 4, or the cast throws.
     */
    @Override
    public final void set(Object record, int index, Object value) {
        switch (index) {
            case 0:
                ((AssetInfo) record).id = (Uri) value;
                break;
            case 1:
                ((AssetInfo) record).creationTime = (Long) value;
                break;
            case 2:
                ((AssetInfo) record).duration = (Long) value;
                break;
            case 3:
                ((AssetInfo) record).filename = (String) value;
                break;
            case 4:
                ((AssetInfo) record).height = (Integer) value;
                break;
            case 5:
                ((AssetInfo) record).width = (Integer) value;
                break;
            case 6:
                ((AssetInfo) record).mediaType = (MediaType) value;
                break;
            case 7:
                ((AssetInfo) record).modificationTime = (Long) value;
                break;
            case 8:
                ((AssetInfo) record).uri = (Uri) value;
                break;
            case 9:
                ((AssetInfo) record).isFavorite = (Boolean) value;
                break;
            default:
                Failures.fail(String.valueOf(index));
                break;
        }
    }
}
