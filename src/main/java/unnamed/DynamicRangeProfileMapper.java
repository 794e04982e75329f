/*
 * Builds two lookup tables once, in the static initializer. The first maps camera2 dynamic-range
 * profile ids to dg3 values. The second maps each dg3 value back to its profile ids. Ids 1, 2, 4
 * and 8 each get their own value, and each group of four ids shares one value.
 * findSupportedProfile reads only the second table.
 */
package unnamed;

import android.hardware.camera2.params.DynamicRangeProfiles;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public abstract class DynamicRangeProfileMapper {
    public static final LinkedHashMap profileToDynamicRange;
    public static final LinkedHashMap dynamicRangeToProfiles;

    static {
        LinkedHashMap profileToRange = new LinkedHashMap();
        profileToRange.put(1L, dg3.d);
        LinkedHashMap rangeToProfiles = new LinkedHashMap();
        // Reading the value back just after putting it keys the reverse table by the same dg3
        // object.
        rangeToProfiles.put(profileToRange.get(1L), kt1.k(1L));
        profileToRange.put(2L, dg3.e);
        rangeToProfiles.put(profileToRange.get(2L), kt1.k(2L));
        profileToRange.put(4L, dg3.f);
        rangeToProfiles.put(profileToRange.get(4L), kt1.k(4L));
        profileToRange.put(8L, dg3.g);
        rangeToProfiles.put(profileToRange.get(8L), kt1.k(8L));
        List bit4HdrProfileIds = kt1.l(new Long[]{64L, 128L, 16L, 32L});
        for (Number number : (List<Number>) bit4HdrProfileIds) {
            profileToRange.put(number.longValue(), dg3.h);
        }
        rangeToProfiles.put(dg3.h, bit4HdrProfileIds);
        List bit10HdrProfileIds = kt1.l(new Long[]{1024L, 2048L, 256L, 512L});
        for (Number number2 : (List<Number>) bit10HdrProfileIds) {
            profileToRange.put(number2.longValue(), dg3.i);
        }
        rangeToProfiles.put(dg3.i, bit10HdrProfileIds);
        profileToDynamicRange = profileToRange;
        dynamicRangeToProfiles = rangeToProfiles;
    }

    /**
     * Returns the first id in the range's list, in the list's own order, that the device reports
     * as supported. If the list is 64, 128, 16, 32 and the device supports 16 and 128, the result
     * is 128. It returns null for an unmapped range or when no id matches.
     */
    public static Long findSupportedProfile(dg3 dynamicRange, DynamicRangeProfiles dynamicRangeProfiles) {
        dynamicRange.getClass();
        dynamicRangeProfiles.getClass();
        List profiles = (List) dynamicRangeToProfiles.get(dynamicRange);
        if (profiles != null) {
            Set supportedProfiles = dynamicRangeProfiles.getSupportedProfiles();
            supportedProfiles.getClass();
            Iterator it = profiles.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                long next = ((Number) it.next()).longValue();
                if (supportedProfiles.contains(Long.valueOf(next))) {
                    return Long.valueOf(next);
                }
            }
        }
        return null;
    }
}
