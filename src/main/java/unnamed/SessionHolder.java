/*
 * Bundles many unrelated roles into one two-slot object: each constructor fixes `kind` and fills
 * `primary` and `secondary`, and each method casts those slots to the types its role needs. Roles
 * include a media session owner with its controller, an annotation loader over protobuf
 * extensions, camera zoom and open helpers, an action-mode wrapper, an HTTP callback that settles
 * a promise, a Markdown heading buffer and a reflective instance-factory chooser. Callers must
 * call only the methods that match how the instance was built; a method used on the wrong kind
 * fails with a ClassCastException or a null dereference. No method checks `kind` except
 * `toString`.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaCodec;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.Trace;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.uimanager.events.EventDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Provider;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Multi-purpose holder; `kind` selects which role the two slots play.
public class SessionHolder implements EventConsumer, AnnotationLoader, ZoomCompat, RecoveryStrategy, FailureCallback,
        FileTreeVisitor, SpanCallback, HttpCallback {
    /**
     * First slot; its type depends on the constructor used, for example a LinkedList queue, a
     * Handler, a Context, a promise or a heading level.
     */
    public Object primary;
    /**
     * Second slot; null until set for several kinds, and `runWhenReady` treats null as "not ready
     * yet".
     */
    public Object secondary;
    /**
     * Role selector; fixed at construction and read only by the switch in this constructor and by
     * `toString`.
     */
    public final int kind;

    public SessionHolder(int kind) {
        this.kind = kind;
        // Kinds without a case fall to the default and get a LinkedList in `primary`, which is the
        // queue `runWhenReady` appends to.
        switch (kind) {
            case 16 -> {
                // The DataOutputStream in `secondary` writes into this same buffer, so `toBytes`
                // can reset and read the buffer directly; 512 is only the starting capacity.
                ByteArrayOutputStream stream = new ByteArrayOutputStream(512);
                primary = stream;
                secondary = new DataOutputStream(stream);
            }
            case 20 -> {
                primary = new SparseIntArray();
                secondary = new SparseIntArray();
            }
            case 24 -> {
                Float zero = 0.0F;
                ValueConverter converter = Converters.FLOAT;
                // Only `secondary` is set here, so `primary`, the job slot that `resetAnimation`
                // and `animateOffset` cancel, starts as null.
                secondary =
                        new AnimatedValue(converter, zero, (AnimVector) converter.toVector.invoke(zero), Long.MIN_VALUE, Long.MIN_VALUE, false);
            }
            case 25 -> {
                primary = new AnimationParams(0);
                secondary = null;
            }
            case 26 -> secondary = new StringBuilder();
            case 28 -> {
                primary = new AtomicReference<>();
                secondary = new Counter(0);
            }
            default -> primary = new LinkedList<>();
        }
    }

    /**
     * Stores the two values as given, with no checks; the static DEFAULT and `ofEscapedStrings`
     * use this form.
     */
    public SessionHolder(Object out, Object separator, int kind) {
        super();
        this.kind = kind;
        this.primary = out;
        this.secondary = separator;
    }

    /**
     * Same as the three-argument form with the slots in the opposite argument order;
     * `appendAnchor` is not stored.
     */
    public SessionHolder(Object separator, boolean appendAnchor, Object out, int kind) {
        super();
        this.kind = kind;
        this.secondary = separator;
        this.primary = out;
    }

    /**
     * Pairs a fresh AnimationParams with a value source, which `getValueFrom` and therefore
     * `setParams` later return.
     */
    public SessionHolder(ValueSource source) {
        kind = 25;
        primary = new AnimationParams(0);
        secondary = source;
    }

    /**
     * Leaves both slots null; `z` is not used.
     */
    public SessionHolder(int kind, boolean z) {
        this.kind = kind;
    }


    /**
     * Builds the session implementation, installs a default callback and a controller; an empty or
     * null tag fails before anything else is done.
     */
    public SessionHolder(Context context, String tag, ComponentName mbr, PendingIntent mbrIntent, Bundle sessionInfo) {
        kind = 0;
        // `TextUtils.isEmpty` is true for both null and "", so both reach the illegalArgument
        // branch.
        if (!TextUtils.isEmpty(tag)) {
            if (mbr == null) {
                // Reading the field touches MediaButtonSupport before the receiver lookup.
                int marker = MediaButtonSupport.value;
                ComponentName found = null;
                Intent queryIntent = new Intent("android.intent.action.MEDIA_BUTTON");
                queryIntent.setPackage(context.getPackageName());
                // Searches only this app's package for receivers of the media-button action; a
                // single result is used, while zero or several leave `found` null.
                List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(queryIntent, 0);
                if (receivers.size() == 1) {
                    ActivityInfo activityInfo = receivers.get(0).activityInfo;
                    found = new ComponentName(activityInfo.packageName, activityInfo.name);
                } else if (receivers.size() > 1) {
                    SafeLog.warn(
                            "MediaButtonReceiver",
                            "More than one BroadcastReceiver that handles android.intent.action.MEDIA_BUTTON was found, returning null.");
                }
                mbr = found;
                // Reached with null both when no receiver exists and when the lookup was
                // ambiguous; the session is still created, just without a media-button intent.
                if (mbr == null) {
                    SafeLog.info(
                            "MediaSessionCompat",
                            "Couldn\'t find a unique registered media button receiver in the given context.");
                }
            }
            // A caller-supplied PendingIntent is always kept; one is built only when a receiver
            // component is known and none was given.
            if (mbr != null && mbrIntent == null) {
                Intent mediaButtonIntent = new Intent("android.intent.action.MEDIA_BUTTON");
                mediaButtonIntent.setComponent(mbr);
                int flagMutableCompat;
                if (Build.VERSION.SDK_INT >= 31) {
                    // PendingIntent.FLAG_MUTABLE.
                    flagMutableCompat = 33554432;
                } else {
                    // No mutability flag before API 31.
                    flagMutableCompat = 0;
                }
                mbrIntent =
                        PendingIntent.getBroadcast(
                                context, /* rc= */ 0, mediaButtonIntent, flagMutableCompat);
            }
            // Picks the newest implementation the running SDK supports; all three are used through
            // SessionImplBase below, so each must be that type or a subclass of it.
            if (Build.VERSION.SDK_INT >= 29) {
                primary = new SessionImpl29(context, tag, sessionInfo);
            } else if (Build.VERSION.SDK_INT >= 28) {
                primary = new SessionImpl28(context, tag, sessionInfo);
            } else {
                primary = new SessionImplBase(context, tag, sessionInfo);
            }
            // Callbacks run on the calling thread's looper when it has one, so constructing on a
            // background thread without a looper falls back to the main thread.
            Looper looper = Looper.myLooper();
            if (looper == null) {
                looper = Looper.getMainLooper();
            }
            // `setCallback` reads `primary`, so it must come after the implementation is assigned
            // above.
            setCallback(
                    new DefaultSessionCallback(0),
                    new Handler(looper));
            ((SessionImplBase) primary).session.setMediaButtonReceiver(mbrIntent);
            var mediaControllerCompat = new MediaControllerHolder();
            Collections.synchronizedSet(new HashSet<>());
            // The controller is bound to the new session's token, so it talks to the session
            // created just above.
            mediaControllerCompat.impl =
                    Build.VERSION.SDK_INT >= 29
                            ? new ControllerImpl29(context, ((SessionImplBase) primary).token)
                            : new ControllerImplBase(context, ((SessionImplBase) primary).token);
            secondary = mediaControllerCompat;
        } else {
            Assertions2.illegalArgument("tag must not be null or empty");
            throw null;
        }
    }


    /**
     * Wraps a single-bit flag; the check below accepts only a field with width 1 and value 1, so a
     * multi-bit field fails at construction rather than on first use.
     */
    public SessionHolder(FlagStore logger, BitField bitsGroup) {
        kind = 6;
        this.primary = logger;
        this.secondary = bitsGroup;
        if (bitsGroup.bitWidth != 1 || bitsGroup.value != 1) {
            Assertions2.illegalState(
                    ExceptionFactory.message(
                            "BooleanFlagDelegate can work only with boolean flags (bitWidth = 1 and value = 1), but ",
                            bitsGroup,
                            " was passed"
                    )
            );
            throw null;
        }
    }


    /**
     * The `getClass` calls act as null checks: a null argument throws NullPointerException here
     * instead of later in `openCamera`.
     */
    public SessionHolder(Provider cameraManager, CameraThreads tracker) {
        kind = 7;
        cameraManager.getClass();
        tracker.getClass();
        this.primary = cameraManager;
        this.secondary = tracker;
    }


    public SessionHolder(DeviceHandle mtpDevice) {
        kind = 29;
        this.primary = mtpDevice;
        // Starts with an empty weak reference so later code can test `get()` against null without
        // checking for a missing reference.
        this.secondary = new WeakReference<>(null);
    }


    /**
     * `primary` keeps the extension descriptors read by every load method, while `secondary` does
     * the actual annotation decoding through `deserializeAnnotation`.
     */
    public SessionHolder(StorageProvider storageManager, ModuleHolder module, AnnotationExtensions proto) {
        kind = 3;
        storageManager.getClass();
        proto.getClass();
        this.primary = proto;
        this.secondary = new AnnotationReader(storageManager, module);
    }


    /**
     * Encodes each string once into its escaped byte form and pairs the originals with the encoded
     * options under kind 22.
     */
    public static SessionHolder ofEscapedStrings(String... strings) {
        try {
            // Keeps the IOException handler below legal for the compiler.
            if (false) {
                throw (IOException) null;
            }
            // One encoded entry per input string, in the same order, so index i in the options
            // matches `strings[i]`.
            Bytes[] binaryStrings = new Bytes[strings.length];
            var buffer = new Utf8Buffer();
            for (int i = 0; i < strings.length; i++) {
                String strKt = strings[i];
                String[] replacements = JsonEscapes.replacementChars;
                buffer.writeByte(34);
                int strLen = strKt.length();
                int start_i = 0;
                // Unescaped characters are not copied one by one: `start_i` marks the start of the
                // pending run, which is flushed only when a character needs replacing or at the
                // end.
                for (int i2 = 0; i2 < strLen; i2++) {
                    char ch = strKt.charAt(i2);
                    String replacement;
                    // ASCII characters use the replacement table, where null means "copy as is";
                    // above ASCII only U+2028 and U+2029 are replaced, and every other character
                    // stays in the run.
                    if (ch < '\u0080') {
                        replacement = replacements[ch];
                        if (replacement == null) {
                            continue;
                        }
                    } else if (ch == '\u2028') {
                        replacement = "\\u2028";
                    } else {
                        if (ch != '\u2029') {
                            continue;
                        }
                        replacement = "\\u2029";
                    }
                    if (start_i < i2) {
                        buffer.writeUtf8(start_i, i2, strKt);
                    }
                    buffer.writeUtf8(replacement);
                    start_i = i2 + 1;
                }
                if (start_i < strLen) {
                    buffer.writeUtf8(start_i, strLen, strKt);
                }
                buffer.writeByte(34);
                buffer.readByte();
                // Reads the buffer's remaining bytes so the next string starts from an empty
                // buffer.
                binaryStrings[i] = buffer.readBytes(buffer.size);
            }
            // The clone keeps the returned object independent of later changes to the caller's
            // array.
            return new SessionHolder((String[]) strings.clone(), EncodedOptions.of(binaryStrings), 22);
        } catch (IOException e) {
            Assertions2.fail(e);
            return null;
        }
    }


    public SessionHolder(MediaCodec.CryptoInfo info) {
        kind = 11;
        primary = info;
        // Starts with a zero pattern; the media crypto info and the pattern are kept side by side.
        secondary = new MediaCodec.CryptoInfo.Pattern(0, 0);
    }


    public SessionHolder(FileCache fileCache) {
        kind = 12;
        secondary = fileCache;
        // Collects the `.cnt` entries that `visitFile` finds while the file tree is walked.
        primary = new ArrayList<>();
    }

    /**
     * Runs the action at once when `secondary` is set; otherwise queues it in the LinkedList that
     * the default constructor case created.
     */
    public void runWhenReady(PendingAction x) {
        if (secondary != null) {
            x.apply(secondary);
            return;
        }
        ((LinkedList) primary).add(x);
    }


    public SessionHolder(TouchHost host) {
        kind = 21;
        primary = new TouchEventProxy(host);
        // The target method is found lazily on first use and cached, so reflection runs once per
        // instance.
        secondary = new Lazy2(new MethodLookup(2));
    }

    /**
     * Supports two signatures of the touch handler: a three-parameter one also receives `z`, any
     * other count is called with two arguments, and a missing method does nothing.
     */
    public void dispatchTouchEvent(MotionEvent event, EventDispatcher eventDispatcher, boolean z) {
        try {
            Method method = (Method) ((Lazy2) secondary).getValue();
            if (method != null) {
                int parameterCount = method.getParameterCount();
                TouchEventProxy proxy = (TouchEventProxy) primary;
                if (parameterCount == 3) {
                    method.invoke(proxy, event, eventDispatcher, z);
                    return;
                }
                method.invoke(proxy, event, eventDispatcher);
            }
        } catch (Throwable thrown) {
            // Rethrows without wrapping, so the checked exceptions from `invoke`, including
            // InvocationTargetException, reach the caller unchanged even though this method
            // declares none.
            throw sneakyThrow(thrown);
        }
    }


    @Override
    public boolean handleMatch(
            CharSequence sequence,
            int start,
            int end,
            EmojiInfo metadata) {
        // Matches whose metadata has the 4 bit set are skipped, but the method still returns true
        // so matching goes on.
        if ((metadata.flags & 4) > 0) {
            return true;
        }
        if ((SpanHolder) primary == null) {
            // The span holder is created only on the first handled match; a Spannable input is
            // used directly, anything else is copied into a SpannableString that `getResult` later
            // returns.
            primary = new SpanHolder(sequence instanceof Spannable ? (Spannable) sequence : new SpannableString(sequence));
        }
        ((SpanFactory) secondary).getClass();
        EmojiSpanImpl span = new EmojiSpanImpl(metadata);
        ((SpanHolder) primary).setSpan(span, start, end, 33);
        // Always true, so matching is never stopped early by this handler.
        return true;
    }


    @Override
    public ArrayList loadClassAnnotations(ClassContainer container) {
        container.getClass();
        List list = (List) container.classProto.getExtension(((AnnotationExtensions) primary).classAnnotation);
        Iterable supertypeIds = (Iterable) (list == null ? EmptyList.INSTANCE : list);
        var supertypes = new ArrayList<>(
                CollectionUtils3.collectionSizeOrDefault(supertypeIds, 10));
        for (AnnotationProto supertypeId : (Iterable<AnnotationProto>) supertypeIds) {
            supertypes.add(
                    deserializeAnnotation(
                            supertypeId,
                            (ProtoNameTable) container.nameResolver
                    )
            );
        }
        return supertypes;
    }


    public void resetAnimation() {
        CancellableTask job = (LaunchedTask) primary;
        if (job != null) {
            job.cancel(null);
        }
        Float zero = 0.0F;
        ValueConverter converter = Converters.FLOAT;
        secondary = new AnimatedValue(converter, zero, null, 60);
    }


    @Override
    public void onError(Throwable th) {
        int target = ((OutputTarget) primary).target;
        if (target == 2 && (th instanceof CancellationException)) {
            Logger2.debug("DualSurfaceProcessorNode", "Downstream VideoCapture failed to provide Surface.");
        } else {
            Logger2.error(
                    "DualSurfaceProcessorNode",
                    "Downstream node failed to provide Surface. Target: "
                            + CameraTargets.toName(target),
                    th);
        }
    }


    @Override
    public void accept(Object o) {
        UiEvent event = (UiEvent) o;
        event.getClass();
        ((EventSink) ((EventBridge) secondary).sink).emit(event);
    }


    @Override
    public List loadCallableAnnotations(DeclarationContainer container, ProtoMessage proto, int callableKind) {
        AnnotationExtensions extensions = (AnnotationExtensions) primary;
        proto.getClass();
        // Zero is rejected before any lookup.
        if (callableKind == 0) {
            throw null;
        }
        List list;
        if (proto instanceof ConstructorProto) {
            list = (List) ((ConstructorProto) proto).getExtension(extensions.constructorAnnotation);
        } else if (proto instanceof FunctionProto) {
            list = (List) ((FunctionProto) proto).getExtension(extensions.functionAnnotation);
        } else {
            if (!(proto instanceof PropertyProto)) {
                CursorUtils.illegalState(proto, "Unknown message: ");
                return null;
            }
            // Ordinal 1 reads the property list, 2 the getter list, 3 the setter list; any other
            // ordinal fails with the unsupported-kind message.
            int ordinal = ExceptionFactory.ordinal(callableKind);
            if (ordinal == 1) {
                list = (List) ((PropertyProto) proto).getExtension(extensions.propertyAnnotation);
            } else if (ordinal == 2) {
                list = (List) ((PropertyProto) proto).getExtension(extensions.propertyGetterAnnotation);
            } else if (ordinal == 3) {
                list = (List) ((PropertyProto) proto).getExtension(extensions.propertySetterAnnotation);
            } else {
                StateErrors.fail("Unsupported callable kind with property proto");
                return null;
            }
        }
        // An absent extension gives an empty result list, never null.
        Iterable annotations = (Iterable) (list == null ? EmptyList.INSTANCE : list);
        ArrayList result = new ArrayList<>(CollectionUtils3.collectionSizeOrDefault(annotations, 10));
        for (AnnotationProto annotation : (Iterable<AnnotationProto>) annotations) {
            result.add(deserializeAnnotation(annotation, (ProtoNameTable) container.nameResolver));
        }
        return result;
    }


    @Override
    public Object loadAnnotationDefaultValue(DeclarationContainer container, PropertyProto property, TypeRef kotlinType) {
        property.getClass();
        return null;
    }

    
    @Override
    public List loadBackingFieldAnnotations(DeclarationContainer container, PropertyProto proto) {
        proto.getClass();
        ((AnnotationExtensions) primary).getClass();
        Iterable annotations = EmptyList.INSTANCE;
        var result = new ArrayList<>(
                CollectionUtils3.collectionSizeOrDefault(annotations, 10));
        for (AnnotationProto annotation : (Iterable<AnnotationProto>) annotations) {
            result.add(
                    deserializeAnnotation(
                            annotation,
                            (ProtoNameTable) container.nameResolver
                    )
            );
        }
        return result;
    }


    @Override
    public List loadExtensionReceiverAnnotations(DeclarationContainer container, ProtoMessage proto, int callableKind) {
        AnnotationExtensions extensions = (AnnotationExtensions) primary;
        proto.getClass();
        if (callableKind == 0) {
            throw null;
        }
        if (proto instanceof FunctionProto) {
            extensions.getClass();
        } else {
            if (!(proto instanceof PropertyProto)) {
                CursorUtils.illegalState(proto, "Unknown message: ");
                return null;
            }
            int ordinal = ExceptionFactory.ordinal(callableKind);
            // For properties only ordinals 1 to 3 pass; others throw with a message naming the raw
            // kind, where 1 to 4 map to names and any other value reads "null".
            if (ordinal != 1 && ordinal != 2 && ordinal != 3) {
                throw new IllegalStateException("Unsupported callable kind with property proto for receiver annotations: "
                        .concat(callableKind != 1
                                ? callableKind != 2 ? callableKind != 3 ? callableKind != 4 ? "null" : "PROPERTY_SETTER" : "PROPERTY_GETTER" : "PROPERTY"
                                : "FUNCTION"));
            }
            extensions.getClass();
        }
        Iterable annotations = EmptyList.INSTANCE;
        ArrayList result = new ArrayList<>(CollectionUtils3.collectionSizeOrDefault(annotations, 10));
        for (AnnotationProto annotation : (Iterable<AnnotationProto>) annotations) {
            result.add(deserializeAnnotation(annotation, (ProtoNameTable) container.nameResolver));
        }
        return result;
    }


    @Override
    public List loadValueParameterAnnotations(DeclarationContainer container, ProtoMessage proto, int callableKind, int parameterIndex,
                  ValueParameterProto proto2) {
        proto.getClass();
        if (callableKind == 0) {
            throw null;
        }
        List list = (List) proto2.getExtension(((AnnotationExtensions) primary).parameterAnnotation);
        Iterable annotations = (Iterable) (list == null ? EmptyList.INSTANCE : list);
        ArrayList result = new ArrayList<>(CollectionUtils3.collectionSizeOrDefault(annotations, 10));
        for (AnnotationProto annotation : (Iterable<AnnotationProto>) annotations) {
            result.add(deserializeAnnotation(annotation, (ProtoNameTable) container.nameResolver));
        }
        return result;
    }


    @Override
    public ArrayList loadTypeAnnotations(
            TypeProto callableProto,
            ProtoNameTable nameResolver) {
        callableProto.getClass();
        nameResolver.getClass();
        List list = (List) callableProto.getExtension(((AnnotationExtensions) primary).typeAnnotation);
        Iterable receiverAnnotations = (Iterable) (list == null ? EmptyList.INSTANCE : list);
        ArrayList result = new ArrayList<>(CollectionUtils3.collectionSizeOrDefault(receiverAnnotations, 10));
        for (AnnotationProto annotation : (Iterable<AnnotationProto>) receiverAnnotations) {
            result.add(deserializeAnnotation(annotation, nameResolver));
        }
        return result;
    }


    @Override
    public List loadEnumEntryAnnotations(DeclarationContainer container, EnumEntryProto callableProto) {
        container.getClass();
        List list = (List) callableProto.getExtension(((AnnotationExtensions) primary).enumEntryAnnotation);
        Iterable enumEntryAnnotations = (Iterable) (list == null ? EmptyList.INSTANCE : list);
        ArrayList result = new ArrayList<>(CollectionUtils3.collectionSizeOrDefault(enumEntryAnnotations, 10));
        for (AnnotationProto annotation : (Iterable<AnnotationProto>) enumEntryAnnotations) {
            result.add(deserializeAnnotation(annotation, (ProtoNameTable) container.nameResolver));
        }
        return result;
    }


    @Override
    public List loadDelegateFieldAnnotations(DeclarationContainer container, PropertyProto proto) {
        proto.getClass();
        ((AnnotationExtensions) primary).getClass();
        Iterable annotations = EmptyList.INSTANCE;
        ArrayList result = new ArrayList<>(CollectionUtils3.collectionSizeOrDefault(annotations, 10));
        for (AnnotationProto annotation : (Iterable<AnnotationProto>) annotations) {
            result.add(deserializeAnnotation(annotation, (ProtoNameTable) container.nameResolver));
        }
        return result;
    }


    /**
     * Shared decoding step for all the load methods; it delegates to the AnnotationReader built in
     * the constructor.
     */
    public LoadedAnnotation deserializeAnnotation(AnnotationProto annotationProto, ProtoNameTable nameResolver) {
        annotationProto.getClass();
        nameResolver.getClass();
        return ((AnnotationReader) secondary).deserialize(annotationProto, nameResolver);
    }


    @Override
    public ArrayList loadTypeParameterAnnotations(
            TypeParameterProto callableProto,
            ProtoNameTable nameResolver) {
        callableProto.getClass();
        nameResolver.getClass();
        List list = (List) callableProto.getExtension(((AnnotationExtensions) primary).typeParameterAnnotation);
        Iterable receiverAnnotations = (Iterable) (list == null ? EmptyList.INSTANCE : list);
        ArrayList result = new ArrayList<>(CollectionUtils3.collectionSizeOrDefault(receiverAnnotations, 10));
        for (AnnotationProto annotation : (Iterable<AnnotationProto>) receiverAnnotations) {
            result.add(deserializeAnnotation(annotation, nameResolver));
        }
        return result;
    }


    @Override
    public Object loadPropertyConstant(DeclarationContainer container, PropertyProto proto, TypeRef expectedType) {
        proto.getClass();
        ValueProto value =
                (ValueProto) ProtoExtensions.get(proto, ((AnnotationExtensions) primary).compileTimeValue);
        if (value == null) {
            return null;
        }
        return ((AnnotationReader) secondary).resolveValue(expectedType, value, (ProtoNameTable) container.nameResolver);
    }


    /**
     * Returns an error message for interfaces and abstract classes and null for a concrete class;
     * the interface test runs first, since interfaces also report the abstract modifier.
     */
    public static String checkInstantiable(Class<?> rawType) {
        int modifiers = rawType.getModifiers();
        if (Modifier.isInterface(modifiers)) {
            return "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: "
                    + rawType.getName();
        } else if (Modifier.isAbstract(modifiers)) {
            return "Abstract classes can't be instantiated! Adjust the R8 configuration or register an InstanceCreator or a TypeAdapter for this type. Class name: "
                    + rawType.getName()
                    + "\nSee "
                    + "https://github.com/google/gson/blob/main/Troubleshooting.md#"
                    + "r8-abstract-class";
        } else {
            return null;
        }
    }


    /**
     * Counts the chunks of `chunkSize` elements that fit in `messageLength`. Example: length 5
     * with size 2 fills chunks at elements 2 and 4, so the result is 2. Length 5 with size 3 gives
     * 1. The loop resets the counter at each full chunk, so for a positive size the final test
     * adds nothing.
     */
    public static int countChunks(
            int messageLength, int chunkSize) {
        int chunkElements = 0;
        int chunkCount = 0;
        for (int loop = 0; loop < messageLength; loop++) {
            chunkElements++;
            // roll over
            if (chunkElements == chunkSize) {
                chunkCount++;
                chunkElements = 0;
            } else if (chunkElements > chunkSize) {
                chunkCount++;
                chunkElements = 1;
            }
        }
        // With a size of 0 or less, the `>` branch runs on every element and this test adds one
        // more chunk; example: length 3 with size 0 gives 4.
        if (chunkElements + 1 > chunkSize) {
            chunkCount++;
        }
        return chunkCount;
    }


    /**
     * Serializes an event message as scheme id, zero byte, value, zero byte, duration, id, then
     * the raw payload, and returns a fresh copy of the bytes.
     */
    public byte[] toBytes(EmsgData messageLarge) {
        var dataBuffer = ((DataOutputStream) secondary);
        ByteArrayOutputStream byteBuffer =
                ((ByteArrayOutputStream) primary);
        // The stream is reused across calls, so this reset is what keeps a previous message's
        // bytes out of the result.
        byteBuffer.reset();
        try {
            // `writeBytes` keeps only the low byte of each char, so the two strings are meant to
            // hold single-byte characters; the zero bytes after them act as terminators.
            dataBuffer.writeBytes(messageLarge.schemeIdUri);
            dataBuffer.writeByte(0);
            dataBuffer.writeBytes(messageLarge.value);
            dataBuffer.writeByte(0);
            // The two longs are written big-endian, 8 bytes each.
            dataBuffer.writeLong(messageLarge.durationMs);
            dataBuffer.writeLong(messageLarge.id);
            dataBuffer.write(messageLarge.messageData);
            dataBuffer.flush();
            return byteBuffer.toByteArray();
        } catch (IOException e) {
            CursorUtils.rethrowUnchecked(e);
            return null;
        }
    }


    public void clearSparseArray() {
        ((SparseIntArray) primary).clear();
    }


    /**
     * A negative pid means no live process is known, so the check goes by package name; otherwise
     * it checks the pid and uid pair.
     */
    public boolean hasPermission(CallerInfo caller, String permission) {
        int pid = caller.pid;
        Context context = (Context) primary;
        if (pid < 0
                ? context.getPackageManager().checkPermission(permission, caller.packageName) == 0
                : context.checkPermission(permission, pid, caller.uid) == 0) {
            return true;
        }
        return false;
    }


    /**
     * Ignores offsets of one density-independent pixel or less; a larger offset restarts the
     * animation from the new position.
     */
    public void animateOffset(float delta, DensityScale density, TaskScope scope) {
        if (delta <= density.toPx(1.0F)) {
            return;
        }
        StateSnapshot current = Snapshots.current();
        Function1 readObserver;
        if (current != null) {
            readObserver = current.readObserver();
        } else {
            readObserver = null;
        }
        // Makes the current snapshot active while the state is read and the animation swapped; the
        // finally block restores the previous one even if launching fails.
        StateSnapshot previous = Snapshots.makeCurrent(current);
        try {
            float value = ((Number) ((AnimatedValue) secondary).state.getValue()).floatValue();
            // The previous job is cancelled before the value is replaced, so two jobs never drive
            // the same animation.
            CancellableTask job = (LaunchedTask) primary;
            if (job != null) {
                job.cancel(null);
            }
            AnimatedValue animated = (AnimatedValue) secondary;
            // A running animation continues from its current value minus the offset; example:
            // value 40 with delta 10 gives 30. An idle one starts fresh at -delta.
            if (animated.running) {
                secondary = AnimatedValues.copy(animated, value - delta, 0.0F, 30);
            } else {
                secondary = new AnimatedValue(Converters.FLOAT, Float.valueOf(-delta), null, 60);
            }
            // The new job is kept in `primary` so the next call or `resetAnimation` can cancel it.
            primary = TaskLauncher.launch(scope, null, null, new SuspendBlock(this, null, 25), 3);
        } finally {
            Snapshots.restore(current, previous, readObserver);
        }
    }


    /**
     * Shared kind-1 instance holding the pairs (0, 0) and (1, 1).
     */
    public static final SessionHolder DEFAULT;

    static {
        Float one = 1.0F;
        Float zero = 0.0F;
        DEFAULT = new SessionHolder(
                new ValuePair(zero, zero),
                new ValuePair(one, one),
                1);
    }


    /**
     * Posts a client task only when a handler is present; with a null handler the call has no
     * effect beyond the monitor wait.
     */
    public void postWithLock(WebClientState webChromeClient) {
        // Empty block only waits for and publishes the client's monitor.
        synchronized (webChromeClient) {
        }
        Handler handler = (Handler) primary;
        if (handler != null) {
            handler.post(
                    new ClientTask(
                            this,
                            webChromeClient,
                            7));
        }
    }


    @Override
    public Rect getCropSensorRegion() {
        // Reads the sensor's active array size from the camera characteristics; null if the camera
        // does not report it.
        return ((Rect) ((CameraPropertiesImpl) ((CameraInfoHolder) primary).metadata)
                .get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE));
    }


    @Override
    public PendingResult resetZoom(RequestControl updateBuilder) {
        updateBuilder.getClass();
        ArrayList keys = CollectionUtils3.arrayListOf(
                new CaptureRequest.Key[]{CaptureRequest.CONTROL_ZOOM_RATIO});
        if (Build.VERSION.SDK_INT >= 34) {
            keys.add(CaptureRequest.CONTROL_SETTINGS_OVERRIDE);
        }
        return updateBuilder.removeParameters(keys);
    }


    /**
     * Opens the camera inside a trace section named after the camera id; the finally block closes
     * the section even when opening throws.
     */
    public Unit openCamera(String cameraId, CameraDevice.StateCallback stateCallback) throws CameraAccessException {
        CameraThreads threads = (CameraThreads) secondary;
        CameraManager cameraManager =
                (CameraManager) ((Provider) primary).get();
        String traceName = CameraIds.format(cameraId) + "#openCamera";
        try {
            Trace.beginSection(traceName);
            // From API 28 the executor overload is used; older levels take a Handler from the
            // camera threads.
            if (Build.VERSION.SDK_INT >= 28) {
                cameraManager.getClass();
                Object v = threads.executor.getValue();
                ((Executor) v).getClass();
                cameraManager.openCamera(cameraId, (Executor) v, stateCallback);
            } else {
                cameraManager.openCamera(cameraId, stateCallback, threads.handler());
            }
        } finally {
            Trace.endSection();
        }
        return Unit.INSTANCE;
    }


    /**
     * Installs a callback on the session; the session lock is taken first and then the callback's
     * lock, and any other code taking both should use the same order.
     */
    public void setCallback(FixedCapacity l, Handler handler) {
        SessionImplBase mediaSession = (SessionImplBase) primary;
        synchronized (mediaSession.lock) {
            mediaSession.callback = l;
            mediaSession.session.setCallback(
                    (FrameworkSessionCallback) l.frameworkCallback,
                    handler);
            synchronized (l.lock) {
                // A weak reference lets the callback reach its session without keeping it alive.
                l.sessionImpl = new WeakReference<>(mediaSession);
                Handler localHandlerCallback = (CallbackHandler) l.callbackHandler;
                if (localHandlerCallback != null) {
                    // Drops messages still queued on the old handler so they cannot arrive after
                    // the new callback is attached.
                    localHandlerCallback.removeCallbacksAndMessages(null);
                }
                l.callbackHandler = new CallbackHandler(l, handler.getLooper(), 10);
            }
        }
    }


    /**
     * Tells every remote controller about the new state, then pushes it to the platform session,
     * building the platform object only once per state.
     */
    public void setPlaybackState(PlaybackStateData state) {
        SessionImplBase compat = (SessionImplBase) primary;
        // Stored before the lock is taken, so a reader of `playbackState` may see the new value
        // before the broadcast runs.
        compat.playbackState = state;
        synchronized (compat.lock) {
            // Walks the callbacks from the last index down to 0; `finishBroadcast` must run once
            // after `beginBroadcast`, which the `index < 0` exit does.
            int index = compat.callbacks.beginBroadcast() - 1;
            while (true) {
                RemoteCallbackList callbacks = compat.callbacks;
                if (index < 0) {
                    callbacks.finishBroadcast();
                    break;
                }
                SessionCallbackStub callback = (SessionCallbackStub) callbacks.getBroadcastItem(index);
                try {
                    // A failing callback is logged and skipped, so one dead controller does not
                    // stop the rest.
                    callback.onPlaybackStateChanged(state);
                } catch (RemoteException ex) {
                    SafeLog.error("MediaSessionCompat", "Dead object in setPlaybackState.", ex);
                } catch (SecurityException ign) {
                    SafeLog.error("MediaSessionCompat", "Dead object in setPlaybackState.", ign);
                }
                index--;
            }
        }
        MediaSession sess = compat.session;
        // The platform state is cached on `state`; passing the same object again reuses it without
        // rebuilding.
        if (state.frameworkState == null) {
            var stateObj =
                    new PlaybackState.Builder();
            stateObj.setState(state.state, state.position, state.speed, state.updateTime);
            stateObj.setBufferedPosition(state.bufferedPosition);
            stateObj.setActions(state.actions);
            stateObj.setErrorMessage(state.errorMessage);
            for (CustomActionData customAction : (List<CustomActionData>) state.customActions) {
                customAction.getClass();
                PlaybackState.CustomAction.Builder bob =
                        new PlaybackState.CustomAction.Builder(customAction.action, customAction.name, customAction.icon);
                bob.setExtras(customAction.extras);
                PlaybackState.CustomAction laction =
                        bob.build();
                if (laction != null) {
                    stateObj.addCustomAction(laction);
                }
            }
            stateObj.setActiveQueueItemId(state.activeItemId);
            stateObj.setExtras(state.extras);
            state.frameworkState = stateObj.build();
        }
        sess.setPlaybackState((PlaybackState) state.frameworkState);
    }


    /**
     * Writes all seven fields into the shared AnimationParams, then returns the value source from
     * `getValueFrom`.
     */
    public Object setParams(
            float minScale,
            float maxScale,
            Object initialPosition,
            Object snapOffset,
            float initialVelocity,
            float lowerBound,
            float upperBound) {
        AnimationParams profile =
                ((AnimationParams) primary);
        profile.minScale = minScale;
        profile.maxScale = maxScale;
        profile.initialPosition = initialPosition;
        profile.snapOffset = snapOffset;
        profile.initialVelocity = initialVelocity;
        profile.lowerBound = lowerBound;
        profile.upperBound = upperBound;
        return getValueFrom(profile);
    }


    /**
     * Wraps the platform mode and menu before handing them to the original callback; the insets
     * request comes first so the decor view is laid out again.
     */
    public boolean onPrepareActionMode(ActionModeCompat mode, Menu modeMenu) {
        ActivityDelegate act =
                ((ActivityDelegate) secondary);
        View decorView = act.subDecor;
        WeakHashMap viewCompat = ViewSupport.viewProperties;
        decorView.requestApplyInsets();
        var wrapCb =
                (LoaderRegistry) primary;
        ActionMode.Callback origCb =
                (ActionMode.Callback) wrapCb.callback;
        ActionModeWrapper wrap = wrapCb.wrap(mode);
        MenuCache menuItemMap =
                (MenuCache) wrapCb.menus;
        Menu wrapMenu = (Menu) menuItemMap.get(modeMenu);
        // Each menu gets one wrapper, cached in the menu map, so repeated prepare calls hand the
        // callback the same wrapper.
        if (wrapMenu == null) {
            wrapMenu = new MenuWrapper((Context) wrapCb.context, (InternalMenu) modeMenu);
            menuItemMap.put(
                    modeMenu, wrapMenu);
        }
        return origCb.onPrepareActionMode(wrap, wrapMenu);
    }


    /**
     * Tells the original callback first, then removes the popup's pending show task, fades the
     * mode view out, clears the mode and updates insets and back handling.
     */
    public void onDestroyActionMode(ActionModeCompat mode) {
        var wrapCb =
                (LoaderRegistry) primary;
        ActionMode.Callback origCb =
                (ActionMode.Callback) wrapCb.callback;
        origCb.onDestroyActionMode(wrapCb.wrap(mode));
        ActivityDelegate act =
                ((ActivityDelegate) secondary);
        if (act.actionModePopup != null) {
            act.window.getDecorView().removeCallbacks(act.showActionModePopup);
        }
        if (act.actionModeView != null) {
            PropertyAnimator oa = act.fadeAnimator;
            // Cancels any fade still running so two animators do not act on the same view.
            if (oa != null) {
                oa.cancel();
            }
            PropertyAnimator oa2 = ViewSupport.animate(act.actionModeView);
            oa2.alpha(0.0F);
            act.fadeAnimator = oa2;
            oa2.setListener(new FadeListener(2, this));
        }
        // Must be cleared before `updateBackCallback` so back handling no longer sees an active
        // mode.
        act.actionMode = null;
        View decorView = act.subDecor;
        WeakHashMap viewCompat = ViewSupport.viewProperties;
        decorView.requestApplyInsets();
        act.updateBackCallback();
    }


    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    @Override
    public float getMaxZoomRatio() {
        // The zoom range in `secondary` gives the bounds; `setZoomRatio` checks against both.
        Comparable upper = ((Range) secondary).getUpper();
        return ((Number) upper).floatValue();
    }


    @Override
    public float getMinZoomRatio() {
        Comparable lower = ((Range) secondary).getLower();
        return ((Number) lower).floatValue();
    }


    @Override
    public Object getResult() {
        // Null until `handleMatch` has added a first span.
        return (SpanHolder) primary;
    }


    @Override
    public boolean recover(UnsatisfiedLinkError e, LibrarySource[] sources) {
        String sourceDir = ((Context) primary).getApplicationInfo().sourceDir;
        if (!new File(sourceDir).exists()) {
            StringBuilder builder = ExceptionFactory.newBuilder("Base apk does not exist: ", sourceDir, ". ");
            ((DiagnosticsAppender) secondary).append(builder);
            throw new RecoveryException(builder.toString(), e);
        }
        DebugLog.log("Base apk exists: ", sourceDir, "soloader.recovery.CheckBaseApkExists");
        return false;
    }


    @Override
    public void visitFile(File file) {
        // Only files the cache reports as `.cnt` become entries; files with no info are skipped.
        FileInfo info = FileCache.getFileInfo((FileCache) secondary, file);
        if (info != null && info.type == ".cnt") {
            ((ArrayList) primary).add(new StorageEntry(file, info.resourceId));
        }
    }


    @Override
    public void preVisitDirectory(File file) {}


    @Override
    public void postVisitDirectory(File file) {}


    @Override
    public String toString() {
        // Only kind 10 has a custom form, the map's own text; every other kind uses the Object
        // default.
        switch (kind) {
            case 10:
                return ((Map) primary).toString();
            default:
                return super.toString();
        }
    }


    @Override
    public PendingResult setZoomRatio(float ratio, RequestControl control) {
        control.getClass();
        float minRatio = getMinZoomRatio();
        if (ratio <= getMaxZoomRatio() && minRatio <= ratio) {
            Pair[] pairs = new Pair[1];
            CaptureRequest.Key key = CaptureRequest.CONTROL_ZOOM_RATIO;
            Float boxedRatio = ratio;
            pairs[0] = new Pair<>(key, boxedRatio);
            Map map = MapHelpers.mutableMapOf(pairs);
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 34) {
                CameraProperties metadata = ((CameraInfoHolder) primary).metadata;
                if (sdk >= 34) {
                    CameraCharacteristics.Key overridesKey = CameraCharacteristics.CONTROL_AVAILABLE_SETTINGS_OVERRIDES;
                    int[] overrides = (int[]) ((CameraPropertiesImpl) metadata).get(overridesKey);
                    // On API 34 and above the override entry is added only when the camera lists
                    // value 1 among its available overrides.
                    if (overrides != null && IntArrays.contains(1, overrides)) {
                        map.put(CaptureRequest.CONTROL_SETTINGS_OVERRIDE, 1);
                    }
                }
            }
            return control.setParameters(map, RequestPriority.DEFAULT);
        }
        Assertions2.illegalArgument("Failed requirement.");
        return null;
    }


    @Override
    public void onFailure(HttpCall call, IOException e) {
        // A cancelled call resolves with null rather than rejecting, so cancelling is not reported
        // as an error.
        if (((RealHttpCall) call).canceled) {
            ((JsPromise) primary).resolve(null);
        } else {
            String errorCode = ErrorCodes.TAG;
            Log.e(errorCode, String.valueOf(e.getMessage()));
            ((JsPromise) primary).reject(errorCode, e.getMessage(), e);
        }
    }


    @Override
    public void onResponse(HttpCall call, NetResponse response) throws IOException {
        Bundle apiResponse = new Bundle();
        HttpBody body = response.body;
        HttpModule module = (HttpModule) secondary;
        // The body is read before `response.close()` below, because it can no longer be read after
        // closing; a missing body is stored as null.
        String string = body != null ? body.string() : null;
        apiResponse.putString("body", string);
        apiResponse.putInt("status", response.code);
        apiResponse.putBundle("headers", HttpModule.toBundle(module, response.headers));
        response.close();
        ((JsPromise) primary).resolve(apiResponse);
    }


    /**
     * Writes the pending heading as a Markdown heading line and empties the buffer; nothing
     * happens without a level or text.
     */
    public void flushHeading(StringBuilder output, RenderState state) {
        StringBuilder heading = (StringBuilder) secondary;
        Integer headingLevel = (Integer) primary;
        if (headingLevel == null || heading.length() == 0) return;
        int level = headingLevel;
        // Makes sure a blank line comes before the heading: output ending in one newline gets one
        // more, other non-empty output gets two, and empty output gets none.
        if (output.length() != 0) {
            String endings = "\n\n";
            if (!StringUtils.endsWith(output, "\n\n")) {
                output.append(StringUtils.endsWith(output, "\n") ? "\n" : endings);
            }
        }

        // Example: level 2 with buffered text " Intro " appends "## Intro" plus a newline.
        output.append(KotlinStringUtils.repeat(level, "#")).append(" ").append(StringUtils.trim(heading.toString()).toString()).append("\n");

        // Clearing the level and the buffer keeps the next flush from writing this heading again.
        primary = null;
        heading.setLength(0);

        state.changed = true;
    }


    /**
     * Tries creation strategies in a fixed order: enum collections, a no-arg constructor, standard
     * collection and map types, an error for abstract types, then either an error or an unsafe
     * allocator depending on `z`.
     */
    public InstanceFactory newObjectConstructor(TypeInfo fillObject, boolean z) {
        Type type = fillObject.type;
        Class type1 = fillObject.rawType;
        Map instanceCreators =
                (Map) primary;
        if (instanceCreators.get(type) == null) {
            if (instanceCreators.get(type1) == null) {
                InstanceFactory specialConstructor;
                // EnumSet and EnumMap need the enum type from `type`, so they get their own
                // factory before any generic path.
                if (EnumSet.class.isAssignableFrom(type1)) {
                    specialConstructor = new EnumCollectionConstructor(type, 0);
                } else if (type1 == EnumMap.class) {
                    specialConstructor = new EnumCollectionConstructor(type, 1);
                } else {
                    specialConstructor = null;
                }
                if (specialConstructor != null) {
                    return specialConstructor;
                }

                // Consult the reflection access filters
                FilterHelper.evaluate((List) secondary);

                InstanceFactory reflectiveConstructor = null;
                // Next try with no-args constructor
                if (!Modifier.isAbstract(type1.getModifiers())) {
                    Constructor constructor;
                    try {
                        // Only a constructor declared on the class itself counts; one inherited
                        // from a superclass is not found.
                        constructor = type1.getDeclaredConstructor();
                    } catch (NoSuchMethodException e) {
                        // No no-args constructor
                        constructor = null;
                    }
                    if (constructor != null) {
                        ReflectionHelper helper = ReflectionUtils.helper;
                        String exceptionDescription;
                        try {
                            // A failure to make the constructor accessible does not throw here; it
                            // becomes a factory that reports the message when used.
                            constructor.setAccessible(true);
                            exceptionDescription = null;
                        } catch (Exception e) {
                            exceptionDescription =
                                    "Failed making constructor '"
                                            + ReflectionUtils.constructorToString(constructor)
                                            + "' accessible; either increase its visibility"
                                            + " or write a custom InstanceCreator or TypeAdapter for"
                                            + " its declaring type: "
                                            + e.getMessage()
                                            + ReflectionUtils.troubleshootingNote(e);
                        }
                        if (exceptionDescription != null) {
                            reflectiveConstructor = new ErrorConstructor(exceptionDescription, 1);
                        } else {
                            reflectiveConstructor = new NoArgConstructor(constructor, 0);
                        }
                    }
                }
                if (reflectiveConstructor != null) {
                    return reflectiveConstructor;
                }

                InstanceFactory utilConstructor = null;
                // Next try to create java.util.Collection / java.util.Map
                if (Collection.class.isAssignableFrom(type1)) {
                    // Each test asks whether the declared type can hold the concrete class;
                    // example: a field typed `Collection` or `List` accepts ArrayList, so it gets
                    // the first variant.
                    if (type1.isAssignableFrom(ArrayList.class)) {
                        utilConstructor = new CollectionConstructor(16);
                    } else if (type1.isAssignableFrom(LinkedHashSet.class)) {
                        utilConstructor = new CollectionConstructor(19);
                    } else if (type1.isAssignableFrom(TreeSet.class)) {
                        utilConstructor = new CollectionConstructor(20);
                    } else if (type1.isAssignableFrom(ArrayDeque.class)) {
                        utilConstructor = new CollectionConstructor(21);
                    }
                } else if (Map.class.isAssignableFrom(type1)) {
                    // The string-keyed map is only used when the key type is String or unknown.
                    boolean stringKeys = false;
                    // A raw or non-parameterized map type keeps the string-keyed choice; a
                    // parameterized one keeps it only if the first type argument is exactly
                    // String, so Map<Integer, X> moves on to LinkedHashMap.
                    if (type1.isAssignableFrom(StringKeyTreeMap.class)) {
                        stringKeys = true;
                        if (type instanceof ParameterizedType) {
                            Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();
                            if (typeArguments.length == 0 || TypeUtils.rawType(typeArguments[0]) != String.class) {
                                stringKeys = false;
                            }
                        }
                    }
                    if (stringKeys) {
                        utilConstructor = new CollectionConstructor(22);
                    } else if (type1.isAssignableFrom(LinkedHashMap.class)) {
                        utilConstructor = new CollectionConstructor(23);
                    } else if (type1.isAssignableFrom(TreeMap.class)) {
                        utilConstructor = new CollectionConstructor(24);
                    } else if (type1.isAssignableFrom(ConcurrentHashMap.class)) {
                        utilConstructor = new CollectionConstructor(17);
                    } else if (type1.isAssignableFrom(ConcurrentSkipListMap.class)) {
                        utilConstructor = new CollectionConstructor(18);
                    }
                }
                if (utilConstructor != null) {
                    return utilConstructor;
                }

                // Interfaces and abstract classes that matched no earlier path end here with a
                // descriptive error factory.
                String message = checkInstantiable(type1);
                if (message != null) {
                    return new ErrorConstructor(message, 1);
                }
                // When `z` is false no unsafe allocation is tried, and the caller gets an error
                // factory instead.
                if (!z) {
                    String failure = MessageFormatter.wrapClass("Unable to create instance of ",
                            "; Register an InstanceCreator or a TypeAdapter for this type.", type1);
                    return new ErrorConstructor(failure, 1);
                }
                return new UnsafeConstructor(type1);
            }
            CursorUtils.fail();
            return null;
        }
        CursorUtils.fail();
        return null;
    }

    /**
     * `params` is not read; the value source stored by the ValueSource constructor is returned.
     */
    public Object getValueFrom(AnimationParams params) {
        return (ValueSource) this.secondary;
    }

    /**
     * Drops both references, so any role-specific method called after this fails on its first cast
     * or access.
     */
    public void clearState() {
        primary = null;
        secondary = null;
    }
}
