/*
 * Implements Function1 once and picks one of many unrelated behaviours by the kind fixed at
 * construction. target holds the object that behaviour acts on, and the invoke argument supplies
 * each call's input. Each case casts target and argument to its own types, so a kind paired with
 * the wrong target fails with ClassCastException on invoke. Behaviours include finishing a system
 * download, applying a theme mode, clamping a scroll offset, filtering clipboard MIME types and
 * matching weak references. Return values vary by case: Unit, Boolean, Float, a mapped rect, or a
 * created graph.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.ClipDescription;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.telrerio.R;
import com.jalderix.nitro.nitroplayer.TimedMetadata;
import com.jalderix.nitro.nitroplayer.TrackItem;
import com.jalderix.nitro.nitroplayer.core.TrackPlayerAudioFocusKt;
import com.jalderix.nitro.nitroplayer.core.TrackPlayerCore;
import com.jalderix.nitro.nitroplayer.core.TrackPlayerNotifyKt;
import com.swmansion.enriched.markdown.parser.MarkdownASTNode;

import expo.modules.video.FullscreenPlayerActivity;
import expo.modules.video.VideoView;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DispatchFunction implements Function1 {
    public final int kind;
    public final Object target;

    /**
     * The token is not used; this constructor always builds kind 6, which forwards node data to
     * the wrapped function.
     */
    public DispatchFunction(DispatchFunction target, TraversalToken token) {
        this.kind = 6;
        this.target = target;
    }

    public DispatchFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                Long l = (Long) obj;
                SystemDownloadEngine systemDownloadEngine1 = (SystemDownloadEngine) this.target;
                ConcurrentHashMap concurrentHashMap = systemDownloadEngine1.tasks;
                ConcurrentHashMap concurrentHashMap2 = systemDownloadEngine1.downloadIdToTaskId;
                long longValue = l.longValue();
                // An unknown download id, or a task already removed, leaves everything unchanged.
                // The maps are cleared further down, so a repeated completion for the same id does
                // nothing.
                String id = (String) concurrentHashMap2.get(l);
                if (id != null) {
                    DownloadTask task = (DownloadTask) concurrentHashMap.get(id);
                    if (task != null) {
                        String localUri = task.localUri;
                        DownloadManager.Query filterById = new DownloadManager.Query().setFilterById(longValue);
                        boolean z = false;
                        int i = 0;
                        // If the query throws, z stays false, so the task is handled as a failure
                        // with whatever reason was read, 0 if none.
                        try {
                            Cursor query = systemDownloadEngine1.downloadManager.query(filterById);
                            if (query != null) {
                                Closeable closeable = (Closeable) query;
                                try {
                                    Cursor cursor = (Cursor) closeable;
                                    if (cursor.moveToFirst()) {
                                        int i2 = cursor.getInt(cursor.getColumnIndex("status"));
                                        i = cursor.getInt(cursor.getColumnIndex("reason"));
                                        String string = cursor.getString(cursor.getColumnIndex("local_uri"));
                                        if (string != null) {
                                            localUri = string;
                                        }
                                        // Only status 8 counts as success; any other status goes
                                        // to the failure path with the reason column.
                                        z = i2 == 8;
                                        Log.d("SystemDownloadEngine", "Download complete: " + id + ", success=" + z + ", status=" + i2 + ", reason=" + i);
                                    }
                                } catch (Throwable t) {
                                    // close without hiding the original failure
                                    CloseUtil.closeFinally(closeable, t);
                                    throw t;
                                }
                                // Closes the cursor on the normal path; the catch above closes it
                                // when reading throws.
                                closeable.close();
                            }
                        } catch (Exception e2) {
                            Log.e("SystemDownloadEngine", "Error querying download status: " + e2.getMessage());
                        }
                        // On success, the engine's own getDownloadedUri result takes precedence
                        // over both the cursor's local_uri and the task's stored uri.
                        if (z) {
                            String downloadedUri = systemDownloadEngine1.getDownloadedUri(longValue);
                            if (downloadedUri != null) {
                                localUri = downloadedUri;
                            }
                        }
                        // Tracking for this download is removed from every map before any callback
                        // runs, whether it succeeded, failed or was paused.
                        systemDownloadEngine1.progressObserver.stopTracking(longValue);
                        concurrentHashMap2.remove(l);
                        systemDownloadEngine1.taskIdToDownloadId.remove(id);
                        concurrentHashMap.remove(id);
                        systemDownloadEngine1.failedTasks.remove(id);
                        systemDownloadEngine1.finishTask(id, task.tag);
                        // A paused task gets neither a success nor a failure callback, even though
                        // its tracking was just cleared. Retry counts are dropped only on success.
                        if (systemDownloadEngine1.pausedTasks.containsKey(id)) {
                            Log.d("SystemDownloadEngine", "Download completion ignored for paused task ".concat(id));
                        } else if (z) {
                            systemDownloadEngine1.retryCounts.remove(id);
                            // The same callback reports success, passing TRUE and the resolved uri
                            // with no error.
                            systemDownloadEngine1.failureCallback.invoke(id, Boolean.TRUE, localUri, null);
                        } else {
                            systemDownloadEngine1.handleFailure(id, task, i);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 1:
                return ((MarkdownNodeRenderer) this.target).render((MarkdownASTNode) obj);
            case 2: {
                int intValue = ((Integer) obj).intValue();
                ThemeModeHandler handler = (ThemeModeHandler) this.target;
                ThemedContext themedContext = handler.themedContext;
                // The value 16 selects the light theme and 32 the dark theme. Any other value uses
                // the day-night theme, and the host reapplies it in every case.
                if (intValue != 16) {
                    if (intValue != 32) {
                        themedContext.setTheme(R.style.Theme_Material3_DayNight_NoActionBar);
                    } else {
                        themedContext.setTheme(R.style.Theme_Material3_Dark_NoActionBar);
                    }
                } else {
                    themedContext.setTheme(R.style.Theme_Material3_Light_NoActionBar);
                }
                handler.themeHost.applyTheme(themedContext, handler);
                return Unit.INSTANCE;
            }
            case 3: {
                SyncEvent event = (SyncEvent) obj;
                ValueSynchronizer synchronizer = (ValueSynchronizer) this.target;
                if (event.equals(RefreshEvent.INSTANCE)) {
                    // A refresh only syncs when the current value differs from the last applied
                    // one. A ValueEvent always stores the pending value and syncs.
                    if (synchronizer.currentValue() != synchronizer.appliedValue) {
                        synchronizer.sync();
                    }
                    return Unit.INSTANCE;
                } else if (event instanceof ValueEvent) {
                    synchronizer.pendingValue = ((ValueEvent) event).value;
                    synchronizer.sync();
                    return Unit.INSTANCE;
                } else {
                    Errors.noWhenBranchMatched();
                    return null;
                }
            }
            case 4: {
                DrawingScope scope = (DrawingScope) obj;
                DrawTarget canvas = scope.getDrawContext().getCanvas();
                Drawable drawable = (Drawable) this.target;
                // the size packs width and height as float bits in the high and low words
                int width = (int) Float.intBitsToFloat((int) (scope.getSize() >> 32));
                // The drawable fills the scope from the origin, and fractional sizes are
                // truncated: 99.7 x 50.2 gives bounds of 99 x 50.
                drawable.setBounds(0, 0, width, (int) Float.intBitsToFloat((int) (scope.getSize() & 4294967295L)));
                drawable.draw(CanvasSupport.nativeCanvas(canvas));
                return Unit.INSTANCE;
            }
            case 5:
                ((Function1) obj).invoke((ReceiverScope) this.target);
                return Unit.INSTANCE;
            case 6: {
                DispatchFunction dispatchFunction = (DispatchFunction) this.target;
                TraversableNode node = (TraversableNode) obj;
                // Node data goes to the wrapped function and TRUE is returned; any other node type
                // reaches the illegal-state error.
                if (node instanceof FunctionNode) {
                    dispatchFunction.invoke(((FunctionNode) node).data);
                    return Boolean.TRUE;
                }
                Errors.illegalState("TextContextMenuDataNode.TraverseKey key must only be attached to instances of TextContextMenuDataNode.");
                return null;
            }
            case 7: {
                Matrix2 matrix2 = (Matrix2) obj;
                BoundsMapper mapper = (BoundsMapper) this.target;
                Rect2 rect2 = (Rect2) mapper.state.bounds.getValue();
                // Missing bounds fall back to Rect2.ZERO. A missing current matrix instead reaches
                // the error path.
                if (rect2 == null) {
                    rect2 = Rect2.ZERO;
                }
                Matrix2 current = mapper.coordinates.currentMatrix();
                if (current != null) {
                    return RectMapping.map(rect2, current, matrix2);
                }
                Preconditions.illegalState("Required value was null.");
                Assertions3.fail();
                return null;
            }
            case 8: {
                ClipDescription clipDescription = ((ClipEntryWrapper) obj).clipData.getClipDescription();
                Iterable iterable = (Iterable) ((MimeTypesSource) this.target).invoke();
                // An empty collection skips the loop and yields FALSE. Otherwise the first type
                // that is ALL, or that the clip description lists, yields TRUE. A null description
                // can only match ALL.
                if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                    for (AcceptedMimeType type : (Iterable<AcceptedMimeType>) iterable) {
                        if (ObjectsUtil.areEqual(type, AcceptedMimeType.ALL) || (clipDescription != null && clipDescription.hasMimeType(type.mimeType))) {
                            return Boolean.TRUE;
                        }
                    }
                }
                return Boolean.FALSE;
            }
            case 9: {
                CharSequence sequence = (CharSequence) this.target;
                SemanticsReceiver receiver = (SemanticsReceiver) obj;
                StyledText text;
                // A StyledText is passed through unchanged so its styling is kept; any other
                // sequence is wrapped as plain text.
                if (sequence instanceof StyledText) {
                    text = (StyledText) sequence;
                } else {
                    text = new StyledText(sequence.toString());
                }
                SemanticsSetters.setText(receiver, text);
                return Unit.INSTANCE;
            }
            case 10: {
                Float f = (Float) obj;
                OffsetClamp clamp = (OffsetClamp) this.target;
                float floatValue = f.floatValue();
                // Limits the delta so offset stays within 0..limit, applies it, and returns the
                // amount actually used. Example: offset 80, limit 100, delta 30 gives 110 > 100,
                // so delta becomes 20, offset 100 and 20 is returned. Delta -90 gives -10 < 0, so
                // delta becomes -80 and offset 0.
                float g2 = clamp.offset.get() + floatValue;
                if (g2 > clamp.limit.get()) {
                    floatValue = clamp.limit.get() - clamp.offset.get();
                } else if (g2 < 0) {
                    floatValue = -clamp.offset.get();
                }
                clamp.offset.set(clamp.offset.get() + floatValue);
                return Float.valueOf(floatValue);
            }
            case 11: {
                AnnotatedRange range = (AnnotatedRange) obj;
                LinkStyleSet styles = (LinkStyleSet) this.target;
                RangeAnnotation item = (RangeAnnotation) range.item;
                // Only a link with no styles gets a copy carrying this style set. Links that
                // already have styles, and other annotations, are returned as the same range.
                if (item instanceof UrlLink) {
                    UrlLink urlLink = (UrlLink) item;
                    if (urlLink.styles == null) {
                        String value = urlLink.value;
                        return AnnotatedRange.copy(range, new UrlLink(value, styles), 0, 0, 14);
                    }
                }
                return item instanceof ClickableLink ? ((ClickableLink) item).styles == null ? AnnotatedRange.copy(range, new ClickableLink(((ClickableLink) item).value, styles), 0, 0, 14) : range : range;
            }
            case 12:
                ((PendingWorkHolder) this.target).pendingJob = null;
                return Unit.INSTANCE;
            case 13:
                return TrackPlayerAudioFocusKt.a((TrackPlayerCore) this.target, (Boolean) obj);
            case 14:
                return TrackPlayerCore.b((TrackItem) this.target, (Function1) obj);
            case 15:
                return TrackPlayerNotifyKt.e((TimedMetadata) this.target, (Function1) obj);
            case 16: {
                GraphConfig config = (GraphConfig) obj;
                GraphRegistry registry = ((CameraGraphProvider) this.target).registry;
                GraphHandle graph;
                // The closed check, the naming and the creation all happen under the registry
                // lock. The counter is incremented atomically, so each call gets a distinct
                // CameraGraph-N name.
                synchronized (registry.lock) {
                    if (registry.closed) {
                        throw new IllegalStateException("Check failed.");
                    }
                    AtomicCounter counter = GraphId.COUNTER;
                    String name = "CameraGraph-" + AtomicCounter.UPDATER.incrementAndGet(counter);
                    graph = registry.createGraph(config, new GraphId(name));
                }
                return graph;
            }
            case 17: {
                WeakReference<FullscreenPlayerActivity> weakReference = (WeakReference) obj;
                // TRUE when the reference does not point at the target activity, including when it
                // has been cleared.
                return Boolean.valueOf(!ObjectsUtil.areEqual(weakReference.get(), (FullscreenPlayerActivity) this.target));
            }
            case 18: {
                WeakReference<PlayerObserver> weakReference2 = (WeakReference) obj;
                // TRUE only when the reference still points at the target observer.
                return Boolean.valueOf(ObjectsUtil.areEqual(weakReference2.get(), (PlayerObserver) this.target));
            }
            default:
                return VideoView.c((VideoViewOwner) this.target, (WeakReference) obj);
        }
    }
}
