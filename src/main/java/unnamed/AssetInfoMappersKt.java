/*
 * Converts an image, video or audio asset source into an AssetInfo record, and separately derives
 * its displayed width and height. assetInfoOf validates in a fixed order (shape, then file path,
 * then display name) and throws a NullFileException naming the first missing field. The helpers
 * below turn zero sizes, bitrates and durations into null, and turn an orientation of 90 or 270
 * into swapped dimensions. shapeOf is the lenient variant: it returns null where assetInfoOf would
 * throw.
 */
package unnamed;

import android.net.Uri;

import expo.modules.medialibrary.next.objects.wrappers.MediaType;
import expo.modules.medialibrary.next.records.AssetInfo;
import expo.modules.medialibrary.next.records.Shape;

import java.io.File;

public final class AssetInfoMappersKt {
    /**
     * Each branch builds the content Uri from the asset id and a per-type code. The branches also
     * differ in whether a shape is required and whether a bitrate is reported. Example: an image
     * of 4000x3000 with orientation 90 yields width 3000 and height 4000, and a size of 0 is
     * stored as null.
     */
    public static final AssetInfo assetInfoOf(AssetSource assetSource) throws NullFileException {
        Uri contentUri;
        int height;
        int width;
        Uri fileUri;
        MediaType mediaType;
        if (assetSource instanceof ImageAsset) {
            ImageInfo info = ((ImageAsset) assetSource).info;
            contentUri = AssetUriBuilder.build(info.id, 1);
            // The shape is checked before the path, so an image missing both its width and its
            // path fails with "Width" rather than "Uri".
            Shape shape = shapeOrThrow(info.width, info.height, info.orientation);
            width = shape.component1();
            height = shape.component2();
            Uri imageFileUri = fileUri(info.path);
            if (imageFileUri == null) {
                throw new NullFileException("Uri", 0);
            }
            Long size = zeroToNull(info.size);
            Long duration = durationSeconds(info.duration);
            String displayName = info.displayName;
            if (displayName == null) {
                throw new NullFileException("Filename", 0);
            }
            boolean favorite = isOne(info.favorite);
            mediaType = MediaType.IMAGE;
            fileUri = imageFileUri;
            // Images report no bitrate, so that slot of AssetInfo is null.
            return new AssetInfo(contentUri, size, null, displayName, height, width, mediaType, duration, fileUri, favorite);
        } else if (assetSource instanceof VideoAsset) {
            VideoInfo info = ((VideoAsset) assetSource).info;
            contentUri = AssetUriBuilder.build(info.id, 3);
            Shape shape = shapeOrThrow(info.width, info.height, info.orientation);
            width = shape.component1();
            height = shape.component2();
            Uri videoFileUri = fileUri(info.path);
            if (videoFileUri == null) {
                throw new NullFileException("Uri", 0);
            }
            Long size = zeroToNull(info.size);
            Long duration = durationSeconds(info.duration);
            Long bitrate = zeroToNullValue(info.bitrate);
            String displayName = info.displayName;
            if (displayName == null) {
                throw new NullFileException("Filename", 0);
            }
            boolean favorite = isOne(info.favorite);
            mediaType = MediaType.VIDEO;
            fileUri = videoFileUri;
            return new AssetInfo(contentUri, size, bitrate, displayName, height, width, mediaType, duration, fileUri, favorite);
        } else if (assetSource instanceof AudioAsset) {
            AudioInfo info = ((AudioAsset) assetSource).info;
            // Audio has no shape: width and height are passed as 0 and no orientation is read, so
            // audio never fails on dimensions.
            contentUri = AssetUriBuilder.build(info.id, 2);
            fileUri = fileUri(info.path);
            if (fileUri == null) {
                throw new NullFileException("Uri", 0);
            }
            mediaType = MediaType.AUDIO;
            Long size = zeroToNull(info.size);
            Long duration = durationSeconds(info.duration);
            Long bitrate = zeroToNullValue(info.bitrate);
            String displayName = info.displayName;
            if (displayName == null) {
                throw new NullFileException("Filename", 0);
            }
            return new AssetInfo(contentUri, size, bitrate, displayName, 0, 0, mediaType, duration, fileUri, isOne(info.favorite));
        } else {
            // Reached only for an AssetSource that is none of the three handled types.
            Errors.unreachable();
            return null;
        }
    }

    /**
     * Returns null for audio, and for an image or video whose width or height is missing or not
     * positive, where shapeOrThrow would throw instead.
     */
    public static final Shape shapeOf(AssetSource assetSource) {
        Shape shape = null;
        if (assetSource instanceof ImageAsset) {
            ImageInfo info = ((ImageAsset) assetSource).info;
            shape = shapeOrNull(info.width, info.height, info.orientation);
        } else if (assetSource instanceof VideoAsset) {
            VideoInfo info = ((VideoAsset) assetSource).info;
            shape = shapeOrNull(info.width, info.height, info.orientation);
        } else if (!(assetSource instanceof AudioAsset)) {
            Errors.unreachable();
        }
        return shape;
    }

    /**
     * True only for a non-null value equal to 1; null, 0, 2 and -1 all give false.
     */
    public static final boolean isOne(Integer num) {
        if ((num == null || num.intValue() != 1) ? false : true) {
            return true;
        }
        return false;
    }

    // A zero value counts as missing.
    public static final Long zeroToNull(Long l) {
        // A non-zero value makes the ternary yield null, so the value is returned; a zero makes it
        // yield l, which falls through to null. Example: 5 gives 5, and 0 gives null.
        if (l != null) {
            if ((l.longValue() == 0 ? l : null) == null) {
                return l;
            }
        }
        return null;
    }

    /**
     * Same mapping as zeroToNull: null and 0 give null, and any other value is returned unchanged.
     */
    public static final Long zeroToNullValue(Long l) {
        if (l != null) {
            if ((l.longValue() == 0 ? l : null) == null) {
                return l;
            }
        }
        return null;
    }

    /**
     * Null and 0 give null; any other count is treated as seconds and passed through
     * DurationKt.toDuration and Duration.box.
     */
    public static final Long durationSeconds(Long l) {
        if (l != null) {
            if ((l.longValue() == 0 ? l : null) == null) {
                return Duration.box(DurationKt.toDuration(l.longValue(), DurationUnit.SECONDS));
            }
            return null;
        }
        return null;
    }

    /**
     * A null path gives null, which assetInfoOf turns into a "Uri" NullFileException; any other
     * string is wrapped by Uri.fromFile.
     */
    public static final Uri fileUri(String str) {
        if (str != null) {
            Uri fromFile = Uri.fromFile(new File(str));
            return fromFile;
        }
        return null;
    }

    /**
     * Width is validated before height, so width 0 with height null throws "Width". A null value
     * and a non-positive value produce the same message. Example: 1920, 1080 and 90 pass both
     * checks and return a Shape of 1080 by 1920.
     */
    public static final Shape shapeOrThrow(Integer width, Integer height, Integer orientation) throws NullFileException {
        if (width != null) {
            if ((width.intValue() > 0 ? width : null) != null) {
                int intValue = width.intValue();
                if (height != null) {
                    if ((height.intValue() > 0 ? height : null) != null) {
                        return orientedShape(intValue, height.intValue(), orientation);
                    }
                    throw new NullFileException("Height", 0);
                }
                throw new NullFileException("Height", 0);
            }
            throw new NullFileException("Width", 0);
        }
        throw new NullFileException("Width", 0);
    }

    public static final Shape shapeOrNull(Integer width, Integer height, Integer orientation) {
        // Taking the sign and keeping width only when it is positive amounts to width > 0, so zero
        // and negative widths give null.
        if (width != null && (width = (width.intValue() > 0 ? 1 : (width.intValue() == 0 ? 0 : -1)) > 0 ? width : null) != null) {
            int intValue = width.intValue();
            if (height != null) {
                Integer positiveHeight = height.intValue() > 0 ? height : null;
                if (positiveHeight != null) {
                    return orientedShape(intValue, positiveHeight.intValue(), orientation);
                }
                return null;
            }
            return null;
        }
        return null;
    }

    // Rotations of 90 or 270 degrees swap width and height.
    public static final Shape orientedShape(int width, int height, Integer orientation) {
        // A null orientation counts as 0, and the absolute value makes negatives act like
        // positives: -90 and 450 swap, while 180 and 0 do not.
        if (Math.abs(orientation != null ? orientation.intValue() : 0) % 180 == 90) {
            return new Shape(height, width);
        }
        return new Shape(width, height);
    }
}
