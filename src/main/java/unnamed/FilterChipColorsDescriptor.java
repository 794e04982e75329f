/*
 * Describes the FilterChipColors record through a static RecordDescriptor listing seven Color
 * properties indexed 0 to 6, and reads and writes them by that index. The index in each
 * PropertyDescriptor must match the case in both getProperty and setProperty. Reordering one
 * without the others would map a property name to the wrong color field.
 */
package unnamed;

import android.graphics.Color;

import expo.modules.kotlin.records.Field;
import expo.modules.ui.FilterChipColors;

public final class FilterChipColorsDescriptor implements PropertyAccessor {
	public static final RecordDescriptor descriptor;

	static {
		// One accessor instance serves all properties of the record.
		FilterChipColorsDescriptor accessor = new FilterChipColorsDescriptor();
		// Every property is built with the same Field codec and the same TypeInfo.of arguments,
		// differing only in name and index. EmptyTypeArrays.EMPTY is passed as the final argument.
		descriptor = new RecordDescriptor(FilterChipColors.class, new Codec2[]{new Codec2(ViewBase.class, false, ReflectionSource.INSTANCE, 3)}, new PropertyDescriptor[]{new PropertyDescriptor("containerColor", Visibility.PUBLIC, new Codec2[]{new Codec2(Field.class, false, ReflectionSource.INSTANCE, 3)}, TypeInfo.of(Color.class, true, null), 0, accessor), new PropertyDescriptor("labelColor", Visibility.PUBLIC, new Codec2[]{new Codec2(Field.class, false, ReflectionSource.INSTANCE, 3)}, TypeInfo.of(Color.class, true, null), 1, accessor), new PropertyDescriptor("iconColor", Visibility.PUBLIC, new Codec2[]{new Codec2(Field.class, false, ReflectionSource.INSTANCE, 3)}, TypeInfo.of(Color.class, true, null), 2, accessor), new PropertyDescriptor("selectedContainerColor", Visibility.PUBLIC, new Codec2[]{new Codec2(Field.class, false, ReflectionSource.INSTANCE, 3)}, TypeInfo.of(Color.class, true, null), 3, accessor), new PropertyDescriptor("selectedLabelColor", Visibility.PUBLIC, new Codec2[]{new Codec2(Field.class, false, ReflectionSource.INSTANCE, 3)}, TypeInfo.of(Color.class, true, null), 4, accessor), new PropertyDescriptor("selectedLeadingIconColor", Visibility.PUBLIC, new Codec2[]{new Codec2(Field.class, false, ReflectionSource.INSTANCE, 3)}, TypeInfo.of(Color.class, true, null), 5, accessor), new PropertyDescriptor("selectedTrailingIconColor", Visibility.PUBLIC, new Codec2[]{new Codec2(Field.class, false, ReflectionSource.INSTANCE, 3)}, TypeInfo.of(Color.class, true, null), 6, accessor)}, EmptyTypeArrays.EMPTY);
	}

	@Override
	public final Object getProperty(int i, Object obj) {
		switch (i) {
			case 0:
				// getClass throws NullPointerException for a null record before the getter runs,
				// and the same check repeats in every case.
				obj.getClass();
				return ((FilterChipColors) obj).getContainerColor();
			case 1:
				obj.getClass();
				return ((FilterChipColors) obj).getLabelColor();
			case 2:
				obj.getClass();
				return ((FilterChipColors) obj).getIconColor();
			case 3:
				obj.getClass();
				return ((FilterChipColors) obj).getSelectedContainerColor();
			case 4:
				obj.getClass();
				return ((FilterChipColors) obj).getSelectedLabelColor();
			case 5:
				obj.getClass();
				return ((FilterChipColors) obj).getSelectedLeadingIconColor();
			case 6:
				obj.getClass();
				return ((FilterChipColors) obj).getSelectedTrailingIconColor();
			default:
				// An index outside 0 to 6 goes to Assertions3.failUnknownIndex, and null is
				// returned only if that call returns.
				Assertions3.failUnknownIndex(String.valueOf(i));
				return null;
		}
	}

	@Override
	public final void setProperty(Object obj, int i, Object obj2) {
		switch (i) {
			// A value that is not a Color throws ClassCastException. A null value is stored as is,
			// and a null record throws NullPointerException on the field write.
			case 0:
				((FilterChipColors) obj).containerColor = (Color) obj2;
				break;
			case 1:
				((FilterChipColors) obj).labelColor = (Color) obj2;
				break;
			case 2:
				((FilterChipColors) obj).iconColor = (Color) obj2;
				break;
			case 3:
				((FilterChipColors) obj).selectedContainerColor = (Color) obj2;
				break;
			case 4:
				((FilterChipColors) obj).selectedLabelColor = (Color) obj2;
				break;
			case 5:
				((FilterChipColors) obj).selectedLeadingIconColor = (Color) obj2;
				break;
			case 6:
				((FilterChipColors) obj).selectedTrailingIconColor = (Color) obj2;
				break;
			default:
				Assertions3.failUnknownIndex(String.valueOf(i));
				break;
		}
	}
}
