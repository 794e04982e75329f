/*
 * Publishes a static record descriptor for AssetMetadata that lists nine properties, each with a
 * name, a Field annotation, a property type, an index and one shared instance of this class as its
 * accessor. Code holding the descriptor reads or writes a property by passing that index to get or
 * set, which switch on it to reach the matching AssetMetadata member. The index given to each
 * PropertyDescriptor must therefore equal its case number in both switches.
 */
package unnamed;

import android.net.Uri;

import expo.modules.kotlin.records.Field;
import expo.modules.medialibrary.next.objects.wrappers.MediaType;
import expo.modules.medialibrary.next.records.AssetMetadata;

/**
 * One stateless instance serves all nine properties and tells them apart only by the index
 * argument.
 */
public final class AssetMetadataFieldDescriptor
implements RecordPropertyAccessor {
    /**
     * Built once in the static block below, so the class is usable only after that block has run.
     */
    public static final RecordDescriptor DESCRIPTOR;

    static {
        // Created before the descriptors because each PropertyDescriptor takes it as its accessor.
        AssetMetadataFieldDescriptor accessor = new AssetMetadataFieldDescriptor();
        // Nine slots, indices 0 to 8, one for each AssetMetadata member handled by get and set.
        PropertyDescriptor[] properties = new PropertyDescriptor[9];
        ReflectionSource source = ReflectionSource.DEFAULT;
        // The class-level annotation is ViewBase, built with the same flag, source and trailing
        // value that every property annotation uses.
        AnnotationDescriptor[] classAnnotations = {new AnnotationDescriptor(ViewBase.class, false, source, 3)};
        Visibility visibility = Visibility.PUBLIC;
        // id is typed through PropertyTypes.of as Uri with false as its second argument, as is
        // mediaType at index 6; the other seven properties use the predefined LONG, STRING, INT
        // and BOOLEAN types.
        properties[0] = new PropertyDescriptor("id", visibility,
                new AnnotationDescriptor[]{new AnnotationDescriptor(Field.class, false, source, 3)},
                PropertyTypes.of(Uri.class, false, null), 0, accessor);
        properties[1] = new PropertyDescriptor("creationTime", visibility,
                new AnnotationDescriptor[]{new AnnotationDescriptor(Field.class, false, source, 3)},
                PropertyTypes.LONG, 1, accessor);
        properties[2] = new PropertyDescriptor("duration", visibility,
                new AnnotationDescriptor[]{new AnnotationDescriptor(Field.class, false, source, 3)},
                PropertyTypes.LONG, 2, accessor);
        properties[3] = new PropertyDescriptor("filename", visibility,
                new AnnotationDescriptor[]{new AnnotationDescriptor(Field.class, false, source, 3)},
                PropertyTypes.STRING, 3, accessor);
        properties[4] = new PropertyDescriptor("height", visibility,
                new AnnotationDescriptor[]{new AnnotationDescriptor(Field.class, false, source, 3)},
                PropertyTypes.INT, 4, accessor);
        properties[5] = new PropertyDescriptor("width", visibility,
                new AnnotationDescriptor[]{new AnnotationDescriptor(Field.class, false, source, 3)},
                PropertyTypes.INT, 5, accessor);
        properties[6] = new PropertyDescriptor("mediaType", visibility,
                new AnnotationDescriptor[]{new AnnotationDescriptor(Field.class, false, source, 3)},
                PropertyTypes.of(MediaType.class, false, null), 6, accessor);
        properties[7] = new PropertyDescriptor("modificationTime", visibility,
                new AnnotationDescriptor[]{new AnnotationDescriptor(Field.class, false, source, 3)},
                PropertyTypes.LONG, 7, accessor);
        properties[8] = new PropertyDescriptor("isFavorite", visibility,
                new AnnotationDescriptor[]{new AnnotationDescriptor(Field.class, false, source, 3)},
                PropertyTypes.BOOLEAN, 8, accessor);
        // Thirteen entries, each built from the same value, are passed alongside the nine
        // properties.
        MetadataEntry[] entries = {
                new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27),
                new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27),
                new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27),
                new MetadataEntry(27)};
        DESCRIPTOR = new RecordDescriptor(AssetMetadata.class, classAnnotations, properties, entries);
    }

    /**
     * Reads the member selected by n from object after casting it to AssetMetadata, so an object
     * of another type raises ClassCastException. Example: get(4, meta) returns meta.getHeight().
     */
    @Override
    public final Object get(int n, Object object) {
        switch (n) {
            case 0:
                return ((AssetMetadata) object).getId();
            case 1:
                return ((AssetMetadata) object).getCreationTime();
            case 2:
                return ((AssetMetadata) object).getDuration();
            case 3:
                return ((AssetMetadata) object).getFilename();
            case 4:
                return ((AssetMetadata) object).getHeight();
            case 5:
                return ((AssetMetadata) object).getWidth();
            case 6:
                return ((AssetMetadata) object).getMediaType();
            case 7:
                return ((AssetMetadata) object).getModificationTime();
            case 8:
                return ((AssetMetadata) object).isFavorite();
            // An index outside 0 to 8 is passed to Assertions3.fail as text, and null is returned
            // if that call returns.
            default:
                Assertions3.fail(String.valueOf(n));
                return null;
        }
    }

    /**
     * Writes object2 into the member of object selected by n. object2 is cast to that member's
     * type, so a mismatched value, such as a String for index 1, raises ClassCastException before
     * anything is stored.
     */
    @Override
    public final void set(Object object, int n, Object object2) {
        switch (n) {
            case 0:
                ((AssetMetadata) object).id = (Uri) object2;
                return;
            case 1:
                ((AssetMetadata) object).creationTime = (Long) object2;
                return;
            case 2:
                ((AssetMetadata) object).duration = (Long) object2;
                return;
            case 3:
                ((AssetMetadata) object).filename = (String) object2;
                return;
            case 4:
                ((AssetMetadata) object).height = (Integer) object2;
                return;
            case 5:
                ((AssetMetadata) object).width = (Integer) object2;
                return;
            case 6:
                ((AssetMetadata) object).mediaType = (MediaType) object2;
                return;
            case 7:
                ((AssetMetadata) object).modificationTime = (Long) object2;
                return;
            case 8:
                ((AssetMetadata) object).isFavorite = (Boolean) object2;
                return;
            // An unknown index goes to Assertions3.fail, and object is left unchanged if that call
            // returns.
            default:
                Assertions3.fail(String.valueOf(n));
                return;
        }
    }
}
