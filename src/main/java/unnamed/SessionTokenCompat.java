/*
 * Builds two mx1 codecs once at class load and reads a session token from a Bundle. The token must
 * sit in a nested Bundle whose entry "a" is a ParcelImpl, and that ParcelImpl's a field is
 * returned.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

public abstract class SessionTokenCompat {
    public static final mx1 LEGACY_CODEC;
    public static final mx1 PARCEL_CODEC;

    static {
        LEGACY_CODEC = new mx1(-1571120048, false, new ox1());
        PARCEL_CODEC = new mx1(-1455401925, false, new v6(4));
    }

    public static mlc fromBundle(Bundle bundle) {
        try {
            Bundle tokenBundle = (Bundle) bundle.getParcelable("android.support.v4.media.session.SESSION_TOKEN2");
            if (tokenBundle != null) {
                // The nested Bundle gets this class's loader before getParcelable reads entry "a".
                tokenBundle.setClassLoader(SessionTokenCompat.class.getClassLoader());
                Parcelable parcelable = tokenBundle.getParcelable("a");
                if (parcelable instanceof ParcelImpl) {
                    return ((ParcelImpl) parcelable).a;
                }
                throw new IllegalArgumentException("Invalid parcel");
            }
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public abstract String getName();
}
