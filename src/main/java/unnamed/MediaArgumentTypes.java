/*
 * Produces a type descriptor on demand for one media library argument. Each constant carries a
 * kind index, and invoke switches on it and returns the result of a LoggerRegistry or MapOfUtil
 * helper for a fixed class. The 30 constants share one class and differ only in kind, so many
 * kinds return identical results; kinds 2, 3, 4 and 7 all give typeOf(String.class). Nothing is
 * cached, so each call to invoke computes its result again.
 */
package unnamed;

import android.net.Uri;

import expo.modules.medialibrary.AssetsOptions;
import expo.modules.medialibrary.next.objects.album.Album;
import expo.modules.medialibrary.next.objects.asset.Asset;
import expo.modules.medialibrary.next.objects.query.Query;
import expo.modules.medialibrary.next.permissions.enums.GranularPermission;
import expo.modules.medialibrary.next.records.AssetUriOptions;

/**
 * Implementing Action lets each constant be passed as a no-argument callback that yields its type
 * when called.
 */
public final class MediaArgumentTypes implements Action {
    public static final MediaArgumentTypes STRING_ARRAY_TYPE = new MediaArgumentTypes(0);
    public static final MediaArgumentTypes ASSETS_OPTIONS_TYPE = new MediaArgumentTypes(1);
    public static final MediaArgumentTypes STRING_TYPE_2 = new MediaArgumentTypes(2);
    public static final MediaArgumentTypes STRING_TYPE_3 = new MediaArgumentTypes(3);
    public static final MediaArgumentTypes STRING_TYPE_4 = new MediaArgumentTypes(4);
    public static final MediaArgumentTypes STRING_WRAPPER_TYPE = new MediaArgumentTypes(5);
    public static final MediaArgumentTypes STRING_ARRAY_TYPE_2 = new MediaArgumentTypes(6);
    public static final MediaArgumentTypes STRING_TYPE_7 = new MediaArgumentTypes(7);
    public static final MediaArgumentTypes BOOLEAN_PRIMITIVE_TYPE = new MediaArgumentTypes(8);
    public static final MediaArgumentTypes BOOLEAN_WRAPPER_TYPE = new MediaArgumentTypes(9);
    public static final MediaArgumentTypes GRANULAR_PERMISSION_LIST_TYPE = new MediaArgumentTypes(10);
    public static final MediaArgumentTypes BOOLEAN_WRAPPER_TYPE_2 = new MediaArgumentTypes(11);
    public static final MediaArgumentTypes GRANULAR_PERMISSION_LIST_TYPE_2 = new MediaArgumentTypes(12);
    public static final MediaArgumentTypes GRANULAR_PERMISSION_LIST_TYPE_3 = new MediaArgumentTypes(13);
    public static final MediaArgumentTypes ASSET_TYPE = new MediaArgumentTypes(14);
    public static final MediaArgumentTypes ALBUM_TYPE = new MediaArgumentTypes(15);
    public static final MediaArgumentTypes QUERY_TYPE = new MediaArgumentTypes(16);
    public static final MediaArgumentTypes URI_TYPE = new MediaArgumentTypes(17);
    public static final MediaArgumentTypes ASSET_TYPE_2 = new MediaArgumentTypes(18);
    public static final MediaArgumentTypes ASSET_TYPE_3 = new MediaArgumentTypes(19);
    public static final MediaArgumentTypes ASSET_TYPE_4 = new MediaArgumentTypes(20);
    public static final MediaArgumentTypes ASSET_TYPE_5 = new MediaArgumentTypes(21);
    public static final MediaArgumentTypes ASSET_TYPE_6 = new MediaArgumentTypes(22);
    public static final MediaArgumentTypes ASSET_TYPE_7 = new MediaArgumentTypes(23);
    public static final MediaArgumentTypes ASSET_TYPE_8 = new MediaArgumentTypes(24);
    public static final MediaArgumentTypes ASSET_TYPE_9 = new MediaArgumentTypes(25);
    public static final MediaArgumentTypes ASSET_URI_OPTIONS_TYPE = new MediaArgumentTypes(26);
    public static final MediaArgumentTypes ASSET_TYPE_10 = new MediaArgumentTypes(27);
    public static final MediaArgumentTypes ASSET_TYPE_11 = new MediaArgumentTypes(28);
    public static final MediaArgumentTypes ASSET_TYPE_12 = new MediaArgumentTypes(29);
    /**
     * Chooses the branch in invoke. Constants use 0 to 29, and every value outside 0 to 28,
     * negative ones included, reaches the default branch.
     */
    public final int kind;

    /**
     * The constructor is public, so a caller can create kinds beyond the constants; any kind above
     * 28 behaves like 29.
     */
    public MediaArgumentTypes(int kind) {
        this.kind = kind;
    }

    @Override // unnamed.Action
    public final Object invoke() {
        switch (kind) {
            case 0:
                TypeReferences refs2 = TypeReferences.INSTANCE;
                // Kinds 0 and 6 both return pairTypeOf for String and String[], so either constant
                // can stand for that argument.
                return MapOfUtil.pairTypeOf(String.class, String[].class);
            case 1:
                // Kind 1 is the only kind that uses AssetsOptions.
                return LoggerRegistry.typeOf(AssetsOptions.class);
            case 2:
                return LoggerRegistry.typeOf(String.class);
            case 3:
                return LoggerRegistry.typeOf(String.class);
            case 4:
                return LoggerRegistry.typeOf(String.class);
            case 5:
                // Kind 5 is the nullable counterpart of the plain String kinds 2, 3, 4 and 7.
                return LoggerRegistry.nullableTypeOf(String.class);
            case 6:
                TypeReferences refs5 = TypeReferences.INSTANCE;
                return MapOfUtil.pairTypeOf(String.class, String[].class);
            case 7:
                return LoggerRegistry.typeOf(String.class);
            case 8:
                // Kind 8 uses the primitive class Boolean.TYPE, while kinds 9 and 11 use the boxed
                // Boolean through nullableTypeOf.
                return LoggerRegistry.typeOf(Boolean.TYPE);
            case 9:
                return LoggerRegistry.nullableTypeOf(Boolean.class);
            case 10:
                TypeReferences refs10 = TypeReferences.INSTANCE;
                // Kinds 10, 12 and 13 each build a list type whose element is the
                // GranularPermission type wrapped by KTypeProjections.invariant.
                return LoggerRegistry.listTypeOf(KTypeProjections.invariant(LoggerRegistry.typeOf(GranularPermission.class)));
            case 11:
                return LoggerRegistry.nullableTypeOf(Boolean.class);
            case 12:
                TypeReferences refs12 = TypeReferences.INSTANCE;
                return LoggerRegistry.listTypeOf(KTypeProjections.invariant(LoggerRegistry.typeOf(GranularPermission.class)));
            case 13:
                TypeReferences refs13 = TypeReferences.INSTANCE;
                return LoggerRegistry.listTypeOf(KTypeProjections.invariant(LoggerRegistry.typeOf(GranularPermission.class)));
            case 14:
                // Kind 14, kinds 18 to 25, 27, 28 and the default all return typeOf(Asset.class),
                // so those constants are interchangeable in what they return.
                return LoggerRegistry.typeOf(Asset.class);
            case 15:
                // Album, Query and Uri each have exactly one kind: 15, 16 and 17.
                return LoggerRegistry.typeOf(Album.class);
            case 16:
                return LoggerRegistry.typeOf(Query.class);
            case 17:
                return LoggerRegistry.typeOf(Uri.class);
            case 18:
                return LoggerRegistry.typeOf(Asset.class);
            case 19:
                return LoggerRegistry.typeOf(Asset.class);
            case 20:
                return LoggerRegistry.typeOf(Asset.class);
            case 21:
                return LoggerRegistry.typeOf(Asset.class);
            case 22:
                return LoggerRegistry.typeOf(Asset.class);
            case 23:
                return LoggerRegistry.typeOf(Asset.class);
            case 24:
                return LoggerRegistry.typeOf(Asset.class);
            case 25:
                return LoggerRegistry.typeOf(Asset.class);
            case 26:
                // Kind 26 is the only kind that passes AssetUriOptions, and it does so through
                // nullableTypeOf.
                return LoggerRegistry.nullableTypeOf(AssetUriOptions.class);
            case 27:
                return LoggerRegistry.typeOf(Asset.class);
            case 28:
                return LoggerRegistry.typeOf(Asset.class);
            default:
                // Handles kind 29 and any value not listed above, so an out-of-range kind returns
                // the Asset type instead of throwing.
                return LoggerRegistry.typeOf(Asset.class);
        }
    }
}
