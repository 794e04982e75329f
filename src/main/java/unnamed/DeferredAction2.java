/*
 * Runs one of many small deferred operations behind a single Action type: the id given at
 * construction picks a switch branch in invoke, and arg1 and arg2 are cast to the two types that
 * branch needs. Branches remove listeners and callbacks, forward events to callbacks, fill holders
 * with computed values, load bitmaps, and search a group table. Side-effect branches return Unit;
 * the others return their computed value. Any failure inside a branch leaves invoke through
 * sneakyThrow as the original Throwable.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityManager;

import expo.modules.camera.ExpoCameraView;
import expo.modules.interfaces.imageloader.ImageLoaderInterface;
import expo.modules.ui.DatePickerResult;
import expo.modules.ui.DateRangePickerResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DeferredAction2 implements Action {
    /**
     * Casts happen only inside invoke, so a wrong type for arg1 or arg2 fails there with
     * ClassCastException, not at construction.
     */
    public final int id;
    public final Object arg1;
    public final Object arg2;

    /**
     * The two arguments come first and the id last, the opposite of the field order.
     */
    public DeferredAction2(Object first, Object second, int id) {
        this.id = id;
        this.arg1 = first;
        this.arg2 = second;
    }

    /**
     * Each call runs the branch for id again, so branches that remove a listener or launch an
     * effect repeat that work every time invoke is called.
     */
    @Override
    public final Object invoke() {
        try {
            Object second = this.arg2;
            Object first = this.arg1;
            // Only case 20 sets this, and it stays null when that search finds no match.
            SlotIndex slotIndex = null;
            switch (id) {
                case 0: {
                    AccessibilityListenerHolder holder = (AccessibilityListenerHolder) first;
                    AccessibilityManager manager = (AccessibilityManager) second;
                    manager.removeAccessibilityStateChangeListener(holder);
                    TouchExplorationListener touchListener = holder.touchListener;
                    if (touchListener != null) {
                        manager.removeTouchExplorationStateChangeListener(touchListener);
                    }
                    AccessibilityStateCallback stateCallback = holder.stateCallback;
                    // The state callback is removed only on API 33 and above; on older versions
                    // this step is skipped.
                    if (stateCallback != null && Build.VERSION.SDK_INT >= 33) {
                        AccessibilityHelper.removeCallback(manager, CallbackFactory.wrap(stateCallback));
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    EventCallback callback = (EventCallback) first;
                    EventArgs scope = (EventArgs) second;
                    callback.invoke(scope);
                    return Unit.INSTANCE;
                }
                case 2: {
                    ValueSink valueSink = (ValueSink) first;
                    Action factory = (Action) second;
                    // The factory runs first, so the sink receives the value just produced.
                    Object value = factory.invoke();
                    valueSink.sink.invoke(value);
                    return Unit.INSTANCE;
                }
                case 3: {
                    KeyHandler keyHandler = (KeyHandler) first;
                    KeyEvent keyEvent = (KeyEvent) second;
                    return KeyHandler.dispatch(keyHandler, keyEvent);
                }
                case 4: {
                    OffsetTracker tracker = (OffsetTracker) first;
                    NodeBoundsHost host = (NodeBoundsHost) second;
                    // Case 4 compares each provider's current value with the last one seen.
                    // Example: lastX 10 and the getter returns 14, so dx is 4 and the refresh
                    // block runs.
                    ValueProvider xProvider = tracker.xProvider;
                    ValueProvider yProvider = tracker.yProvider;
                    Float lastX = tracker.lastX;
                    Float lastY = tracker.lastY;
                    float dx = 0.0f;
                    float dy = 0.0f;
                    // A delta is computed only when both the provider and a previous value exist;
                    // on the first call lastX is null, dx stays 0 and only the new values are
                    // recorded.
                    if (xProvider != null && lastX != null) {
                        float f = ((Number) xProvider.getter.invoke()).floatValue();
                        dx = f - lastX.floatValue();
                    }
                    if (yProvider != null && lastY != null) {
                        float f2 = ((Number) yProvider.getter.invoke()).floatValue();
                        dy = f2 - lastY.floatValue();
                    }
                    // The refresh runs when either axis moved; with no movement only the last
                    // values are updated.
                    if (!(dx == 0.0f && dy == 0.0f)) {
                        int targetKey = host.findIndex(tracker.nodeId);
                        NodeRef startNode = (NodeRef) host.nodes().get(host.startKey);
                        if (startNode != null) {
                            NodeInfoHolder startInfo = host.startInfo;
                            if (startInfo != null) {
                                // An IllegalStateException from boundsOf is ignored, so that node
                                // info keeps its old bounds and the remaining steps still run.
                                try {
                                    Rect rect = host.boundsOf(startNode);
                                    startInfo.nodeInfo.setBoundsInScreen(rect);
                                } catch (IllegalStateException e) {
                                }
                            }
                        }
                        NodeRef endNode = (NodeRef) host.nodes().get(host.endKey);
                        if (endNode != null) {
                            NodeInfoHolder endInfo = host.endInfo;
                            if (endInfo != null) {
                                try {
                                    Rect rect2 = host.boundsOf(endNode);
                                    endInfo.nodeInfo.setBoundsInScreen(rect2);
                                } catch (IllegalStateException e2) {
                                }
                            }
                        }
                        // The view is invalidated after both bound updates, whether or not either
                        // node was found.
                        host.view.invalidate();
                        NodeRef targetNode = (NodeRef) host.nodes().get(targetKey);
                        if (targetNode != null) {
                            NodeDetails details = targetNode.node;
                            if (details != null) {
                                LayoutElement element = details.element;
                                if (element != null) {
                                    // Providers are stored under the target key only when the
                                    // target node has a layout element; otherwise neither map
                                    // changes and update is not called.
                                    if (xProvider != null) {
                                        host.startMap.put(targetKey, xProvider);
                                    }
                                    if (yProvider != null) {
                                        host.endMap.put(targetKey, yProvider);
                                    }
                                    host.update(element);
                                }
                            }
                        }
                    }
                    // The getters are read again here, and the stored values become the baseline
                    // for the next call.
                    if (xProvider != null) {
                        tracker.lastX = (Float) xProvider.getter.invoke();
                    }
                    if (yProvider != null) {
                        tracker.lastY = (Float) yProvider.getter.invoke();
                    }
                    return Unit.INSTANCE;
                }
                case 5: {
                    ConfigHolder holder = (ConfigHolder) first;
                    Action action = (Action) second;
                    holder.value = action.invoke();
                    return Unit.INSTANCE;
                }
                case 6: {
                    Dispatcher dispatcher = (Dispatcher) first;
                    Object msg = second;
                    dispatcher.dispatch(msg);
                    return Unit.INSTANCE;
                }
                case 7: {
                    CameraContext cameraContext = (CameraContext) first;
                    WeakReference weakReferenceOfViewRef = (WeakReference) second;
                    return new WeakCameraRef(cameraContext, weakReferenceOfViewRef);
                }
                case 8: {
                    LayoutUpdater updater = (LayoutUpdater) first;
                    LayoutScope scope = (LayoutScope) second;
                    // The measurement is built from the owner's node, the layout direction and the
                    // scope itself, and replaces any earlier result.
                    updater.result = updater.strategy.measure(scope.owner.getNode(), scope.getLayoutDirection(), scope);
                    return Unit.INSTANCE;
                }
                case 9: {
                    Checker checker = (Checker) first;
                    ValueState gate = (ValueState) second;
                    // The && stops at a false gate, so test runs only when the gate is true. The
                    // checker must be a DefaultChecker, or the cast fails.
                    return ((Boolean) gate.getValue()).booleanValue() && ((DefaultChecker) checker).test();
                }
                case 10: {
                    TextHolder holder = (TextHolder) first;
                    TextValue text = (TextValue) second;
                    // With a null holder the passed text is returned unchanged.
                    if (holder != null) {
                        ObservableList transformers = holder.transformers;
                        boolean empty = transformers.isEmpty();
                        TextValue current = holder.current;
                        // Transformers run in list order on one scope seeded with holder.current,
                        // so each sees the edits of the ones before it. With no transformers,
                        // current keeps its previous value.
                        if (!empty) {
                            // each transformer edits the value through a shared scope
                            TransformScope scope = new TransformScope(current);
                            int size = transformers.size();
                            for (int i = 0; i < size; i++) {
                                ((Function1) transformers.get(i)).invoke(scope);
                            }
                            current = scope.value;
                        }
                        // The result is stored even when null; in that case the passed text is
                        // returned instead.
                        holder.current = current;
                        if (current != null) {
                            text = current;
                        }
                    }
                    return text;
                }
                case 11: {
                    LaunchScope scope = (LaunchScope) first;
                    ActionSource target = (ActionSource) second;
                    // TRUE is returned as soon as the effect is launched, not when it finishes.
                    Launcher.launch(scope, null, null, new StateSideEffect(target, null, 0), 3);
                    return Boolean.TRUE;
                }
                case 12: {
                    SheetController controller = (SheetController) first;
                    LaunchScope scope = (LaunchScope) second;
                    // The effect is launched only when stateProvider accepts PartiallyExpanded,
                    // but TRUE is returned either way.
                    if (((Boolean) controller.stateProvider.invoke(SheetValue.PartiallyExpanded)).booleanValue()) {
                        Launcher.launch(scope, null, null, new SheetEffect(controller, null, 5), 3);
                    }
                    return Boolean.TRUE;
                }
                case 13: {
                    Action boundsProvider = (Action) first;
                    NodeHolder holder = (NodeHolder) second;
                    // Bounds from the provider win. Without them, a rectangle is built from the
                    // holder's position only when its config is enabled; otherwise the result is
                    // null.
                    RectProvider rect = boundsProvider != null ? (RectProvider) boundsProvider.invoke() : null;
                    if (rect != null) {
                        return rect;
                    }
                    NodeHolder enabledHolder = holder.config().enabled ? holder : null;
                    return enabledHolder != null ? RectFactory.create(0L, OffsetUtils.toOffset(holder.position)) : null;
                }
                case 14: {
                    PickerState state = (PickerState) first;
                    PickerEvent it = (PickerEvent) second;
                    state.onSelect.invoke(it);
                    return Unit.INSTANCE;
                }
                case 15: {
                    CameraManager cameraManager = (CameraManager) first;
                    CameraAvailabilityCallback availabilityCallback = (CameraAvailabilityCallback) second;
                    // Cases 15 to 17 each unregister a camera availability callback from the
                    // CameraManager it was given.
                    cameraManager.unregisterAvailabilityCallback(availabilityCallback);
                    return Unit.INSTANCE;
                }
                case 16: {
                    CameraAvailabilityHolder availabilityHolder = (CameraAvailabilityHolder) first;
                    CameraAvailabilityListener listener = (CameraAvailabilityListener) second;
                    availabilityHolder.manager.unregisterAvailabilityCallback(listener);
                    return Unit.INSTANCE;
                }
                case 17: {
                    CameraManager cameraManager2 = (CameraManager) first;
                    CameraAvailabilityListener listener2 = (CameraAvailabilityListener) second;
                    cameraManager2.unregisterAvailabilityCallback(listener2);
                    return Unit.INSTANCE;
                }
                case 18: {
                    TypeRegistry registry = (TypeRegistry) first;
                    Class type = (Class) second;
                    registry.types.remove(type);
                    return Unit.INSTANCE;
                }
                case 19: {
                    Context context = (Context) first;
                    Uri uriPath = (Uri) second;
                    ContentResolver resolver = context.getContentResolver();
                    // ImageDecoder exists from API 28, so older versions decode through
                    // MediaStore.Images.Media.getBitmap instead.
                    if (Build.VERSION.SDK_INT < 28) {
                        return MediaStore.Images.Media.getBitmap(resolver, uriPath);
                    }
                    return ImageDecoder.decodeBitmap(ImageDecoder.createSource(resolver, uriPath));
                }
                case 20: {
                    // Case 20 looks for the object in arg2 in the holder's group table. On a hit
                    // it returns the path to that group or slot, followed by the holder's items;
                    // with no hit it returns an empty list. Both results carry the holder's
                    // location.
                    SlotHolder holder = ((SlotHolderRef) first).holder;
                    GroupTable table = holder.table;
                    GroupReader reader = table.reader();
                    // The finally block closes the reader even when a lookup throws.
                    try {
                        // finds the first group or slot holding the target, directly or wrapped
                        groups:
                        for (int i = 0; i < table.groupCount; i++) {
                            // Group data is checked before that group's slots. Matching uses
                            // identity, on either the item itself or the value inside a
                            // WrappedValue.
                            if (reader.isGroup(i)) {
                                Object item = reader.groupDataAt(i);
                                WrappedValue wrapped = item instanceof WrappedValue ? (WrappedValue) item : null;
                                if (item == second || (wrapped != null ? wrapped.value : null) == second) {
                                    slotIndex = new SlotIndex(i, null);
                                    break;
                                }
                            }
                            int anchor = SlotGroups.anchorOf(i, reader.groups);
                            int next = i + 1;
                            // The slot count is the next group's data start (entry 4 of its
                            // five-int record) minus this group's anchor, or dataEnd for the last
                            // group. Example: anchor 10 and next start 13 give slots 0 to 2.
                            int slotCount = (next < reader.groupsSize ? reader.groups[(next * 5) + 4] : reader.dataEnd) - anchor;
                            for (int j = 0; j < slotCount; j++) {
                                Object item2 = reader.dataAt(i, j);
                                WrappedValue wrapped2 = item2 instanceof WrappedValue ? (WrappedValue) item2 : null;
                                if (item2 == second || (wrapped2 != null ? wrapped2.value : null) == second) {
                                    slotIndex = new SlotIndex(i, Integer.valueOf(j));
                                    // The labelled break leaves both loops, so the first match in
                                    // table order is kept; the plain break above also ends the
                                    // group loop.
                                    break groups;
                                }
                            }
                        }
                    } finally {
                        reader.close();
                    }
                    List list;
                    if (slotIndex != null) {
                        int group = slotIndex.group;
                        Integer dataIndex = slotIndex.dataIndex;
                        // A second reader is opened for the path walk and closed in its own
                        // finally.
                        GroupReader pathReader = table.reader();
                        ArrayList path;
                        try {
                            path = SlotPaths.collectPath(pathReader, group, dataIndex);
                        } finally {
                            pathReader.close();
                        }
                        list = CollectionUtils.plus(path, (Iterable) holder.items());
                    } else {
                        list = EmptyItems.INSTANCE;
                    }
                    return new SourceInfo(list, holder.location);
                }
                case 21: {
                    ImageLoadRequest request = (ImageLoadRequest) first;
                    Uri assetUri = (Uri) second;
                    // The loader is looked up by its interface class in the module registry's map;
                    // an entry of any other type counts as missing.
                    Object module = ((LinkedHashMap) ((ImagePickerModuleContext) request.context).moduleRegistry().modules.map).get(ImageLoaderInterface.class);
                    if (!(module instanceof ImageLoaderInterface)) {
                        module = null;
                    }
                    ImageLoaderInterface imageLoaderModule = (ImageLoaderInterface) module;
                    if (imageLoaderModule == null) {
                        throw new PermissionException("Module 'ImageLoader' not found. Are you sure all modules are linked correctly?", null);
                    }
                    String uriString = assetUri.toString();
                    ImageFuture future = imageLoaderModule.b(uriString);
                    try {
                        // The call blocks until the future completes. An ExecutionException is
                        // rethrown as ImageLoadException, with the formatted URI and the original
                        // as its cause.
                        return (Bitmap) future.get();
                    } catch (ExecutionException e3) {
                        throw new ImageLoadException(UriFormatter.format(assetUri), e3);
                    }
                }
                case 22: {
                    String firstString = (String) first;
                    String secondString = (String) second;
                    StringPairs.handle(firstString, secondString);
                    return Unit.INSTANCE;
                }
                case 23: {
                    Function1 onConfirm = (Function1) first;
                    DatePickerState state2 = (DatePickerState) second;
                    onConfirm.invoke(new DatePickerResult(state2.selectedDate()));
                    return Unit.INSTANCE;
                }
                case 24: {
                    Function1 onConfirm2 = (Function1) first;
                    DateRangeState state3 = (DateRangeState) second;
                    onConfirm2.invoke(new DateRangePickerResult(state3.startDate(), state3.endDate()));
                    return Unit.INSTANCE;
                }
                case 25: {
                    Transformer transformer = (Transformer) first;
                    Action factory2 = (Action) second;
                    // The factory's matrix is transformed, and the result is packed into one long
                    // and boxed in PackedValue.
                    long packed = PointUtils.pack(transformer.transform((Matrix2) factory2.invoke()));
                    return new PackedValue(packed);
                }
                case 26: {
                    ScrollHandler handler = (ScrollHandler) first;
                    ScrollEvent event2 = (ScrollEvent) second;
                    handler.onScroll.invoke(event2);
                    return Unit.INSTANCE;
                }
                case 27: {
                    CameraContext cameraContext = (CameraContext) first;
                    ExpoCameraView view = (ExpoCameraView) second;
                    return ExpoCameraView.d(cameraContext, view);
                }
                case 28: {
                    ConfigHolder holder = (ConfigHolder) first;
                    SourceRef ref = (SourceRef) second;
                    holder.value = ValueResolver.resolve(ref, ResolveDefaults.DEFAULT_OPTIONS);
                    return Unit.INSTANCE;
                }
                // Any id other than 0 to 28 lands here and treats the arguments as a holder and a
                // value source.
                default: {
                    ConfigHolder holder = (ConfigHolder) first;
                    ValueSource source = (ValueSource) second;
                    holder.value = source.resolveValue();
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as those from bitmap decoding leave invoke as they are,
            // without a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to T is erased at runtime, so the throw rethrows the original Throwable unwrapped.
     * The RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
     * sees the branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
