/*
 * Bundles many unrelated zero-argument actions into one class: each instance stores a kind number
 * and two operands, and invoke switches on the kind, casts the operands to the types that branch
 * needs and runs it. Branches cover media library and track player calls, a content-URI MIME
 * lookup, record field introspection, a node-tree walk, lazy layout providers, muxer track
 * registration, encoder size selection, listener fan-out, event delivery, a slot-table scan and a
 * regex match. No state is shared between branches; any state an action changes lives in the
 * objects passed in. Every Throwable raised inside a branch leaves invoke unchanged through
 * sneakyThrow.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.net.Uri;
import android.util.Size;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.views.modal.ReactModalHostManager;
import com.jalderix.nitro.nitroplayer.HybridAndroidAutoMediaLibrary;
import com.jalderix.nitro.nitroplayer.HybridTrackPlayer;
import com.jalderix.nitro.nitroplayer.PlayerConfig;
import com.jalderix.nitro.nitroplayer.RepeatMode;
import com.jalderix.nitro.nitroplayer.TrackItem;
import com.jalderix.nitro.nitroplayer.playlist.PlaylistManager;

import dev.hyo.openiap.listener.OpenIapDeveloperProvidedBillingListener;
import dev.hyo.openiap.listener.OpenIapUserChoiceBillingListener;

import expo.modules.kotlin.records.Field;

import java.io.Closeable;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * invoke takes no arguments, so all input comes from the fields set at construction; the same
 * instance can be invoked many times, and branches such as 14 and 22 change the objects they were
 * given on each call.
 */
public final class DispatchAction implements on4 {
    /**
     * Selects the branch in invoke: 0 through 28 pick a specific case, and any other value falls
     * to the regex default.
     */
    public final int kind;
    /**
     * Cast in invoke to whatever type the chosen kind expects; a mismatched pair fails with
     * ClassCastException when invoked, not when constructed.
     */
    public final Object first;
    public final Object second;

    /**
     * Shortcut for kind 10; the node goes into second and the config holder into first, which is
     * the order the casts in case 10 expect.
     */
    public DispatchAction(k86 node, ConfigHolder configHolder) {
        this.kind = 10;
        this.second = node;
        this.first = configHolder;
    }

    /**
     * General constructor; the kind comes last, after the two operands.
     */
    public DispatchAction(Object obj, Object obj2, int kind) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke() {
        try {
            int kind = this.kind;
            // Shared scratch variables: result stays null when a branch does not set it, so cases
            // 8, 9, 15 and 26 return null on their fallback paths.
            List list = null;
            Object result = null;
            switch (kind) {
                // Stores into the first operand's field a the value ixe.a computes from the second
                // operand and ej8.a.
                case 0:
                    ((ml9) this.first).a = ixe.a((ef4) this.second, ej8.a);
                    return Unit.INSTANCE;
                // Calls d on the first operand with the second and returns Unit.
                case 1:
                    ((y05) this.first).d((kj7) this.second);
                    return Unit.INSTANCE;
                // Cases 2 through 7 pass the pair straight to static methods of
                // HybridAndroidAutoMediaLibrary or HybridTrackPlayer, the first operand being the
                // receiver instance, and return whatever those return.
                case 2:
                    return HybridAndroidAutoMediaLibrary.a((HybridAndroidAutoMediaLibrary) this.first, (ArrayList) this.second);
                case 3:
                    return HybridAndroidAutoMediaLibrary.b((HybridAndroidAutoMediaLibrary) this.first, (Function1) this.second);
                case 4:
                    return HybridTrackPlayer.g((HybridTrackPlayer) this.first, (String[]) this.second);
                case 5:
                    return HybridTrackPlayer.d((HybridTrackPlayer) this.first, (RepeatMode) this.second);
                case 6:
                    return HybridTrackPlayer.D((HybridTrackPlayer) this.first, (PlayerConfig) this.second);
                case 7:
                    return HybridTrackPlayer.f((HybridTrackPlayer) this.first, (TrackItem[]) this.second);
                case 8: {
                    // Reads the MIME type column of the given content URI
                    ContentResolver contentResolver = (ContentResolver) this.first;
                    Uri uri = (Uri) this.second;
                    // The projection is a String array built from the collection kt1.k returns;
                    // selection, its arguments and sort order are all null, and only the first row
                    // of the cursor is read.
                    Cursor query = contentResolver.query(uri,
                            (String[]) ((Collection) kt1.k("mime_type")).toArray(new String[0]), null, null, null);
                    // A null cursor skips everything and null is returned; an empty cursor, a
                    // missing column (index -1) and a null cell also leave the result null.
                    if (query != null) {
                        Closeable closeable = (Closeable) query;
                        try {
                            Cursor cursor = (Cursor) closeable;
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex("mime_type");
                                if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
                                    result = cursor.getString(columnIndex);
                                }
                            }
                        } catch (Throwable th) {
                            // On failure mve.b receives the cursor and the original Throwable in a
                            // finally block before that Throwable propagates; the normal path
                            // instead closes the cursor directly after the try.
                            try {
                                throw th;
                            } finally {
                                mve.b(closeable, th);
                            }
                        }
                        closeable.close();
                    }
                    return result;
                }
                case 9: {
                    // Builds one jq5 per descriptor field that carries the Field annotation, in
                    // field order; fields without it are skipped, so an unannotated record yields
                    // an empty list.
                    kq5 strategy = (kq5) this.first;
                    q5c kvDecoder = (q5c) this.second;
                    na8 descriptor = ((s5c) strategy.b).a.b();
                    // With a null descriptor iz0.k is called with the message, and result stays
                    // null if that call returns.
                    if (descriptor != null) {
                        qa8[] fields = descriptor.b;
                        ArrayList arrayList = new ArrayList<>();
                        for (qa8 field : fields) {
                            yq7[] annotations = field.b;
                            String name = field.a;
                            int length = annotations.length;
                            int i = 0;
                            yq7 fieldAnnotation;
                            // Linear scan for the first annotation whose b is the Field class;
                            // fieldAnnotation ends null when none matches.
                            while (true) {
                                if (i >= length) {
                                    fieldAnnotation = null;
                                    break;
                                }
                                fieldAnnotation = annotations[i];
                                if (((Class) fieldAnnotation.b).equals(Field.class)) {
                                    break;
                                }
                                i++;
                            }
                            jq5 property;
                            if (fieldAnnotation != null) {
                                // The key is read from the annotation's value map under "key",
                                // defaulting to the field name when absent; an empty key also
                                // falls back to the name when the jq5 is built. Example: key "" on
                                // field title gives title, key "t" gives t.
                                Object orDefault = ((Map) fieldAnnotation.c).getOrDefault("key", name);
                                String str = (String) orDefault;
                                yq7[] annotations2 = field.b;
                                int length2 = annotations2.length;
                                int j = 0;
                                boolean hasMarkerAnnotation;
                                // Second scan only records whether any at9 annotation is present;
                                // the flag becomes the last jq5 argument.
                                while (true) {
                                    if (j >= length2) {
                                        hasMarkerAnnotation = false;
                                        break;
                                    }
                                    if (((Class) annotations2[j].b).equals(at9.class)) {
                                        hasMarkerAnnotation = true;
                                        break;
                                    }
                                    j++;
                                }
                                // The field's type c becomes a node through e9f.b and s5c, the
                                // setter y32 refers to qa8.set, and kvDecoder supplies a converter
                                // for that node, so the decoder is consulted once per annotated
                                // field.
                                i99 type = e9f.b(field.c);
                                s5c node = new s5c(type, new zk2(29));
                                y32 setter = new y32(2, field, qa8.class, "set", "set(Ljava/lang/Object;Ljava/lang/Object;)V", 0, 4);
                                g6c.e(2, setter);
                                o5c valueConverter = kvDecoder.a(node);
                                property = new jq5(str.length() == 0 ? name : str, node, setter, valueConverter, hasMarkerAnnotation);
                            } else {
                                property = null;
                            }
                            if (property != null) {
                                arrayList.add(property);
                            }
                        }
                        result = arrayList;
                    } else {
                        iz0.k("Introspectable data is required for IntrospectableRecordConversionStrategy");
                    }
                    return result;
                }
                case 10: {
                    // Walks the chain that starts at argHolder.f and follows e, searching each
                    // chain node with bit 8 in c for jia nodes, and feeds them the configuration
                    // held in the first operand.
                    k86 nodeParent = (k86) this.second;
                    ml9 semanticsConfiguration = (ml9) this.first;
                    hf argHolder = nodeParent.F;
                    // Bit 8 in d of argHolder.g gates the whole walk; when it is clear no node is
                    // visited and the configuration is left unchanged.
                    if ((((kj7) argHolder.g).d & 8) != 0) {
                        for (kj7 painterNode = (phb) argHolder.f; painterNode != null; painterNode = painterNode.e) {
                            if ((painterNode.c & 8) != 0) {
                                kj7 painterNode2 = painterNode;
                                rp7 stack = null;
                                while (painterNode2 != null) {
                                    // For each jia: K() true replaces semanticsConfiguration.a
                                    // with a fresh gia whose d is true, M0() true sets c on the
                                    // current one, and K0 then receives whatever is current, so
                                    // nodes visited after a replacement work on the new object.
                                    if (painterNode2 instanceof jia) {
                                        jia semanticsNode = (jia) painterNode2;
                                        if (semanticsNode.K()) {
                                            gia semanticsConfiguration2 = new gia();
                                            semanticsConfiguration.a = semanticsConfiguration2;
                                            semanticsConfiguration2.d = true;
                                        }
                                        if (semanticsNode.M0()) {
                                            ((gia) semanticsConfiguration.a).c = true;
                                        }
                                        semanticsNode.K0((via) semanticsConfiguration.a);
                                    } else if ((painterNode2.c & 8) != 0 && painterNode2 instanceof mv2) {
                                        kj7 painterNode3 = ((mv2) painterNode2).p;
                                        int count = 0;
                                        for (; painterNode3 != null; painterNode3 = painterNode3.f) {
                                            if ((painterNode3.c & 8) != 0) {
                                                // The first matching child becomes the next node;
                                                // from the second on, the held node and every
                                                // further match go onto a stack created lazily with
                                                // room for 16. Example: children A, B, C all match:
                                                // A is held, then B pushes A and B, then C is
                                                // pushed.
                                                if (++count == 1) {
                                                    painterNode2 = painterNode3;
                                                } else {
                                                    if (stack == null) {
                                                        kj7[] nodes = new kj7[16];
                                                        stack = new rp7(0, nodes);
                                                    }
                                                    if (painterNode2 != null) {
                                                        stack.c(painterNode2);
                                                        painterNode2 = null;
                                                    }
                                                    stack.c(painterNode3);
                                                }
                                            }
                                        }
                                        // A single matching child is visited directly
                                        if (count == 1) {
                                            continue;
                                        }
                                    }
                                    // When no single child was chosen (plain nodes, jia nodes, or
                                    // zero or several matches) the next node comes from the stack
                                    // through u7b.b; the inner loop ends once that yields null.
                                    painterNode2 = u7b.b(stack);
                                }
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 11: {
                    // Reads the current content and the adapter's index range on each call, pairs
                    // them in an om4 and builds r96, so the result reflects the values at call
                    // time.
                    bx2 itemsState = (bx2) this.first;
                    ga6 gridLayoutAdapter = (ga6) this.second;
                    q96 content = (q96) itemsState.getValue();
                    un5 intRange = (un5) gridLayoutAdapter.d.f.getValue();
                    om4 keyIndexMap = new om4(intRange, content);
                    return new r96(gridLayoutAdapter, content, keyIndexMap);
                }
                case 12: {
                    bx2 itemsState2 = (bx2) this.first;
                    // Same shape as case 11 but for vc8, whose range holder is an mc6, producing
                    // kc8.
                    vc8 lazyListMeasure = (vc8) this.second;
                    jc8 content2 = (jc8) itemsState2.getValue();
                    un5 intRange = (un5) ((mc6) lazyListMeasure.d.f).getValue();
                    om4 keyIndexMap2 = new om4(intRange, content2);
                    return new kc8(lazyListMeasure, content2, keyIndexMap2);
                }
                case 13: {
                    // Builds a zd6 from the owner and constructor, always passing the shared jk3.a
                    // in between.
                    x5a owner = (x5a) this.first;
                    v5a primaryConstructor = (v5a) this.second;
                    jk3 reflectionSource = jk3.a;
                    return new zd6(owner, reflectionSource, primaryConstructor);
                }
                case 14: {
                    // The one-slot int array is a counter shared with whoever built this action;
                    // each call decrements it and only calls that bring it to zero or below redraw
                    // the view. Example: starting at 2, the first call leaves 1 and does nothing,
                    // the second reaches 0 and invalidates, and any later call goes negative and
                    // invalidates again.
                    int[] counter = (int[]) this.first;
                    View textView = (TextView) this.second;
                    if (--counter[0] <= 0) {
                        textView.invalidate();
                    }
                    return Unit.INSTANCE;
                }
                case 15: {
                    i07 holder = (i07) this.first;
                    MediaFormat mediaFormat = (MediaFormat) this.second;
                    // Adds a track described by mediaFormat to the muxer and returns its index
                    // boxed as an Integer, or null when kq7 is raised and handed to mj4.k.
                    xd1 muxerWrapper = (xd1) holder.c;
                    om7 muxer = (om7) muxerWrapper.d;
                    // hle.q is called with the negation of the wrapper's flag a before any track
                    // is added.
                    hle.q(!muxerWrapper.a);
                    int trackIndex;
                    try {
                        if (false) {
                            throw (kq7) null;
                        }
                        // The most negative float is the default, so a format without
                        // "capture-rate" returns it and skips the metadata entry.
                        float captureRate = nld.d(mediaFormat, "capture-rate", -3.4028235E38f);
                        if (captureRate != -3.4028235E38f) {
                            String tag = zhc.a;
                            // Big-endian bytes of the float value
                            int floatBits = Float.floatToIntBits(captureRate);
                            byte[] captureRateBytes = {(byte) (floatBits >> 24), (byte) (floatBits >> 16),
                                    (byte) (floatBits >> 8), (byte) floatBits};
                            // The four bytes are stored as a metadata entry under the key
                            // "com.android.capture.fps".
                            muxer.b(new nz6("com.android.capture.fps", captureRateBytes, 0, 23));
                        }
                        gi4 format = nld.c(mediaFormat);
                        sm7 trackList = muxer.c;
                        // Indices come from the counter f, read then incremented. Example: f is 2,
                        // the new track gets index 2 and f becomes 3.
                        trackIndex = muxer.f;
                        muxer.f = trackIndex + 1;
                        tyb track = new tyb(trackIndex, format);
                        ArrayList tracks = trackList.c;
                        tracks.add(track);
                        // The track list is re-sorted with comparator xk(20) after every addition,
                        // so its order need not match index order.
                        Collections.sort(tracks, new xk(20));
                        muxer.d.add(track);
                    } catch (kq7 e) {
                        mj4.k(e);
                        return result;
                    }
                    result = trackIndex;
                    return result;
                }
                case 16: {
                    // Computes the size table for one encoder request; an empty sh7 results when
                    // umc.a finds no encoder info for the MIME type, the capability set is empty,
                    // matched is empty, or no quality finds a usable size.
                    umc encoderInfoProvider = (umc) this.first;
                    th7 request = (th7) this.second;
                    String mimeType = request.b;
                    t91 capabilities = request.c;
                    tmc encoderInfo = umc.a(mimeType);
                    sh7 sizes;
                    if (encoderInfo == null) {
                        sizes = new sh7();
                    } else {
                        Set supported = capabilities.a();
                        if (supported.isEmpty()) {
                            sizes = new sh7();
                        } else {
                            LinkedHashMap profileMap = imc.a;
                            String tag = gg3.a;
                            Set available = new LinkedHashSet<>();
                            // A key of gg3.g counts as available when any of its inner maps lists
                            // entries for this MIME type; the LinkedHashSet keeps the iteration
                            // order of gg3.g.
                            for (Map.Entry entry : (Set<Map.Entry>) ((Map) gg3.g.getValue()).entrySet()) {
                                dg3 key = (dg3) entry.getKey();
                                ii4 value = (ii4) entry.getValue();
                                ArrayList matches = new ArrayList<>();
                                for (Map byName : (Collection<Map>) value.a.values()) {
                                    Set entries = (Set) byName.get(mimeType);
                                    if (entries != null) {
                                        matches.addAll((Collection) entries);
                                    }
                                }
                                if (!matches.isEmpty()) {
                                    available.add(key);
                                }
                            }
                            // matched is computed by jt1.P from the capability set and the
                            // available keys.
                            Set matched = jt1.P((Iterable) supported, available);
                            if (matched.isEmpty()) {
                                sizes = new sh7();
                            } else {
                                List supportedSizes = capabilities.B(34);
                                Iterable iterable = (Iterable) supportedSizes;
                                // Sizes from capabilities.B(34) are copied into a HashSet whose
                                // capacity comes from av6.a, so each later contains check is a
                                // hash lookup rather than a list scan.
                                int capacity = av6.a(kt1.f(iterable, 12));
                                HashSet sizeSet = new HashSet<>(capacity);
                                jt1.n0(iterable, sizeSet);
                                ob0 defaultQuality = m39.a;
                                List allQualities = m39.i;
                                ArrayList qualities = new ArrayList<>(allQualities);
                                // Only ob0 entries of m39.i take part; other entries in that list
                                // are filtered out.
                                ArrayList constantQualities = new ArrayList<>();
                                for (Object quality : qualities) {
                                    if (quality instanceof ob0) {
                                        constantQualities.add(quality);
                                    }
                                }
                                ArrayList pairs = new ArrayList<>();
                                for (ob0 quality : (ArrayList<ob0>) constantQualities) {
                                    List qualitySizes = quality.m;
                                    Iterator iterator = ((Iterable) qualitySizes).iterator();
                                    Object candidate;
                                    Size size;
                                    // For each quality the first size, in that quality's own list
                                    // order, that is both in sizeSet and accepted by
                                    // encoderInfo.h0(width, height) is kept; qualities without one
                                    // are left out. Example: sizes [1920x1080, 1280x720] with only
                                    // 1280x720 supported yield 1280x720.
                                    do {
                                        if (!iterator.hasNext()) {
                                            candidate = null;
                                            break;
                                        }
                                        candidate = iterator.next();
                                        size = (Size) candidate;
                                    } while (!sizeSet.contains(size) || !encoderInfo.h0(size.getWidth(), size.getHeight()));
                                    Size found = (Size) candidate;
                                    Pair pair;
                                    if (found != null) {
                                        pair = new Pair<>(quality, found);
                                    } else {
                                        pair = null;
                                    }
                                    if (pair != null) {
                                        pairs.add(pair);
                                    }
                                }
                                // zu6.m turns the quality-size pairs into a map; an empty map
                                // gives the empty sh7, otherwise matched and the map form the
                                // result.
                                Map sizeMap = zu6.m(pairs);
                                sizes = sizeMap.isEmpty() ? new sh7() : new sh7(matched, sizeMap);
                            }
                        }
                    }
                    return sizes;
                }
                case 17: {
                    // x centres a width of density.z0(56) inside the measured width g(), and y is
                    // density.f0(12). Example: g() of 200 and px of 56 give x = (200 - 56) / 2 =
                    // 72.
                    hw2 density = (hw2) this.first;
                    no7 measured = (no7) this.second;
                    int px = density.z0(56.0f);
                    float x = (((ae8) measured).g() - px) / 2.0f;
                    float y = density.f0(12.0f);
                    long xBits = Float.floatToRawIntBits(x);
                    // Packs x into the high and y into the low 32 bits
                    long packed = Float.floatToRawIntBits(y) & 0xffffffffL | xBits << 32;
                    return new h08(packed);
                }
                case 18: {
                    // Runs the callback only when task.b reads zero; any other value makes the
                    // call a no-op.
                    yg2 task = (yg2) this.first;
                    vi9 callback = (vi9) this.second;
                    if (((e50) task.b).get() == 0) {
                        callback.invoke();
                    }
                    return Unit.INSTANCE;
                }
                case 19: {
                    // Both suppliers are invoked on every call and their maps, first then second,
                    // are passed to zu6.h.
                    hz7 map1 = (hz7) this.first;
                    hz7 map2 = (hz7) this.second;
                    return zu6.h((Map) map1.a.invoke(), (Map) map2.a.invoke());
                }
                case 20: {
                    k58 module = (k58) this.first;
                    rhc details = (rhc) this.second;
                    // Notifies each listener in iteration order; an Exception from one is logged
                    // as a warning with the OpenIapModule tag and the loop goes on, so one failing
                    // listener does not stop the rest. Throwables that are not Exceptions still
                    // escape.
                    Iterator iterator = module.m.iterator();
                    while (iterator.hasNext()) {
                        OpenIapUserChoiceBillingListener listener = (OpenIapUserChoiceBillingListener) iterator.next();
                        try {
                            listener.onUserChoiceBilling(details);
                        } catch (Exception e) {
                            AtomicBoolean atomicBoolean = f48.a;
                            String message = wf0.k("UserChoiceBilling listener error: ", e.getMessage());
                            f48.a(e48.Warn, message, null, "OpenIapModule");
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 21: {
                    k58 module2 = (k58) this.first;
                    wz2 details2 = (wz2) this.second;
                    // Same pattern as case 20, for the developer-provided billing listeners held
                    // in n.
                    Iterator iterator = module2.n.iterator();
                    while (iterator.hasNext()) {
                        OpenIapDeveloperProvidedBillingListener listener = (OpenIapDeveloperProvidedBillingListener) iterator.next();
                        try {
                            listener.onDeveloperProvidedBilling(details2);
                        } catch (Exception e) {
                            AtomicBoolean atomicBoolean2 = f48.a;
                            String message = wf0.k("DeveloperProvidedBilling listener error: ", e.getMessage());
                            f48.a(e48.Warn, message, null, "OpenIapModule");
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 22: {
                    Iterable entries = (ArrayList) this.first;
                    k58 module3 = (k58) this.second;
                    // Output keeps input order; one q.add call both tests and records the id, so
                    // an id repeated later in the same list, or in a later call on the same
                    // module, is dropped.
                    ArrayList unseen = new ArrayList<>();
                    for (Pair pair : (Iterable<Pair>) entries) {
                        r29 item = (r29) pair.a;
                        String id = (String) pair.b;
                        // Keeps only items whose id was not seen before
                        if (!module3.q.add(id)) {
                            item = null;
                        }
                        if (item != null) {
                            unseen.add(item);
                        }
                    }
                    return unseen;
                }
                case 23:
                    // Delegates to PlaylistManager.e with the list and function and returns its
                    // result.
                    return PlaylistManager.e((CopyOnWriteArrayList) this.first, (Function2) this.second);
                case 24: {
                    // The functions registered under event.d are gathered while holding the
                    // registry's monitor and called after the block ends, so they run without that
                    // lock held; with no map for the key the empty ik3.a is used and nothing is
                    // invoked.
                    h69 registry = (h69) this.first;
                    sr4 event = (sr4) this.second;
                    synchronized (registry) {
                        Map map = (Map) registry.d.get(event.d);
                        if (map != null) {
                            Collection collectionValues = map.values();
                            if (collectionValues != null) {
                                list = jt1.q0((Iterable) collectionValues);
                                result = list;
                            }
                        }
                        if (result == null) {
                            list = ik3.a;
                            result = list;
                        }
                    }
                    for (Function1 function : (List<Function1>) list) {
                        function.invoke(event);
                    }
                    return Unit.INSTANCE;
                }
                case 25:
                    // Delegates to oc9.c with the receiver and canvas and returns its result.
                    return oc9.c((oc9) this.first, (Canvas) this.second);
                case 26: {
                    // With listener d set, the three parts of the z30 and the event go to
                    // ReactModalHostManager.b and Unit is returned; without it sdb.g receives the
                    // message and null is returned if that call comes back.
                    bd9 modalHost = (bd9) this.first;
                    cx1 event2 = (cx1) this.second;
                    zc9 listener = modalHost.d;
                    if (listener != null) {
                        z30 callback = (z30) listener;
                        ReactModalHostManager.b((EventDispatcher) callback.b, (qsb) callback.c, (bd9) callback.d, event2);
                        result = Unit.INSTANCE;
                    } else {
                        sdb.g("onRequestClose callback must be set if back key is expected to close the modal");
                    }
                    return result;
                }
                case 27: {
                    // Visits every occupied slot of the packed control-byte table
                    ip7 collection = (ip7) this.first;
                    oz1 consumer = (oz1) this.second;
                    Object[] objArr = collection.b;
                    long[] jArr = collection.a;
                    // Each long packs eight control bytes, one per slot; a byte below 128 marks an
                    // occupied slot whose value sits at index group * 8 + byte position. Only
                    // words 0 through length - 2 are read.
                    int length2 = jArr.length - 2;
                    if (length2 >= 0) {
                        int i4 = 0;
                        while (true) {
                            long j2 = jArr[i4];
                            // The masked comparison lets a whole word be skipped without examining
                            // its bytes; otherwise bytes are tested from the low end, shifting
                            // right by 8 after each.
                            if ((~j2 << 7 & j2 & 0x8080808080808080L) != -9187201950435737472L) {
                                // The count is 8 for every group but the last: when i4 equals
                                // length2 the difference is 0, its complement -1, and the unsigned
                                // shift gives 1, so 7 bytes are read and the loop then stops.
                                // Example: 3 words give length2 1; group 0 reads 8 bytes, group 1
                                // reads 7.
                                int i6 = 8 - (~(i4 - length2) >>> 31);
                                for (int i7 = 0; i7 < i6; i7++) {
                                    if ((0xffL & j2) < 128L) {
                                        consumer.z(objArr[(i4 << 3) + i7]);
                                    }
                                    j2 >>= 8;
                                }
                                if (i6 != 8) {
                                    break;
                                }
                            }
                            if (i4 == length2) {
                                break;
                            }
                            i4++;
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 28: {
                    s5c recordNode = (s5c) this.first;
                    q5c kvDecoder = (q5c) this.second;
                    // Same idea as case 9 but reading annotations from the e06 properties rx9.a
                    // returns: each property carrying Field maps to an en9 of converter, key and
                    // marker flag, and unannotated properties are skipped.
                    ArrayList all = rx9.a(rx7.e(recordNode.a.a()));
                    ArrayList arrayList6 = new ArrayList<>();
                    for (e06 property : (ArrayList<e06>) all) {
                        Iterator it14 = ((Iterable) property.getAnnotations()).iterator();
                        Object found;
                        do {
                            if (!it14.hasNext()) {
                                found = null;
                                break;
                            }
                            found = it14.next();
                        } while (!((Annotation) found instanceof Field));
                        Field key = (Field) found;
                        Pair pair3;
                        if (key != null) {
                            o5c valueConverter2 = kvDecoder.a(c9f.c(property.getReturnType()));
                            String str3 = key.key();
                            // A key that t7b.J accepts is dropped and the property name is used
                            // instead, so such keys never reach en9.
                            if (t7b.J(str3)) {
                                str3 = null;
                            }
                            if (str3 == null) {
                                str3 = property.getName();
                            }
                            // Second pass over the annotations records only whether an at9 is
                            // present.
                            Iterator it15 = ((Iterable) property.getAnnotations()).iterator();
                            Object marker;
                            do {
                                if (!it15.hasNext()) {
                                    marker = null;
                                    break;
                                }
                                marker = it15.next();
                            } while (!((Annotation) marker instanceof at9));
                            boolean z = (at9) marker != null;
                            en9 entry = new en9(valueConverter2, str3, z);
                            pair3 = new Pair<>(property, entry);
                        } else {
                            pair3 = null;
                        }
                        if (pair3 != null) {
                            arrayList6.add(pair3);
                        }
                    }
                    // zu6.m builds the result map from the property and entry pairs.
                    return zu6.m(arrayList6);
                }
                default: {
                    // Any kind not listed above, including values over 28 or below 0, lands here:
                    // the wrapped pattern's matcher over the input is passed to fre.a with start
                    // index 0.
                    on9 regex = (on9) this.first;
                    CharSequence input = (CharSequence) this.second;
                    Matcher matcher = regex.a.matcher(input);
                    return fre.a(matcher, 0, input);
                }
            }
        } catch (Throwable th) {
            // Every Throwable leaves invoke unchanged and unwrapped, so invoke needs no throws
            // clause; sneakyThrow never returns, and the throw here only ends this path.
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original object is thrown as is; the RuntimeException
        // return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
