/*
 * Packs one of thirteen deferred actions into a single on4. The constructor stores a type code and
 * up to four operands, and invoke casts those operands for that code and runs the matching branch.
 * The branches cover a sheet-state transition, timed camera factory and CameraPipe creation,
 * writing a bitmap to a file, and loading a URL onto a Cast media client. Others forward to
 * HybridPlayerQueue helpers, refresh an animation state, prune an address registry, run a shared
 * countdown that fires callbacks, or move a WorkSpec to the foreground. All fields are final, but
 * some branches mutate the objects they hold.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;

import androidx.work.impl.foreground.SystemForegroundService;

import com.google.android.gms.cast.MediaInfo;
import com.jalderix.nitro.core.Promise;
import com.jalderix.nitro.nitroplayer.HybridPlayerQueue;
import com.jalderix.nitro.nitroplayer.ShufflePlaylistOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ActionRunnable implements on4 {
    /**
     * Selects the branch of invoke. Values 0 to 11 pick the numbered cases, and any other value,
     * including negatives, runs the WorkSpec foreground branch.
     */
    public final int type;
    /**
     * The operands' real types depend on type and are only cast inside invoke, so a wrong
     * combination fails with ClassCastException when invoked, not when constructed.
     */
    public final Object arg0;
    public final Object arg2;
    public final Object arg3;
    public final Object arg1;

    /**
     * Builds the type 1 action. Scope is stored in arg2, target in arg3 and callback in arg1,
     * which is the mapping invoke expects.
     */
    public ActionRunnable(cpa sheetState, f92 scope, nn target, on4 callback) {
        this.type = 1;
        this.arg0 = sheetState;
        this.arg2 = scope;
        this.arg3 = target;
        this.arg1 = callback;
    }

    /**
     * Runs the branch chosen by type. It returns Unit.INSTANCE for the side-effect branches, the
     * built object for the camera branches, compress's result for the file branch, the called
     * method's result for the Cast and queue branches, and null for the default branch.
     */
    @Override
    public final Object invoke() {
        int i = this.type;
        // The locals are not in field order: obj is arg1, obj2 is arg3, obj3 is arg2 and obj4 is
        // arg0. Every cast below depends on this mapping.
        Object obj = this.arg1;
        Object obj2 = this.arg3;
        Object obj3 = this.arg2;
        Object obj4 = this.arg0;
        switch (i) {
            case 0:
                ((e13) obj4).e((on4) obj, (b13) obj3, (s76) obj2);
                return Unit.INSTANCE;
            case 1: {
                cpa sheetState = (cpa) obj4;
                f92 scope = (f92) obj3;
                nn target = (nn) obj2;
                on4 callback = (on4) obj;
                // When the state is Expanded and c on sheetState.f.r() accepts PartiallyExpanded,
                // two separate ype.c calls run (fu0 mode 0 and gu0 for target) and callback is
                // unused. Otherwise a single ype.c call with fu0 mode 1 runs, and yt0 carrying
                // callback is attached to its result through H.
                if (sheetState.d() == dpa.Expanded && sheetState.f.r().c(dpa.PartiallyExpanded)) {
                    ype.c(scope, null, null, new fu0(sheetState, null, 0), 3);
                    ype.c(scope, null, null, new gu0(target, null, 0), 3);
                } else {
                    ype.c(scope, null, null, new fu0(sheetState, null, 1), 3).H(new yt0(sheetState, callback, 1));
                }
                return Unit.INSTANCE;
            }
            case 2: {
                Context context = (Context) obj4;
                ha0 threadConfig = (ha0) obj;
                hf dependencies = (hf) obj3;
                rw2 extras = (rw2) obj2;
                Trace.beginSection("CameraFactoryAdapter#appComponent");
                long start = SystemClock.elapsedRealtimeNanos();
                ma1 component = (ma1) ((peb) dependencies.b).getValue();
                q3a factory = new q3a(context, threadConfig, component, extras, (s81) dependencies.f, (id1) dependencies.e);
                wf2 adapter = new wf2(factory);
                // The message is only built when qgd.e(3, "CXCP") is true; 3 equals
                // android.util.Log.DEBUG. For example, 2,500,000 ns divided by 1E06 prints "2.500
                // ms". A null Locale makes String.format apply no localization, so the separator
                // is a dot.
                if (qgd.e(3, "CXCP")) {
                    Log.d("CXCP", "Created CameraFactoryAdapter in ".concat(String.format((Locale) null, "%.3f ms", Double.valueOf((SystemClock.elapsedRealtimeNanos() - start) / 1E06))));
                }
                Trace.endSection();
                return adapter;
            }
            case 3: {
                a91 cameraHolder = (a91) obj4;
                Context context = (Context) obj;
                ha0 threadConfig = (ha0) obj3;
                jf3 listener = (jf3) obj2;
                ma1 cameraPipe;
                // The finally closes the trace section even if CameraPipe creation throws, which
                // keeps beginSection and endSection paired on this thread.
                try {
                    Trace.beginSection("Create CameraPipe");
                    long start = SystemClock.elapsedRealtimeNanos();
                    Context appContext = i62.a(context);
                    Executor executor = threadConfig.a;
                    pja wrapped = new pja(executor);
                    ka1 threads = new ka1(wrapped, 119);
                    rw2 config = cameraHolder.a;
                    aa1 store = (aa1) config.b;
                    t0d component = (t0d) config.c;
                    ha1 provider = new ha1(store, component, listener);
                    // oa1.a builds the ma1 this branch returns. The timing log below uses the same
                    // level check and format as the factory branch.
                    cameraPipe = oa1.a(new ia1(appContext, threads, provider));
                    if (qgd.e(3, "CXCP")) {
                        Log.d("CXCP", "Created CameraPipe in ".concat(String.format((Locale) null, "%.3f ms", Double.valueOf((SystemClock.elapsedRealtimeNanos() - start) / 1E06))));
                    }
                } finally {
                    Trace.endSection();
                }
                return cameraPipe;
            }
            case 4: {
                File file = (File) obj4;
                Bitmap.CompressFormat compressFormat = (Bitmap.CompressFormat) obj3;
                ni0 options = (ni0) obj2;
                Bitmap bitmap = (Bitmap) obj;
                // Try-with-resources closes the stream whether compress returns or throws.
                // options.b is passed as compress's quality argument, and compress's boolean is
                // the result.
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    return bitmap.compress(compressFormat, options.b, stream);
                } catch (FileNotFoundException e) {
                    throw new e14(file, e);
                } catch (IOException e) {
                    throw rethrow(e);
                }
            }
            case 5: {
                pv3 castSessionManager = (pv3) obj4;
                String url = (String) obj;
                String mime = (String) obj3;
                String title = (String) obj2;
                // The client is fetched before the manager's i flag is cleared, and the request
                // below goes through that same client.
                sp9 mediaClient = castSessionManager.j();
                castSessionManager.i = false;
                w57 metadata = new w57(0);
                // A null title, or one for which t7b.J is true, becomes "Media".
                String resolvedTitle = "Media";
                if (title != null) {
                    if (!t7b.J(title)) {
                        resolvedTitle = title;
                    }
                }
                metadata.c("com.google.android.gms.cast.metadata.TITLE", resolvedTitle);
                String resolvedMime = mime;
                if (mime != null) {
                    if (t7b.J(mime) || a8b.p(mime, "/*", false)) {
                        resolvedMime = null;
                    }
                } else {
                    resolvedMime = null;
                }
                if (resolvedMime == null) {
                    // Guess the content type from the URL's extension, ignoring any query string.
                    char querySeparator = '?';
                    String url2 = t7b.d0(url, querySeparator);
                    // The cut happens before lowercasing, so the query never takes part in the
                    // match. Locale.ROOT keeps the result independent of the device language.
                    String lower = url2.toLowerCase(Locale.ROOT);
                    // Extensions are tried in the order shown, and the first one a8b.p accepts
                    // wins. A URL that matches none falls back to video/mp4.
                    if (a8b.p(lower, ".m3u8", false)) {
                        resolvedMime = "application/x-mpegURL";
                    } else if (a8b.p(lower, ".mpd", false)) {
                        resolvedMime = "application/dash+xml";
                    } else if (a8b.p(lower, ".mp3", false)) {
                        resolvedMime = "audio/mpeg";
                    } else if (a8b.p(lower, ".m4a", false)) {
                        resolvedMime = "audio/mp4";
                    } else if (a8b.p(lower, ".flac", false)) {
                        resolvedMime = "audio/flac";
                    } else if (a8b.p(lower, ".wav", false)) {
                        resolvedMime = "audio/wav";
                    } else if (a8b.p(lower, ".webm", false)) {
                        resolvedMime = "video/webm";
                    } else {
                        resolvedMime = "video/mp4";
                    }
                }
                MediaInfo info = new MediaInfo(url, 1, resolvedMime, metadata, -1L, null, null, null, null, null, null, null, -1L, null, null, null, null);
                v57 request = new v57(info, null, Boolean.TRUE, -1L, 1.0d, null, null, null, null, null, null, 0L);
                // The value mediaClient.o returns for the v57 wrapping this MediaInfo is returned
                // by invoke unchanged.
                return mediaClient.o(request);
            }
            case 6:
                // Branches 6 to 8 only forward to static HybridPlayerQueue helpers, with arg1 as
                // the String and arg3 as the Promise. They differ in the third argument: an
                // Integer, a ShufflePlaylistOptions or a String array.
                return HybridPlayerQueue.c((HybridPlayerQueue) obj4, (String) obj, (Integer) obj3, (Promise) obj2);
            case 7:
                return HybridPlayerQueue.a((HybridPlayerQueue) obj4, (String) obj, (ShufflePlaylistOptions) obj3, (Promise) obj2);
            case 8:
                return HybridPlayerQueue.b((HybridPlayerQueue) obj4, (String) obj, (String[]) obj3, (Promise) obj2);
            case 9: {
                Float initialValue = (Float) obj4;
                oj5 state = (oj5) obj;
                Float targetValue = (Float) obj3;
                nj5 animationSpec = (nj5) obj2;
                // State is only rebuilt when the initial or target value differs from what it
                // holds. Float.equals compares bit patterns, so NaN equals NaN and 0.0f differs
                // from -0.0f. Example: if 0.0 to 1.0 is stored, a call with 0.0 and 1.0 changes
                // nothing, while a target of 0.5 replaces state.d.
                if (!initialValue.equals(state.a) || !targetValue.equals(state.b)) {
                    // The pair is stored before the rebuild, so a later call with the same values
                    // is skipped.
                    state.a = initialValue;
                    state.b = targetValue;
                    s3c converter = n6e.a;
                    state.d = new gib(animationSpec, converter, initialValue, targetValue, null);
                    state.h.b.setValue(Boolean.TRUE);
                    state.e = false;
                    state.f = true;
                }
                return Unit.INSTANCE;
            }
            case 10: {
                List<String> localMasterAddressesIpAddresses = (List) obj4;
                zu8 registry = (zu8) obj;
                List currentAddressesToWorkWith = (List) obj3;
                String sourceAddress = (String) obj2;
                // Removes each local address's registry.a entry, keyed together with
                // sourceAddress. registry.d only receives the current list afterwards, so anything
                // it adds cannot be removed by this loop.
                for (String currentAddressIpAddress : localMasterAddressesIpAddresses) {
                    xu8 lookupKey = new xu8(currentAddressIpAddress, sourceAddress);
                    registry.a.remove(lookupKey);
                }
                registry.d((Collection) currentAddressesToWorkWith);
                return Unit.INSTANCE;
            }
            case 11: {
                int[] iArr = (int[]) obj4;
                ArrayList arrayList = (ArrayList) obj3;
                fd0 onDone = (fd0) obj2;
                Function1 function1 = (Function1) obj;
                // A countdown on a shared one-element array: each call decrements iArr[0]. When it
                // reaches zero, arrayList goes to function1 and then onDone runs. Example:
                // starting at 3, the third call fires; because the test is <= 0, any later call
                // fires again.
                int remaining = iArr[0] - 1;
                iArr[0] = remaining;
                if (remaining <= 0) {
                    function1.invoke(arrayList);
                    onDone.invoke();
                }
                return Unit.INSTANCE;
            }
            default: {
                l0d updater = (l0d) obj4;
                UUID id = (UUID) obj;
                gh4 notification = (gh4) obj3;
                Context context = (Context) obj2;
                String workSpecId = id.toString();
                // The spec is looked up by the UUID's string form. If it is missing, or
                // ubb.b(workSpec.b) is true, the branch goes to sdb.g instead.
                a1d workSpec = updater.c.h(workSpecId);
                if (workSpec != null && !ubb.b(workSpec.b)) {
                    mu8 processor = updater.b;
                    // Under processor.k the id's wrapper moves from g to f, so a second call for
                    // the same id finds nothing to move. processor.a is created through ruc.a and
                    // acquired only while it is null; later moves reuse it without acquiring
                    // again.
                    synchronized (processor.k) {
                        t84.t().w(mu8.l, "Moving WorkSpec (" + workSpecId + ") to the foreground");
                        t1d wrapper = (t1d) processor.g.remove(workSpecId);
                        if (wrapper != null) {
                            if (processor.a == null) {
                                processor.a = ruc.a(processor.b, "ProcessorForegroundLck");
                                processor.a.acquire();
                            }
                            processor.f.put(workSpecId, wrapper);
                            Context applicationContext = processor.b;
                            m0d generationId = dgf.b(wrapper.a);
                            Intent intent = efb.c(applicationContext, generationId, notification);
                            processor.b.startForegroundService(intent);
                        }
                    }
                    m0d generation = dgf.b(workSpec);
                    String str = efb.j;
                    // This intent is sent whenever the spec qualifies, whether or not a wrapper
                    // was moved above. It carries the notification id, service type, notification,
                    // spec id and generation.
                    Intent notifyIntent = new Intent(context, SystemForegroundService.class);
                    notifyIntent.setAction("ACTION_NOTIFY");
                    notifyIntent.putExtra("KEY_NOTIFICATION_ID", notification.a);
                    notifyIntent.putExtra("KEY_FOREGROUND_SERVICE_TYPE", notification.b);
                    notifyIntent.putExtra("KEY_NOTIFICATION", notification.c);
                    notifyIntent.putExtra("KEY_WORKSPEC_ID", generation.a);
                    notifyIntent.putExtra("KEY_GENERATION", generation.b);
                    context.startService(notifyIntent);
                } else {
                    sdb.g("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                }
                return null;
            }
        }
    }

    /**
     * The general constructor takes the operands in field order, arg0 to arg3, and the type last,
     * unlike the type 1 constructor.
     */
    public ActionRunnable(Object arg0, Object arg1, Object arg2, Object arg3, int type) {
        this.type = type;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure leaves the cast to T unchecked at run time, so the original exception propagates
        // as is. The RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
