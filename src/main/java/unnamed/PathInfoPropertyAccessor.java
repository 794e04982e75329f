/*
 * Describes PathInfo as a record with two public properties, exists as a boolean and isDirectory
 * as a nullable boolean, and reads or writes them by index. The static descriptor binds indexes 0
 * and 1 to this accessor, so getPropertyValue and setPropertyValue must keep the same numbering.
 */
package unnamed;

import expo.modules.filesystem.PathInfo;
import expo.modules.kotlin.records.Field;

public final class PathInfoPropertyAccessor implements PropertyAccessor
{
	public static final RecordDescriptor classDescriptor;

	static {
		final PathInfoPropertyAccessor pathInfoPropertyAccessor = new PathInfoPropertyAccessor();
		// Built once in the static block around a single shared accessor. Index 0 is exists and
		// index 1 is isDirectory.
		classDescriptor = new RecordDescriptor(PathInfo.class, new Codec2[] { new Codec2(ViewBase.class, false, ReflectionSource.defaultSource, 3) }, new PropertyDescriptor[] { new PropertyDescriptor("exists", Visibility.PUBLIC, new Codec2[] { new Codec2(Field.class, false, ReflectionSource.defaultSource, 3) }, TypeInfoHolder.booleanType, 0, pathInfoPropertyAccessor), new PropertyDescriptor("isDirectory", Visibility.PUBLIC, new Codec2[] { new Codec2(Field.class, false, ReflectionSource.defaultSource, 3) }, TypeInfoHolder.nullableBooleanType, 1, pathInfoPropertyAccessor) }, new MetadataEntry[] { new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27), new MetadataEntry(27) });
	}

	@Override
	public final Object getPropertyValue(final int n, final Object o) {
		Object value = null;
		// Index 0 reads getExists and index 1 reads isDirectory. Any other index is reported, and
		// null is returned if reporting does not throw.
		if (n != 0) {
			if (n == 1) {
				o.getClass();
				value = ((PathInfo) o).isDirectory();
			}
			else {
				Assertions3.reportUnknownIndex(String.valueOf(n));
			}
		}
		else {
			o.getClass();
			value = ((PathInfo)o).getExists();
		}
		return value;
	}

	@Override
	public final void setPropertyValue(final Object o, final int n, final Object value) {
		// exists rejects null through value.getClass() because its type is non-null, while
		// isDirectory accepts null.
		if (n != 0) {
			if (n != 1) {
				Assertions3.reportUnknownIndex(String.valueOf(n));
			}
			else {
				((PathInfo) o).setDirectory((Boolean) value);
			}
		}
		else {
			final PathInfo info = (PathInfo) o;
			value.getClass();
			info.setExists((Boolean) value);
		}
	}
}
