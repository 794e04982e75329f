/*
 * Cache key made from a source string plus resize, rotation, decode and postprocessor settings,
 * all held in final fields. The constructor rejects a null source string, rotation options or
 * decode options, then computes the hash once from all six fields, so hashCode only returns the
 * stored value. equals compares the same six fields with null-tolerant equality, so equal keys
 * always hash alike. The interface methods expose the source string and test it against a Uri's
 * text.
 */
package unnamed;

import android.net.Uri;
import android.os.SystemClock;

import com.facebook.common.time.RealtimeSinceBootClock;

public final class BitmapMemoryCacheKey implements CacheKey {
    public final int hash;
    public final ImageDecodeOptions imageDecodeOptions;
    public final CacheKey postprocessorCacheKey;
    public final String postprocessorName;
    public final ResizeOptions resizeOptions;

    public final RotationOptions rotationOptions;
    public final String sourceString;

    public BitmapMemoryCacheKey(String sourceString, ResizeOptions resizeOptions, RotationOptions rotationOptions, ImageDecodeOptions imageDecodeOptions, CacheKey postprocessorCacheKey, String postprocessorName) {
        // getClass on these three arguments throws NullPointerException when any of them is null;
        // resize options and both postprocessor fields may be null and then add 0 to the hash.
        sourceString.getClass();
        rotationOptions.getClass();
        imageDecodeOptions.getClass();
        this.sourceString = sourceString;
        this.resizeOptions = resizeOptions;
        this.rotationOptions = rotationOptions;
        this.imageDecodeOptions = imageDecodeOptions;
        this.postprocessorCacheKey = postprocessorCacheKey;
        this.postprocessorName = postprocessorName;
        // Uses the usual multiply-by-31 chain in field order, and int overflow simply wraps. For
        // example, with source hash s, rotation hash r, decode hash d and every nullable field
        // null, the result is ((((s*31+0)*31+r)*31+d)*31+0)*31+0. The set of fields used here must
        // stay the same as in equals.
        this.hash = (((((this.sourceString.hashCode() * 31 + (this.resizeOptions != null ? this.resizeOptions.hashCode() : 0)) * 31 + this.rotationOptions.hashCode()) * 31 + this.imageDecodeOptions.hashCode()) * 31 + (this.postprocessorCacheKey != null ? this.postprocessorCacheKey.hashCode() : 0)) * 31 + (this.postprocessorName != null ? this.postprocessorName.hashCode() : 0));
        RealtimeSinceBootClock.get();
        SystemClock.elapsedRealtime();
    }

    /**
     * Passes sourceString, the Uri's toString text and false to StringUtils.contains and returns
     * its answer. A null Uri throws at getClass before anything else runs.
     */
    @Override
    public final boolean a(Uri uri) {
        uri.getClass();
        String uriString = uri.toString();
        uriString.getClass();
        return StringUtils.contains(this.sourceString, uriString, false);
    }

    @Override
    public final boolean b() {
        return false;
    }

    @Override
    public final String c() {
        return this.sourceString;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            // The exact runtime class must match, so null or any other type is never equal. The
            // casts below are then known to succeed.
            Class otherClass = other != null ? other.getClass() : null;
            if (!BitmapMemoryCacheKey.class.equals(otherClass)) {
                return false;
            } else if (ObjectsUtil.areEqual(this.sourceString, ((BitmapMemoryCacheKey)other).sourceString) && ObjectsUtil.areEqual(this.resizeOptions, ((BitmapMemoryCacheKey)other).resizeOptions) && ObjectsUtil.areEqual(this.rotationOptions, ((BitmapMemoryCacheKey)other).rotationOptions) && ObjectsUtil.areEqual(this.imageDecodeOptions, ((BitmapMemoryCacheKey)other).imageDecodeOptions) && ObjectsUtil.areEqual(this.postprocessorCacheKey, ((BitmapMemoryCacheKey)other).postprocessorCacheKey) && ObjectsUtil.areEqual(this.postprocessorName, ((BitmapMemoryCacheKey)other).postprocessorName)) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return "BitmapMemoryCacheKey(sourceString=" + this.sourceString + ", resizeOptions=" + this.resizeOptions + ", rotationOptions=" + this.rotationOptions + ", imageDecodeOptions=" + this.imageDecodeOptions + ", postprocessorCacheKey=" + this.postprocessorCacheKey + ", postprocessorName=" + this.postprocessorName + ")";
    }
}
