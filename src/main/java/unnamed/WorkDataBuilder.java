/*
 * Acts as a single object behind many callback, builder and writer interfaces. The int kind chosen
 * by a constructor decides what the untyped target field holds, so it also decides which methods
 * can be used. Each method casts target to the type it needs, and a target of another type makes
 * that cast throw ClassCastException. Kind 13 gathers typed key/value pairs through put and putAll
 * and hands them to buildData. A ByteArrayOutputStream target backs the DER writing methods, which
 * emit identifier, then length, then content octets in that order. Other targets serve
 * secure-store decryption, a camera capture contract, an image disk cache, log forwarding and
 * camera provider shutdown.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Window;

import com.facebook.react.bridge.ReactApplicationContext;
import com.tencent.mm.opensdk.openapi.SendReqCallback;
import com.tencent.mm.opensdk.utils.ILog;

import expo.modules.imagepicker.CameraType;
import expo.modules.imagepicker.ImagePickerOptions;
import expo.modules.imagepicker.MediaType;
import expo.modules.kotlin.views.ComposeFunctionHolder;
import expo.modules.securestore.SecureStoreOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Provider;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkDataBuilder implements MenuPresenterCallback, ConnectionReportCallback, FontLoadCallback, IntentContract,
        KeyStoreEncryptor, InternalProvider, ResultCallback, OptionsBuilder, SendReqCallback, ILog, ProgressListener,
        ImageDiskCacheFactory, OptionsFactory, PairFunction {
    public static final int[] FIELD_NUMBER_ORDER = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 31, 20, 21, 22, 23, 24, 25, 33, 26, 34, 35, 27, 28, 29, 30, 32};
    public final int kind;
    /**
     * Untyped state shared by every method; its runtime type must match what the method being
     * called casts it to.
     */
    public Object target;

    /**
     * Generic form: stores any kind/target pair unchecked, for the kinds whose methods only
     * forward to an existing object.
     */
    public WorkDataBuilder(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    public WorkDataBuilder(int i) {
        this.kind = i;
        // Kind 5 gets an empty AtomicReference, 12 a SharedRegistry, 13 the LinkedHashMap that put
        // and buildData use, and 15 keeps the default null. Every kind not listed gets an
        // IntFlagSet for setFlag.
        switch (i) {
            case 5:
                this.target = new AtomicReference<>(null);
                return;
            case 12:
                this.target = new SharedRegistry();
                return;
            case 13:
                this.target = new LinkedHashMap<>();
                return;
            case 15:
                return;
            case 23:
                this.target = null;
                return;
            default:
                this.target = new IntFlagSet(5);
                return;
        }
    }

    public WorkDataBuilder(com.google.android.gms.common.internal.a client) {
        // Kind 6: the client that onReportServiceBinding reports to; requireNonNull rejects a null
        // client here, at construction, rather than on the first callback.
        this.kind = 6;
        Objects.requireNonNull(client);
        this.target = client;
    }

    public WorkDataBuilder(Set entries) {
        // Kind 0: fills a HashMap from the set's ServiceEntry elements; a null element throws at
        // the getClass call.
        this.kind = 0;
        this.target = new HashMap<>();
        for (ServiceEntry entry : (Set<ServiceEntry>) entries) {
            HashMap services = (HashMap) this.target;
            entry.getClass();
            services.put(ServiceType.class, entry.instance);
        }
    }

    public WorkDataBuilder(Context context) {
        // Kind 26: wraps the context so buildDiskCache can read its cache directory.
        this.kind = 26;
        this.target = new ContextHolder(context);
    }

    public WorkDataBuilder(ReactApplicationContext context, AesEncryptor encryptor) {
        // Kind 24: target is the AES encryptor that decryptItem delegates to; a null encryptor
        // throws here.
        this.kind = 24;
        encryptor.getClass();
        this.target = encryptor;
        new SecureRandom();
    }

    // Number of octets needed to encode a definite length.
    public static int lengthOctetCount(int length) {
        // Short form fits in one octet. Longer lengths need one count octet plus one octet per
        // significant byte. Example: 300 shifts to 1 then 0, giving 3 octets (0x82 0x01 0x2C). A
        // negative length also takes the first branch.
        if (length < 128) {
            return 1;
        }
        int count = 2;
        while (true) {
            length >>>= 8;
            if (length == 0) {
                return count;
            }
            count++;
        }
    }

    public static int encodedLength(int contentLength, boolean withIdentifier) {
        // Counts a single identifier octet, matching writeIdentifierIfNeeded. Example: 200 content
        // octets with identifier give 2 + 1 + 200 = 203.
        return lengthOctetCount(contentLength) + (withIdentifier ? 1 : 0) + contentLength;
    }

    // Number of octets needed to encode an identifier with the given tag number.
    public static int tagNumberOctetCount(int tagNumber) {
        // Tag numbers from 0 to 30 fit in the identifier octet itself. Larger numbers take a
        // leading octet plus one octet per 7 bits. Example: 200 shifts to 1 then 0, giving 3,
        // which matches what writeTag writes for 200.
        if (tagNumber < 31) {
            return 1;
        }
        int count = 2;
        while (true) {
            tagNumber >>>= 7;
            if (tagNumber == 0) {
                return count;
            }
            count++;
        }
    }

    public static void setDelegate(WorkDataBuilder factory, InternalProvider delegate) {
        // Assigns only once: a second call with a delegate already present goes to
        // ProviderChecks.illegalState instead of replacing it.
        if ((InternalProvider) factory.target == null) {
            factory.target = delegate;
            return;
        }
        ProviderChecks.illegalState();
    }

    @Override
    public OptionsBuilder useDefaultSettings() {
        return this;
    }

    @Override
    public OptionsBuilder setSource(OptionSource source) {
        source.getClass();
        return this;
    }

    @Override
    public OptionsBuilder setTarget(OptionTarget optionTarget) {
        optionTarget.getClass();
        return this;
    }

    @Override
    public boolean onOpenSubMenu(MenuModel menu) {
        // Target is a CompatDelegate; the submenu is reported to the window callback with feature
        // id 108, and true is returned even when no callback is set.
        Window.Callback callback = ((CompatDelegate) this.target).window.getCallback();
        if (callback != null) {
            callback.onMenuOpened(108, menu);
        }
        return true;
    }

    @Override
    public OptionsBuilder useFallbackSettings() {
        return this;
    }

    public void setFlag(int flag, boolean enabled) {
        // Target must be the IntFlagSet made by the default constructor branch; only the enabled
        // case changes the set.
        IntFlagSet flags = (IntFlagSet) this.target;
        if (enabled) {
            flags.add(flag);
            return;
        }
        flags.getClass();
    }

    public WorkData buildData() {
        // Wraps the kind 13 map, in insertion order, and runs WorkDataChecks.validate before the
        // caller sees the result.
        WorkData data = new WorkData((LinkedHashMap) this.target);
        WorkDataChecks.validate(data);
        return data;
    }

    public Object decryptItem(String key, JSONObject payload, KeyStore.PrivateKeyEntry keyEntry, SecureStoreOptions options,
            AuthenticationHelper authenticationHelper, SuspendContinuation continuation)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException,
            AuthenticationException, DecryptionException {
        // The payload's "esk" field is the Base64 (default flags) RSA-encrypted AES key; a missing
        // field makes getString throw JSONException.
        byte[] encryptedSecretKey = Base64.decode(payload.getString("esk"), 0);
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.getClass();
        // Mode 2 is Cipher.DECRYPT_MODE: the key store's private key unwraps the secret key bytes,
        // which then become an AES key for the encryptor.
        cipher.init(2, keyEntry.getPrivateKey());
        byte[] secretKeyBytes = cipher.doFinal(encryptedSecretKey);
        SecretKeySpec secretKey = new SecretKeySpec(secretKeyBytes, "AES");
        KeyStore.SecretKeyEntry secretKeyEntry = new KeyStore.SecretKeyEntry(secretKey);
        return ((AesEncryptor) this.target).decryptItem(key, payload, secretKeyEntry, options, authenticationHelper, continuation);
    }

    public DerStreamWriter asDerWriter() {
        // Both writer views wrap the same ByteArrayOutputStream target, so octets from either land
        // in one buffer.
        return new DerStreamWriter(2, (ByteArrayOutputStream) this.target);
    }

    public DlStreamWriter asDlWriter() {
        return new DlStreamWriter(2, (ByteArrayOutputStream) this.target);
    }

    public Object registerComposeFunction(NamedCallable callable) {
        callable.getClass();
        // Target is the module builder that receives the function definition. Argument types are
        // resolved first: a ComposeFunctionHolder of ComposableScope, then an int.
        ModuleDefinitionBuilder builder = (ModuleDefinitionBuilder) this.target;
        String name = callable.getName();
        Map cache = AnyTypeCache.cache;
        Pair holderKey = new Pair<>(Reflect.factory.classOf(ComposeFunctionHolder.class), Boolean.FALSE);
        AnyTypeSpec holderType = (AnyTypeSpec) cache.get(holderKey);
        // Cache miss: ConverterLookup is tried first. Any Throwable it raises is caught as a
        // FailureResult, which sends control to the reflective ConverterFactory fallback. The spec
        // built here is used locally.
        if (holderType == null) {
            Object converter;
            try {
                TypeDescriptor descriptor = ConverterLookup.find(TypeFactory.create(ComposeFunctionHolder.class, false,
                        Arrays.asList(new TypeArgument[]{TypeFactory.argument(ComposableScope.class, false, null)})));
                ConverterKind converterKind = ConverterKind.FUNCTION_HOLDER;
                converter = new TypeConverterEntry(descriptor, converterKind);
            } catch (Throwable e) {
                converter = new FailureResult(e);
            }
            TypeConverterEntry entry = (TypeConverterEntry) (converter instanceof FailureResult ? null : converter);
            if (entry == null) {
                Variance variance = Variance.INVARIANT;
                entry = ConverterFactory.fromType(Reflect.parameterizedType(ComposeFunctionHolder.class,
                        TypeProjections.invariant(Reflect.typeOf(ComposableScope.class))));
            }
            holderType = new AnyTypeSpec(null, entry);
        }
        Map intCache = AnyTypeCache.cache;
        Pair intKey = new Pair<>(Reflect.factory.classOf(Integer.class), Boolean.FALSE);
        AnyTypeSpec intType = (AnyTypeSpec) intCache.get(intKey);
        // Same lookup and fallback pattern for the int argument, keyed by Integer with the flag
        // false.
        if (intType == null) {
            Object converter;
            try {
                TypeDescriptor descriptor = ConverterLookup.find(TypeFactory.intType);
                ConverterKind converterKind = ConverterKind.INTEGER;
                converter = new TypeConverterEntry(descriptor, converterKind);
            } catch (Throwable e) {
                converter = new FailureResult(e);
            }
            TypeConverterEntry entry = (TypeConverterEntry) (converter instanceof FailureResult ? null : converter);
            TypeConverterEntry resolved = entry == null ? ConverterFactory.fromType(Reflect.typeOf(int.class)) : entry;
            intType = new AnyTypeSpec(null, resolved);
        }
        // Registers the name with exactly two argument specs, in holder-then-int order, and
        // returns a reference to the same name with 0.
        builder.defineFunction(name, new AnyTypeSpec[]{holderType, intType});
        return new FunctionReference(callable.getName(), 0);
    }

    // Primitive arrays are stored boxed; unsupported types are rejected.
    public void put(Object value, String key) {
        // A null key throws here. A null value skips type checking and is stored as null.
        key.getClass();
        Map values = (LinkedHashMap) this.target;
        if (value != null) {
            ReflectFactory factory = Reflect.factory;
            ClassReference type = factory.classOf(value.getClass());
            // Accepted as is: the listed scalar classes, String, and boxed arrays of those element
            // types.
            boolean supported = type.equals(factory.classOf(boolean.class))
                    || type.equals(factory.classOf(byte.class))
                    || type.equals(factory.classOf(int.class))
                    || type.equals(factory.classOf(long.class))
                    || type.equals(factory.classOf(float.class))
                    || type.equals(factory.classOf(double.class))
                    || type.equals(factory.classOf(String.class))
                    || type.equals(factory.classOf(Boolean[].class))
                    || type.equals(factory.classOf(Byte[].class))
                    || type.equals(factory.classOf(Integer[].class))
                    || type.equals(factory.classOf(Long[].class))
                    || type.equals(factory.classOf(Float[].class))
                    || type.equals(factory.classOf(Double[].class))
                    || type.equals(factory.classOf(String[].class));
            // Primitive arrays are copied element by element into boxed arrays, so the map holds
            // only boxed arrays. Example: int[]{1, 2} is stored as Integer[]{1, 2}.
            if (!supported) {
                Object[] boxed;
                if (type.equals(factory.classOf(boolean[].class))) {
                    boolean[] array = (boolean[]) value;
                    String tag = ArrayBoxing.TAG;
                    Boolean[] result = new Boolean[array.length];
                    for (int i = 0; i < array.length; i++) {
                        result[i] = array[i];
                    }
                    boxed = result;
                } else if (type.equals(factory.classOf(byte[].class))) {
                    byte[] array = (byte[]) value;
                    String tag = ArrayBoxing.TAG;
                    Byte[] result = new Byte[array.length];
                    for (int i = 0; i < array.length; i++) {
                        result[i] = array[i];
                    }
                    boxed = result;
                } else if (type.equals(factory.classOf(int[].class))) {
                    int[] array = (int[]) value;
                    String tag = ArrayBoxing.TAG;
                    Integer[] result = new Integer[array.length];
                    for (int i = 0; i < array.length; i++) {
                        result[i] = array[i];
                    }
                    boxed = result;
                } else if (type.equals(factory.classOf(long[].class))) {
                    long[] array = (long[]) value;
                    String tag = ArrayBoxing.TAG;
                    Long[] result = new Long[array.length];
                    for (int i = 0; i < array.length; i++) {
                        result[i] = array[i];
                    }
                    boxed = result;
                } else if (type.equals(factory.classOf(float[].class))) {
                    float[] array = (float[]) value;
                    String tag = ArrayBoxing.TAG;
                    Float[] result = new Float[array.length];
                    for (int i = 0; i < array.length; i++) {
                        result[i] = array[i];
                    }
                    boxed = result;
                } else {
                    if (!type.equals(factory.classOf(double[].class))) {
                        // Any other type goes to ArgumentFailures.invalidType, and the early
                        // return keeps it out of the map.
                        ArgumentFailures.invalidType("Key ", key, " has invalid type ", type);
                        return;
                    }
                    double[] array = (double[]) value;
                    String tag = ArrayBoxing.TAG;
                    Double[] result = new Double[array.length];
                    for (int i = 0; i < array.length; i++) {
                        result[i] = array[i];
                    }
                    boxed = result;
                }
                value = boxed;
            }
        }
        // LinkedHashMap keeps first-insertion order; putting an existing key replaces its value
        // but leaves its position.
        values.put(key, value);
    }

    public void putAll(HashMap map) {
        map.getClass();
        // Entries go through put one by one in HashMap iteration order; a non-String key throws
        // ClassCastException at the cast.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String key = (String) entry.getKey();
            put(entry.getValue(), key);
        }
    }

    public void write(int i) throws IOException {
        ((ByteArrayOutputStream) this.target).write(i);
    }

    public void writeBytes(byte[] bytes, int offset, int length) throws IOException {
        ((ByteArrayOutputStream) this.target).write(bytes, offset, length);
    }

    // Short form below 128, otherwise a count octet followed by the big-endian length.
    public void writeLength(int length) throws IOException {
        if (length < 128) {
            write(length);
            return;
        }
        // Five octets cover a count octet plus up to four length octets for any int. Length octets
        // are filled from the end toward the front.
        byte[] stack = new byte[5];
        int pos = stack.length;
        do {
            stack[--pos] = (byte) length;
            length >>>= 8;
        } while (length != 0);
        int count = stack.length - pos;
        // High bit marks the long form; the low bits carry the octet count. Example: 300 fills
        // 0x01 0x2C, then the prefix 0x82, and 3 octets are written.
        stack[--pos] = (byte) (0x80 | count);
        writeBytes(stack, pos, count + 1);
    }

    public void writeEncodables(DerEncodable[] elements) throws IOException {
        for (DerEncodable element : elements) {
            // Each element is converted to its primitive and encoded with its own identifier, in
            // array order.
            element.toDerPrimitive().encodeTo(this, true);
        }
    }

    public void writeEncoded(int identifier, boolean withIdentifier, byte[] contents) throws IOException {
        // Order matters: identifier, then definite length, then contents, or the result cannot be
        // decoded.
        writeIdentifierIfNeeded(identifier, withIdentifier);
        writeLength(contents.length);
        writeBytes(contents, 0, contents.length);
    }

    // Indefinite-length form, terminated by two zero octets.
    public void writeIndefinite(boolean withIdentifier, int identifier, DerEncodable[] elements) throws IOException {
        writeIdentifierIfNeeded(identifier, withIdentifier);
        // 0x80 as the length octet marks indefinite length, so contents need no precomputed size.
        write(128);
        writeEncodables(elements);
        write(0);
        write(0);
    }

    public void writeTag(int flags, int tagNumber) throws IOException {
        if (tagNumber < 31) {
            write(flags | tagNumber);
            return;
        }
        // High tag number form: the last octet holds the low 7 bits, and earlier octets set bit 8
        // to signal continuation. Example: tag 200 writes flags|0x1F, 0x81, 0x48.
        byte[] stack = new byte[6];
        int pos = 5;
        stack[5] = (byte) (tagNumber & 0x7f);
        while (tagNumber > 127) {
            tagNumber >>>= 7;
            pos--;
            stack[pos] = (byte) (tagNumber & 0x7f | 0x80);
        }
        pos--;
        stack[pos] = (byte) (flags | 0x1f);
        writeBytes(stack, pos, 6 - pos);
    }

    public void writeIdentifierIfNeeded(int identifier, boolean withIdentifier) throws IOException {
        if (withIdentifier) {
            write(identifier);
        }
    }

    public void writePrimitive(DerPrimitive primitive) throws IOException {
        primitive.encodeTo(this, true);
    }

    @Override
    public void onSuccess(Object value) {
        // Kind 10 forwards the value to its handler. Other kinds expect Void, so a non-null value
        // of any other type throws ClassCastException at the cast.
        switch (this.kind) {
            case 10:
                ((ValueHandler) this.target).invoke(value);
                return;
            default:
                Void result = (Void) value;
                return;
        }
    }

    public void writePrimitives(DerPrimitive[] primitives) throws IOException {
        // Same as writeEncodables but for values that are already primitives; each is written with
        // its identifier.
        for (DerPrimitive primitive : primitives) {
            primitive.encodeTo(this, true);
        }
    }

    @Override
    public void onCloseMenu(MenuModel menu, boolean allMenusAreClosing) {
        ((CompatDelegate) this.target).closeActionMenu(menu);
    }

    @Override
    public ImageDiskCache buildDiskCache() {
        // Uses the context from the kind 26 constructor. No cache directory, or a subdirectory
        // that is not a directory and cannot be created, yields null instead of a cache.
        File cacheDir = ((Context) ((ContextHolder) this.target).context).getCacheDir();
        File file;
        if (cacheDir == null) {
            file = null;
        } else {
            file = new File(cacheDir, "image_manager_disk_cache");
        }
        if (file == null || !file.isDirectory() && !file.mkdirs()) {
            return null;
        }
        FileDiskCache cache = new FileDiskCache();
        cache.keyGenerator = new CacheKeyGenerator(15);
        cache.directory = file;
        // Maximum size is 262144000 bytes, which is 250 × 1024 × 1024.
        cache.maxSize = 262144000L;
        cache.writeLocks = new WriteLockPool(8);
        return cache;
    }

    @Override
    public String getKeyStoreAlias(SecureStoreOptions options) {
        options.getClass();
        // Alias joins the cipher transformation and the keychain service. Example: service "auth"
        // gives "RSA/None/PKCS1Padding:auth".
        return Texts.concat("RSA/None/PKCS1Padding:", options.getKeychainService());
    }

    @Override
    public Intent createIntent(ContractContext context, Serializable input) {
        CameraLaunchInput launchInput = (CameraLaunchInput) input;
        launchInput.getClass();
        ImagePickerOptions options = launchInput.options;
        // The capture app writes to the file URI taken from the launch input, passed as the
        // "output" extra.
        Intent intent = new Intent(options.getNativeMediaTypes().toCameraIntentAction())
                .putExtra("output", Uri.parse(launchInput.fileUri));
        intent.getClass();
        // Flags 3 combine FLAG_GRANT_READ_URI_PERMISSION and FLAG_GRANT_WRITE_URI_PERMISSION so
        // the camera app can write to that URI.
        intent.addFlags(3);
        // The duration limit applies only when the action resolved from the media types is video
        // capture.
        if (Equality.areEqual(options.getNativeMediaTypes().toCameraIntentAction(), "android.media.action.VIDEO_CAPTURE")) {
            intent.putExtra("android.intent.extra.durationLimit", options.getVideoMaxDuration());
        }
        // Several facing extras are set together for each camera side, front with 1 and true, back
        // with CAMERA_FACING 0 and false.
        if (options.getCameraType() == CameraType.FRONT) {
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
            return intent;
        }
        intent.putExtra("android.intent.extras.LENS_FACING_BACK", 1);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", false);
        return intent;
    }

    @Override
    public Object parseResult(Serializable input, int resultCode, Intent intent) {
        CameraLaunchInput launchInput = (CameraLaunchInput) input;
        // 0 is Activity.RESULT_CANCELED. Any other code counts as success, and the returned intent
        // is ignored in favour of the launch input's file URI.
        if (resultCode == 0) {
            return CancelledResult.INSTANCE;
        }
        Uri uri = Uri.parse(launchInput.fileUri);
        uri.getClass();
        Context context = ((AppContextProvider) this.target).getAppContext().host.getContext();
        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.getClass();
            // The media type is detected through the content resolver and returned as the single
            // pair in the picked result.
            MediaType type = MediaTypes.detect(contentResolver, uri);
            return new PickedResult(Lists.of(new Pair<>(type, uri)));
        }
        // A missing host context goes to Failures.illegalState instead of returning a result.
        Failures.illegalState("React Application Context is null");
        return null;
    }

    @Override
    public OptionsBuilder setEntries(List entries) {
        return this;
    }

    @Override
    public OptionsBuilder setMode(int mode) {
        // Mode 0 throws NullPointerException via throw null; other modes leave the builder
        // unchanged.
        if (mode == 0) {
            throw null;
        }
        return this;
    }

    @Override
    public Object get() {
        // Reads the delegate set by setDelegate; calling before it is set goes to
        // ProviderChecks.illegalState and returns null.
        Provider delegate = (InternalProvider) this.target;
        if (delegate != null) {
            return delegate.get();
        }
        ProviderChecks.illegalState();
        return null;
    }

    @Override
    public OptionsBuilder setFilter(OptionFilter filter) {
        return this;
    }

    @Override
    public void i(String tag, String message) {
        ((EventEmitter) this.target).emit("onLog", MapUtils.mapOf(new Pair<>("log", message), new Pair<>("level", "info")));
    }

    @Override
    public Object apply(Object first, Object second) {
        // The first argument is ignored; only the second is transformed.
        return ((ValueTransformer) this.target).transform(second);
    }

    @Override
    public void onFailure(Throwable error) {
        // Shutdown runs in three steps. First a provider task runs on the main thread. Then the
        // camera runtime, if any, is stopped. Finally the provider's futures and caches are reset.
        CameraProviderHolder provider = (CameraProviderHolder) this.target;
        ProviderTask mainThreadTask = new ProviderTask(4, provider);
        if (ThreadChecks.isMainThread()) {
            mainThreadTask.run();
        } else {
            // Runs the task on the main thread and waits for it to finish.
            CountDownLatch latch = new CountDownLatch(1);
            StateChecks.checkState("Unable to post to main thread",
                    new Handler(Looper.getMainLooper()).post(new LatchedRunnable(mainThreadTask, latch, 3)));
            try {
                // A main-thread task that does not finish within 30 seconds throws
                // IllegalStateException, and an interrupt is rethrown wrapped.
                if (!latch.await(30000L, TimeUnit.MILLISECONDS)) {
                    throw new IllegalStateException("Timeout to wait main thread execution");
                }
            } catch (InterruptedException e) {
                throw new WrappedException((Throwable) e);
            }
        }
        CameraRuntime runtime = (CameraRuntime) provider.cameraRuntime;
        PendingResult shutdownFuture;
        if (runtime != null) {
            runtime.getClass();
            CameraFactory factory = runtime.cameraFactory;
            factory.getClass();
            CoordinatorTasks.runWith(factory.coordinator, new ProviderAction(18, provider));
            CameraRuntime current = (CameraRuntime) provider.cameraRuntime;
            current.getClass();
            Object lock = current.lock;
            synchronized (lock) {
                // Pending retries posted with the "retry_token" token are removed under the
                // runtime lock before the state is read.
                current.handler.removeCallbacksAndMessages("retry_token");
                // State ordinal 0 finishes at once with a completed future, and ordinal 1 throws
                // while the runtime is initializing. Ordinals 2 and 3 set state 5, stop the
                // executor and create a new shutdown future. Any other state reuses the future
                // already stored.
                int state = EnumOrdinals.ordinalOf(current.state);
                if (state != 0) {
                    if (state == 1) {
                        throw new IllegalStateException("CameraX could not be shutdown when it is initializing.");
                    }
                    if (state == 2 || state == 3) {
                        current.state = 5;
                        CameraRuntime.shutdownExecutor(current.executor);
                        current.shutdownFuture = CallbackFutures.create(new CameraTask(7, current));
                    }
                    shutdownFuture = current.shutdownFuture;
                } else {
                    current.state = 5;
                    shutdownFuture = CompletedFuture.NULL_RESULT;
                }
            }
        } else {
            shutdownFuture = CompletedFuture.NULL_RESULT;
        }
        shutdownFuture.getClass();
        // Under the provider lock, the new shutdown future replaces the initialize future and the
        // camera maps are emptied. Runtime and context are cleared after that.
        synchronized (provider.lock) {
            provider.initializeFuture = null;
            provider.shutdownFuture = shutdownFuture;
            ((HashMap) provider.cameraInfoMap).clear();
            ((HashSet) provider.cameraConfigs).clear();
        }
        provider.setRuntimeAndContext(null, null);
    }

    @Override
    public KeyStore.Entry initializeKeyStoreEntry(KeyStore keyStore, SecureStoreOptions options) {
        keyStore.getClass();
        options.getClass();
        // Always throws. sneakyThrow raises the checked EncryptorException itself, and the throw
        // keyword only lets the method end without a return.
        throw sneakyThrow(new EncryptorException("Tried to initialize HybridAESEncryptor key store entry on Android SDK >= 23. This shouldn't happen. If you see this message report an issue at https://github.com/expo/expo.",
                9));
    }

    @Override
    public void onStarted(Object event) {
        // Casts the event and null-checks the target; nothing else happens. The same holds for
        // onProgress and onCompleted.
        ProgressEvent progressEvent = (ProgressEvent) event;
        ((ProgressOwner) this.target).getClass();
    }

    @Override
    public String getExtendedKeyStoreAlias(SecureStoreOptions options, boolean requireAuthentication) {
        options.getClass();
        // Example: service "auth" with authentication required gives
        // "RSA/None/PKCS1Padding:auth:keystoreAuthenticated".
        String suffix = requireAuthentication ? "keystoreAuthenticated" : "keystoreUnauthenticated";
        return TextParts.concat(getKeyStoreAlias(options), ":", suffix);
    }

    @Override
    public void onProgress(Object event) {
        ProgressEvent progressEvent = (ProgressEvent) event;
        ((ProgressOwner) this.target).getClass();
    }

    @Override
    public void onSendFinish(boolean success) {
        ((SendResultCallback) this.target).onResult(success);
    }

    @Override
    public OptionsBuilder enableCaching() {
        return this;
    }

    @Override
    public OptionsBuilder enableLogging() {
        return this;
    }

    @Override
    public OptionsBuilder setHandler(OptionHandler handler) {
        handler.getClass();
        return this;
    }

    @Override
    public OptionsBuilder setExecutor(OptionExecutor executor) {
        executor.getClass();
        return this;
    }

    @Override
    public void onFontRetrieved(Typeface typeface) {
        TextStyleHolder holder = (TextStyleHolder) this.target;
        // The holder is invalidated only when updateTypeface reports a change, so an identical
        // typeface causes no redraw.
        if (holder.updateTypeface(typeface)) {
            holder.invalidate(false);
        }
    }

    @Override
    public OptionsBuilder enableRetries() {
        return this;
    }

    @Override
    public void v(String tag, String message) {
        ((EventEmitter) this.target).emit("onLog", MapUtils.mapOf(new Pair<>("log", message), new Pair<>("level", "verbose")));
    }

    @Override
    public void w(String tag, String message) {
        ((EventEmitter) this.target).emit("onLog", MapUtils.mapOf(new Pair<>("log", message), new Pair<>("level", "warning")));
    }

    @Override
    public void onReportServiceBinding(ConnectionStatus status) {
        // Status code 0 counts as success and calls back into the client. Any other code goes to
        // the failure listener, if one is set.
        boolean succeeded = status.code == 0;
        com.google.android.gms.common.internal.a client = (com.google.android.gms.common.internal.a) this.target;
        if (succeeded) {
            client.h(null, client.y);
            return;
        }
        FailureListenerHolder holder = client.p;
        if (holder != null) {
            ((FailureListener) holder.listener).onConnectionFailed(status);
        }
    }

    @Override
    public void onCompleted(Object event) {
        ProgressEvent progressEvent = (ProgressEvent) event;
        ((ProgressOwner) this.target).getClass();
    }

    @Override
    public OptionsBuilder setListener(OptionListener listener) {
        listener.getClass();
        return this;
    }

    @Override
    public OptionsBuilder enableMetrics() {
        return this;
    }

    @Override
    public OptionsBuilder setPolicy(OptionPolicy policy) {
        return this;
    }

    @Override
    public OptionsBuilder enableValidation() {
        return this;
    }

    @Override
    public void e(String tag, String message) {
        ((EventEmitter) this.target).emit("onLog", MapUtils.mapOf(new Pair<>("log", message), new Pair<>("level", "error")));
    }

    @Override
    public BuiltOptions build() {
        // The option setters change nothing, so the result is the FixedOptions the target already
        // held.
        return (FixedOptions) this.target;
    }

    @Override
    public void d(String tag, String message) {
        ((EventEmitter) this.target).emit("onLog", MapUtils.mapOf(new Pair<>("log", message), new Pair<>("level", "debug")));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception object propagates
        // unchanged even when it is checked.
        throw (T) thrown;
    }
}
