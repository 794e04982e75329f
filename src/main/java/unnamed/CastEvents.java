/*
 * Bundles thirty unrelated single-argument functions into one Function1 type. Each shared
 * INSTANCE_n constant carries its index, and invoke switches on that index to pick a branch. The
 * branches cover formatting a map entry as key=value text, descriptor and class lookups, constant
 * or identity results, DLNA pause and play commands that update player state and notify a
 * listener, Cast session requests that run on the main thread and wait for their result, and
 * encoding a bitmap into a short Base64 placeholder string. An instance holds nothing but its
 * index, so each call depends only on its argument and static data.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Instances differ only by index, so a constant behaves the same as new CastEvents(n) for the same
 * n.
 */
public final class CastEvents implements Function1 {
    public static final CastEvents INSTANCE_0 = new CastEvents(0);
    public static final CastEvents INSTANCE_1 = new CastEvents(1);
    public static final CastEvents INSTANCE_10 = new CastEvents(10);
    public static final CastEvents INSTANCE_11 = new CastEvents(11);
    public static final CastEvents INSTANCE_12 = new CastEvents(12);
    public static final CastEvents INSTANCE_13 = new CastEvents(13);
    public static final CastEvents INSTANCE_14 = new CastEvents(14);
    public static final CastEvents INSTANCE_15 = new CastEvents(15);
    public static final CastEvents INSTANCE_16 = new CastEvents(16);
    public static final CastEvents INSTANCE_17 = new CastEvents(17);
    public static final CastEvents INSTANCE_18 = new CastEvents(18);
    public static final CastEvents INSTANCE_19 = new CastEvents(19);
    public static final CastEvents INSTANCE_2 = new CastEvents(2);
    public static final CastEvents INSTANCE_20 = new CastEvents(20);
    public static final CastEvents INSTANCE_21 = new CastEvents(21);
    public static final CastEvents INSTANCE_22 = new CastEvents(22);
    public static final CastEvents INSTANCE_23 = new CastEvents(23);
    public static final CastEvents INSTANCE_24 = new CastEvents(24);
    public static final CastEvents INSTANCE_25 = new CastEvents(25);
    public static final CastEvents INSTANCE_26 = new CastEvents(26);
    public static final CastEvents INSTANCE_27 = new CastEvents(27);
    public static final CastEvents INSTANCE_28 = new CastEvents(28);
    public static final CastEvents INSTANCE_29 = new CastEvents(29);
    public static final CastEvents INSTANCE_3 = new CastEvents(3);
    public static final CastEvents INSTANCE_4 = new CastEvents(4);
    public static final CastEvents INSTANCE_5 = new CastEvents(5);
    public static final CastEvents INSTANCE_6 = new CastEvents(6);
    public static final CastEvents INSTANCE_7 = new CastEvents(7);
    public static final CastEvents INSTANCE_8 = new CastEvents(8);
    public static final CastEvents INSTANCE_9 = new CastEvents(9);
    /**
     * This is fixed at construction with no range check. Indexes 0 through 28 each reach their own
     * case, with 10 to 12 sharing one, and any other value, including 29, falls to the default
     * branch.
     */
    public final int index;

    public CastEvents(int listener) {
        this.index = listener;
    }

    /**
     * Each branch casts the argument to the type it expects, so a mismatched argument fails with
     * ClassCastException. The bare getClass() calls throw NullPointerException on null, so they
     * act as null checks.
     */
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Only the bitmap branch uses these three variables, and alphaEncoder stays null unless
        // that image has transparency.
        String valueString;
        int alphaLength;
        ComponentEncoder alphaEncoder = null;
        switch (this.index) {
            case 0:
                // Case 0 does nothing with its argument beyond the cast and returns Unit.
                ByteWriter byteWriter = (ByteWriter) obj;
                return Unit.INSTANCE;
            case 1:
                Map.Entry entry = (Map.Entry) obj;
                entry.getClass();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                // Primitive and object arrays go through Arrays.toString so that their elements
                // appear instead of the array identity string. Each primitive element type needs
                // its own overload, hence the chain.
                if (value instanceof boolean[]) {
                    String arrays = Arrays.toString((boolean[]) value);
                    arrays.getClass();
                    valueString = arrays;
                } else if (value instanceof char[]) {
                    String arrays2 = Arrays.toString((char[]) value);
                    arrays2.getClass();
                    valueString = arrays2;
                } else if (value instanceof byte[]) {
                    String arrays3 = Arrays.toString((byte[]) value);
                    arrays3.getClass();
                    valueString = arrays3;
                } else if (value instanceof short[]) {
                    String arrays4 = Arrays.toString((short[]) value);
                    arrays4.getClass();
                    valueString = arrays4;
                } else if (value instanceof int[]) {
                    String arrays5 = Arrays.toString((int[]) value);
                    arrays5.getClass();
                    valueString = arrays5;
                } else if (value instanceof float[]) {
                    String arrays6 = Arrays.toString((float[]) value);
                    arrays6.getClass();
                    valueString = arrays6;
                } else if (value instanceof long[]) {
                    String arrays7 = Arrays.toString((long[]) value);
                    arrays7.getClass();
                    valueString = arrays7;
                } else if (value instanceof double[]) {
                    String arrays8 = Arrays.toString((double[]) value);
                    arrays8.getClass();
                    valueString = arrays8;
                } else if (value instanceof Object[]) {
                    String arrays9 = Arrays.toString((Object[]) value);
                    arrays9.getClass();
                    valueString = arrays9;
                } else {
                    // Any other value uses its own toString, so a null value throws
                    // NullPointerException here.
                    valueString = value.toString();
                }
                // For example, key "ids" with value int[]{1, 2} yields "ids=[1, 2]".
                return key + "=" + valueString;
            case 2:
                Descriptor descriptor = (Descriptor) obj;
                int loadClasses = Flags.loadClasses;
                descriptor.getClass();
                // Returns true when the class that DescriptorTypes.classOf resolves for the
                // descriptor is contained in Defaults.VALUES.
                return Boolean.valueOf(CollectionUtils2.contains((Iterable) Defaults.VALUES, (Object) DescriptorTypes.classOf(descriptor)));
            case 3:
                Descriptor descriptor2 = (Descriptor) obj;
                int loadClasses2 = Flags.loadClasses;
                descriptor2.getClass();
                // Runs the same test as case 2, but only for MarkerDescriptor instances. Any other
                // descriptor yields false without its class being looked up.
                return Boolean.valueOf(descriptor2 instanceof MarkerDescriptor ? CollectionUtils2.contains((Iterable) Defaults.VALUES, (Object) DescriptorTypes.classOf(descriptor2)) : false);
            case 4:
                Class cls = (Class) obj;
                ReflectionCache reflectionCache = ReflectionFactory.cache;
                cls.getClass();
                // Cases 4 and 5 build a new ClassWrapper or ClassWrapperLazy around the class on
                // every call.
                return new ClassWrapper(cls);
            case 5:
                Class cls2 = (Class) obj;
                ReflectionCache reflectionCache2 = ReflectionFactory.cache;
                cls2.getClass();
                return new ClassWrapperLazy(cls2);
            case 6:
                Class cls3 = (Class) obj;
                ReflectionCache reflectionCache3 = ReflectionFactory.cache;
                cls3.getClass();
                // Cases 6 and 7 build a provider over the class's wrapper with empty arguments.
                // They differ only in the boolean third argument, which is false here and true in
                // case 7.
                return ProviderFactory.create(ReflectionFactory.createWrapper(cls3), EmptyArguments.INSTANCE, false, EmptyArguments.INSTANCE);
            case 7:
                Class cls4 = (Class) obj;
                ReflectionCache reflectionCache4 = ReflectionFactory.cache;
                cls4.getClass();
                return ProviderFactory.create(ReflectionFactory.createWrapper(cls4), EmptyArguments.INSTANCE, true, EmptyArguments.INSTANCE);
            case 8:
                Class cls5 = (Class) obj;
                ReflectionCache reflectionCache5 = ReflectionFactory.cache;
                cls5.getClass();
                // Returns a fresh, empty ConcurrentHashMap on every call, and the class is used
                // only for the null check.
                return new ConcurrentHashMap();
            case 9:
                StateProvider stateProvider = (StateProviderImpl) obj;
                stateProvider.getClass();
                // Returns true when the provider's current state is a BackupStateHolder.
                return Boolean.valueOf(stateProvider.state() instanceof BackupStateHolder);
            // Cases 10 to 12 only check that the argument is a non-null MarkerDescriptor and then
            // return null.
            case 10:
            case 11:
            case 12:
                ((MarkerDescriptor) obj).getClass();
                return null;
            case 13:
                Descriptor descriptor3 = (Descriptor) obj;
                descriptor3.getClass();
                return DescriptorUtils.of(descriptor3);
            case 14:
                Callback callback = (Callback) obj;
                callback.getClass();
                // Wraps the callback in a new CallbackAdapter with the fixed first argument 1.
                return new CallbackAdapter(1, callback);
            case 15:
                // Cases 15 and 16 ignore the argument entirely, with no cast and no null check.
                return Unit.INSTANCE;
            case 16:
                return Unit.INSTANCE;
            case 17:
                StateProvider stateProvider2 = (StateProvider) obj;
                Identity identity = Identity.INSTANCE;
                stateProvider2.getClass();
                // Cases 17 and 19 return their argument unchanged after the null check.
                return stateProvider2;
            case 18:
                TypedItem typedItem = (TypedItem) obj;
                Identity identity2 = Identity.INSTANCE;
                // Returns an empty string. Unlike case 20, no null check runs here, so a null
                // argument is accepted.
                return "";
            case 19:
                StateProvider stateProvider3 = (StateProvider) obj;
                DelegatedProperty[] properties = Attributes.PROPERTIES;
                stateProvider3.getClass();
                return stateProvider3;
            case 20:
                TypedItem typedItem2 = (TypedItem) obj;
                DelegatedProperty[] properties2 = Attributes.PROPERTIES;
                typedItem2.getClass();
                // Returns the fixed text "..." for any non-null item.
                return "...";
            case 21:
                MeasuredItem measuredItem = (MeasuredItem) obj;
                int defaultSize = LayoutConstants.DEFAULT_SIZE;
                measuredItem.getClass();
                // Cases 21 and 22 read the item's size and type. Case 22 has no explicit null
                // check, but calling getType on null throws anyway.
                return measuredItem.getSize();
            case 22:
                return ((TypedItem) obj).getType();
            case 23:
                DlnaPlayer dlnaPlayer = (DlnaPlayer) obj;
                dlnaPlayer.getClass();
                // The connection is fetched first, and the action is sent to its avTransport
                // endpoint.
                DlnaDevice requireConnection = dlnaPlayer.requireConnection();
                // Pause is checked against the renderer's action set before any request is sent.
                DlnaPlayer.checkActionSupported(dlnaPlayer.rendererActions, dlnaPlayer.stopSupported, "Pause", "DLNA_ACTION_UNSUPPORTED");
                // Sends Pause for transport instance "0" with a timeout argument of 15000. The
                // state below changes only after this call returns normally.
                dlnaPlayer.sendSoapAction(requireConnection.avTransport, "Pause", MapOfUtil.of("InstanceID", "0"), 15000);
                // transportState is written under stateLock. The listener is notified only after
                // the lock is released, so listener code does not run while holding it.
                synchronized (dlnaPlayer.stateLock) {
                    dlnaPlayer.transportState = "PAUSED_PLAYBACK";
                }
                dlnaPlayer.notifyStateListener();
                return Unit.INSTANCE;
            case 24:
                DlnaPlayer dlnaPlayer2 = (DlnaPlayer) obj;
                dlnaPlayer2.getClass();
                // Play carries Speed "1" in addition to InstanceID "0". Unlike Pause, it is sent
                // without a prior support check.
                dlnaPlayer2.sendSoapAction(dlnaPlayer2.requireConnection().avTransport, "Play", MapUtils.create(new Pair("InstanceID", "0"), new Pair("Speed", "1")), 15000);
                // Setting PLAYING and clearing stopRequested happen in the same locked step, so
                // readers taking the same lock see both changes together.
                synchronized (dlnaPlayer2.stateLock) {
                    dlnaPlayer2.transportState = "PLAYING";
                    dlnaPlayer2.stopRequested = false;
                }
                dlnaPlayer2.notifyStateListener();
                // Polling starts only after the listener has been told about the new state.
                dlnaPlayer2.startPolling();
                return Unit.INSTANCE;
            case 25:
                CastSessionManager castSessionManager = (CastSessionManager) obj;
                castSessionManager.getClass();
                // Cases 25 to 27 share one pattern. Each builds a request on the main thread,
                // blocks until its pending result completes, and then runs a follow-up on the main
                // thread. The request codes are 13 and 14 here, 6 and 7 in case 26, and 11 and 12
                // in case 27.
                Object runOnMainThread = castSessionManager.runOnMainThread(new CastStatusRequest(castSessionManager, 13));
                runOnMainThread.getClass();
                // The follow-up request on the next line is issued only after awaitResult returns.
                castSessionManager.awaitResult((BasePendingResult) runOnMainThread, "GOOGLE_CAST_REQUEST_FAILED");
                castSessionManager.runOnMainThread(new CastStatusRequest(castSessionManager, 14));
                return Unit.INSTANCE;
            case 26:
                CastSessionManager castSessionManager2 = (CastSessionManager) obj;
                castSessionManager2.getClass();
                Object runOnMainThread2 = castSessionManager2.runOnMainThread(new CastStatusRequest(castSessionManager2, 6));
                runOnMainThread2.getClass();
                castSessionManager2.awaitResult((BasePendingResult) runOnMainThread2, "GOOGLE_CAST_REQUEST_FAILED");
                castSessionManager2.runOnMainThread(new CastStatusRequest(castSessionManager2, 7));
                return Unit.INSTANCE;
            case 27:
                CastSessionManager castSessionManager3 = (CastSessionManager) obj;
                castSessionManager3.getClass();
                Object runOnMainThread3 = castSessionManager3.runOnMainThread(new CastStatusRequest(castSessionManager3, 11));
                runOnMainThread3.getClass();
                castSessionManager3.awaitResult((BasePendingResult) runOnMainThread3, "GOOGLE_CAST_REQUEST_FAILED");
                castSessionManager3.runOnMainThread(new CastStatusRequest(castSessionManager3, 12));
                return Unit.INSTANCE;
            case 28:
                // Encodes a downscaled copy of the bitmap into a compact Base64 placeholder hash
                Bitmap bitmap = (Bitmap) obj;
                // Scales the bitmap so that its longer side becomes 100 pixels with the aspect
                // ratio kept. A 200x100 bitmap gives ratio 2.0 and a 100x50 target, while 100x200
                // gives ratio 0.5 and a 50x100 target.
                float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                int targetWidth = aspectRatio > 1.0f ? 100 : (int) (100 * aspectRatio);
                int targetHeight = aspectRatio > 1.0f ? (int) (100 / aspectRatio) : 100;
                Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                createScaledBitmap.getClass();
                int scaledWidth = createScaledBitmap.getWidth();
                int scaledHeight = createScaledBitmap.getHeight();
                // Reads the scaled image's ARGB pixels row by row into one array, using the scaled
                // width as the stride.
                int[] pixels = new int[scaledWidth * scaledHeight];
                createScaledBitmap.getPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
                int length = pixels.length;
                float alphaSum = 0.0f;
                float avgRed = 0.0f;
                float avgGreen = 0.0f;
                float avgBlue = 0.0f;
                // Alpha-weighted average colour, used as the backdrop for transparent pixels
                for (int p = 0; p < length; p++) {
                    int pixel = pixels[p];
                    float pixelAlpha = Color.alpha(pixel) / 255.0f;
                    // weight folds the alpha and the 0..255 channel range together. For example,
                    // an opaque pure red pixel adds exactly 1.0 to avgRed.
                    float weight = pixelAlpha / 255.0f;
                    avgRed += Color.red(pixel) * weight;
                    avgGreen += Color.green(pixel) * weight;
                    avgBlue += weight * Color.blue(pixel);
                    alphaSum += pixelAlpha;
                }
                // Dividing by the total alpha turns the sums into averages in the range 0..1. A
                // fully transparent image skips this step and keeps black (0, 0, 0), so no
                // division by zero occurs.
                if (alphaSum > 0.0f) {
                    avgRed /= alphaSum;
                    avgGreen /= alphaSum;
                    avgBlue /= alphaSum;
                }
                // Every pixelAlpha is at most 1, so the sum reaches the pixel count only when all
                // pixels are fully opaque. Any transparency therefore sets hasAlpha.
                boolean hasAlpha = alphaSum < ((float) length);
                int detail = hasAlpha ? 5 : 7;
                // The longer side gets detail coefficients and the shorter side proportionally
                // fewer, with a minimum of 1. For an opaque 100x50 image, detail is 7, countX is 7
                // and countY is round(3.5) = 4.
                int countX = Math.max(1, Math.round((float) (detail * scaledWidth) / Math.max(scaledWidth, scaledHeight)));
                int countY = Math.max(1, Math.round((float) (detail * scaledHeight) / Math.max(scaledWidth, scaledHeight)));
                float[] lChannel = new float[length];
                float[] pChannel = new float[length];
                int n = 0;
                float[] qChannel = new float[length];
                float[] aChannel = new float[length];
                // Composites each pixel over the average colour by its alpha, then splits it into
                // three channels. L is the mean of red, green and blue, P is the red-green average
                // minus blue, and Q is red minus green. An opaque pure red pixel gives red 1,
                // green 0 and blue 0, hence L = 1/3, P = 0.5 and Q = 1.
                while (n < length) {
                    float pixelAlpha = (Color.alpha(pixels[n]) & 0xff) / 255.0f;
                    float inverseAlpha = 1.0f - pixelAlpha;
                    float weight = pixelAlpha / 255.0f;
                    float red = (Color.red(pixels[n]) * weight) + (avgRed * inverseAlpha);
                    float green = (Color.green(pixels[n]) * weight) + (avgGreen * inverseAlpha);
                    float blue = (inverseAlpha * avgBlue) + (Color.blue(pixels[n]) * weight);
                    lChannel[n] = ((red + green) + blue) / 3.0f;
                    pChannel[n] = ((red + green) / 2.0f) - blue;
                    qChannel[n] = red - green;
                    aChannel[n] = pixelAlpha;
                    n++;
                }
                // L keeps the computed counts but never uses fewer than 3 per side, while P and Q
                // always use a 3 by 3 grid. An opaque 100x50 image therefore gives L a 7 by 4
                // grid.
                ComponentEncoder componentEncoder = new ComponentEncoder(Math.max(3, countX), Math.max(3, countY));
                componentEncoder.load(scaledWidth, scaledHeight, lChannel);
                ComponentEncoder componentEncoder2 = new ComponentEncoder(3, 3);
                componentEncoder2.load(scaledWidth, scaledHeight, pChannel);
                ComponentEncoder componentEncoder3 = new ComponentEncoder(3, 3);
                componentEncoder3.load(scaledWidth, scaledHeight, qChannel);
                // Packs 24 bits. L peak times 63 goes in bits 0 to 5. P and Q peaks are mapped by
                // x*31.5+31.5 into bits 6 to 11 and 12 to 17, so a peak of -1 gives 0 and a peak
                // of 1 gives 63. L scale times 31 goes in bits 18 to 22, and the transparency flag
                // goes in bit 23.
                int header = Math.round(componentEncoder.peak * 63.0f)
                        | (Math.round((componentEncoder2.peak * 31.5f) + 31.5f) << 6)
                        | (Math.round((componentEncoder3.peak * 31.5f) + 31.5f) << 12)
                        | (Math.round(componentEncoder.scale * 31.0f) << 18)
                        | (hasAlpha ? 8388608 : 0);
                // A square image does not count as landscape, so its countX is the count stored.
                int landscape = scaledWidth > scaledHeight ? 1 : 0;
                int shortCount = landscape != 0 ? countY : countX;
                // The shorter side's coefficient count goes in bits 0 to 2, P and Q scales times
                // 63 in bits 3 to 8 and 9 to 14, and the landscape flag in bit 15. A 100x50 image
                // stores shortCount 4 with the flag set.
                int header2 = (landscape != 0 ? 32768 : 0) | ((Math.round(componentEncoder2.scale * 63.0f) << 3) | shortCount | (Math.round(componentEncoder3.scale * 63.0f) << 9));
                if (hasAlpha) {
                    // Only images with transparency get an alpha encoder, and it uses a fixed 5 by
                    // 5 grid.
                    ComponentEncoder componentEncoder4 = new ComponentEncoder(5, 5);
                    componentEncoder4.load(scaledWidth, scaledHeight, aChannel);
                    alphaEncoder = componentEncoder4;
                }
                // Transparent images need a sixth header byte to hold the alpha peak and scale.
                int headerSize = hasAlpha ? 6 : 5;
                int componentsLength = componentEncoder.components.length + componentEncoder2.components.length + componentEncoder3.components.length;
                if (hasAlpha) {
                    alphaEncoder.getClass();
                    alphaLength = alphaEncoder.components.length;
                } else {
                    alphaLength = 0;
                }
                // Adding 1 before halving rounds up, so an odd total component count still gets
                // room. For example, 21 components and a 5-byte header give 11 + 5 = 16 bytes.
                byte[] hash = new byte[((componentsLength + alphaLength + 1) / 2) + headerSize];
                // The 24-bit header is written low byte first into bytes 0 to 2, and the 16-bit
                // second header goes into bytes 3 and 4.
                hash[0] = (byte) header;
                hash[1] = (byte) (header >> 8);
                hash[2] = (byte) (header >> 16);
                hash[3] = (byte) header2;
                hash[4] = (byte) (header2 >> 8);
                if (hasAlpha) {
                    alphaEncoder.getClass();
                    // Alpha peak times 15 fills the low four bits, and alpha scale times 15 fills
                    // the high four bits.
                    hash[5] = (byte) (Math.round(alphaEncoder.peak * 15.0f) | (Math.round(alphaEncoder.scale * 15.0f) << 4));
                }
                // Each writeTo returns a value that becomes the last argument of the next call.
                // This chains the writes in the order L, P, Q and finally alpha.
                int offset = componentEncoder3.writeTo(headerSize, hash, componentEncoder2.writeTo(headerSize, hash, componentEncoder.writeTo(headerSize, hash, 0)));
                if (hasAlpha) {
                    alphaEncoder.getClass();
                    alphaEncoder.writeTo(headerSize, hash, offset);
                }
                // Flag 2 is Base64.NO_WRAP, so the result is a single line with no line breaks.
                String encodeToString = Base64.encodeToString(hash, 2);
                encodeToString.getClass();
                return encodeToString;
            default:
                // Among the constants, only index 29 reaches this branch. It null-checks a Value
                // and returns the integer 0, boxed.
                Value value2 = (Value) obj;
                value2.getClass();
                return 0;
        }
    }
}
