/*
 * Runs one of many deferred operations chosen by kind, each applied to the single target object
 * cast to the type that branch expects. The result comes back as an Object: a computed value, a
 * new or cached object, or Unit.INSTANCE after side effects. A kind paired with a target of the
 * wrong type throws ClassCastException only when invoke runs. The branches range from reading
 * values and setting relayout flags to flushing queued invalidations, building and caching the
 * app's React host once, and creating module event emitters or JavaScript module objects.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Trace;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;

import cn.jiguang.plugins.core.JCorePackage;
import cn.jiguang.plugins.verification.JVerificationPackage;

import com.android.billingclient.api.BillingClient;
import com.telrerio.MainApplication;
import com.telrerio.R;
import com.facebook.react.defaults.DefaultComponentsRegistry;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.runtime.hermes.HermesInstance;
import com.horcrux.svg.SvgPackage;
import com.jalderix.nitro.NitroModulesPackage;
import com.jalderix.nitro.nitroplayer.NitroPlayerPackage;
import com.jalderix.nitro.nitroplayer.media.NitroPlayerPlaybackService;
import com.swmansion.reanimated.ReanimatedPackage;
import com.swmansion.worklets.WorkletsPackage;

import expo.modules.kotlin.jni.JNIDeallocator;
import expo.modules.kotlin.jni.JavaScriptModuleObject;
import expo.modules.kotlin.jni.JavaScriptTypedArray;
import expo.modules.kotlin.jni.decorators.JSDecoratorsBridgingObject;
import expo.modules.ui.CircularProgressIndicatorProps;
import expo.modules.ui.CircularWavyProgressIndicatorProps;
import expo.modules.ui.LinearWavyProgressIndicatorProps;
import expo.modules.video.player.VideoPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

/**
 * Bundles an operation kind with its receiver so that the operation can run later through invoke.
 */
public final class DispatchAction implements Action {
    /**
     * Selects the switch branch in invoke; values 0 to 28 have their own cases, and any other
     * value falls through to the LazyValue branch.
     */
    public final int kind;
    /**
     * Receiver for the selected operation; its runtime type must match the type the chosen branch
     * casts it to.
     */
    public final Object target;

    public DispatchAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The operation runs on each call, so branches that build objects return a new instance every
     * time, except case 12, which caches its host.
     */
    @Override
    public final Object invoke() {
        // Never assigned, so case 15 returns null whenever it gets past its lookup without
        // returning an emitter, such as when no EmitterService is available.
        ModuleEventEmitter emitter = null;
        // Zero, passed as the constructor argument for two of the packages built in case 12.
        int i = 0;
        switch (this.kind) {
            case 0:
                ClipboardHost clipboardHost = (ClipboardHost) this.target;
                // Gets the input method service through the context of the holder's view; the
                // getClass() call on the next line throws if the service is absent.
                Object systemService = ((View) clipboardHost.view).getContext().getSystemService("input_method");
                systemService.getClass();
                return (InputMethodManager) systemService;
            case 1:
                PlayerHandle playerHandle = (PlayerHandle) this.target;
                // The player is read through a weak reference, so a collected player skips the
                // coroutine launch and goes straight to dispose.
                VideoPlayer videoPlayer = (VideoPlayer) playerHandle.playerRef.get();
                if (videoPlayer != null) {
                    ModulesContext playerContext = videoPlayer.u();
                    if (playerContext != null) {
                        CoroutineScope2 coroutineScope2 = playerContext.coroutineScope;
                        if (coroutineScope2 != null) {
                            // The launch happens only when the player exposes a context that has a
                            // coroutine scope; a missing context or scope silently skips it.
                            CoroutineLauncher.launch(coroutineScope2, null, null, new CoroutineBlock(videoPlayer, null, 14), 3);
                        }
                    }
                }
                // Disposal runs whether or not the coroutine was launched.
                playerHandle.dispose();
                return Unit.INSTANCE;
            case 2:
                DatabaseRunner databaseRunner = ((RunnerHolder) this.target).runner;
                // False only while the runner has started and not yet finished; before start or
                // after finish it yields true.
                return !databaseRunner.isStarted() || databaseRunner.isFinished();
            case 3:
                // Reads the JavaScript length property as a double and truncates it to int, so 3.0
                // gives 3.
                return (int) ((JavaScriptTypedArray) this.target).getProperty("length").getDouble();
            case 4:
                return new ContextBinding(((ContextSource) this.target).context());
            case 5:
                return (float) ((MetricsSource) this.target).metrics().value;
            case 6:
                BridgeState bridgeState = (BridgeState) this.target;
                return new BridgeStateWrapper(bridgeState);
            case 7:
                NodeLayoutDelegate layoutDelegate = ((UiNode) this.target).layoutDelegate;
                // Always marks the measure pass for relayout; the lookahead pass is flagged too,
                // but only when the node has one.
                layoutDelegate.measurePass.pendingRelayout = true;
                LookaheadPass lookaheadPass = layoutDelegate.lookaheadPass;
                if (lookaheadPass != null) {
                    lookaheadPass.pendingRelayout = true;
                }
                return Unit.INSTANCE;
            case 8:
                ActionController actionController = (ActionController) this.target;
                // Cancels the pending call only while the handled state is false; once it is
                // handled, the pending call is left alone.
                if (!((Boolean) actionController.handledState.getValue()).booleanValue()) {
                    PendingCall pendingCall = actionController.pending;
                    if (pendingCall != null) {
                        pendingCall.cancel();
                    }
                }
                return Unit.INSTANCE;
            case 9:
                // Reads the adapter's current state at call time and returns that snapshot's
                // layout info.
                return ((GridLayoutState) ((GridLayoutAdapter) this.target).state.getValue()).layoutInfo;
            case 10:
                View view = ((InputViewHolder) this.target).view;
                // fullEditor is false, so the connection is created in its non-editor mode for the
                // holder's view.
                return new BaseInputConnection(view, false);
            case 11:
                ValuesStore valuesStore = (ValuesStore) ((StoreEntry) this.target).holder.value;
                // A closed store is skipped entirely; an open store that was already entered goes
                // through Checks.fail, and entered is set only after onEnter returns.
                if (!valuesStore.closed) {
                    if (valuesStore.entered) {
                        Checks.fail("ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?");
                    }
                    valuesStore.onEnter();
                    valuesStore.entered = true;
                }
                return Unit.INSTANCE;
            case 12:
                MainApplication mainApplication = (MainApplication) this.target;
                int appState = MainApplication.initState;
                Context applicationContext = mainApplication.getApplicationContext();
                applicationContext.getClass();
                // Builds the fixed set of 27 native packages; the ArrayList made from this array
                // keeps the same order when it is handed to AppHostDelegate.
                NativePackage[] elements = new NativePackage[27];
                elements[0] = new PrimaryPackage();
                elements[1] = new CommunityPackage(i);
                elements[2] = new CommunityPackage(1);
                elements[3] = new ExtensionPackage(4);
                elements[4] = new ModulePackage(1);
                elements[5] = new ExtensionPackage(2);
                elements[6] = new ModulePackage(5);
                elements[7] = new ModulePackage(6);
                elements[8] = new ModulePackage(7);
                elements[9] = new AuxiliaryPackage();
                elements[10] = new JCorePackage();
                elements[11] = new JVerificationPackage();
                elements[12] = new ExtensionPackage(1);
                elements[13] = new ModulePackage(3);
                elements[14] = new ExtensionPackage(0);
                elements[15] = new StandalonePackage();
                elements[16] = new ModulePackage(i);
                elements[17] = new NitroModulesPackage();
                elements[18] = new NitroPlayerPackage();
                elements[19] = new ExtensionPackage(3);
                elements[20] = new ReanimatedPackage();
                elements[21] = new ModulePackage(4);
                elements[22] = new ModulePackage(2);
                elements[23] = new CommunityPackage(3);
                elements[24] = new SvgPackage();
                elements[25] = new CommunityPackage(2);
                elements[26] = new WorkletsPackage();
                ArrayList arrayList = new ArrayList(Arrays.asList(elements));
                // The host is built only while nothing is cached; later calls skip straight to
                // returning ReactHostHolder.reactHost.
                if (ReactHostHolder.reactHost == null) {
                    // Collects the handlers from every lifecycle provider for the application
                    // context; a provider that returns null makes getClass() throw.
                    Iterable<LifecycleProvider> iterable = (Iterable) LifecycleProviders.all();
                    ArrayList arrayList2 = new ArrayList();
                    for (LifecycleProvider provider : iterable) {
                        List handlers = provider.createHandlers(applicationContext);
                        handlers.getClass();
                        CollectionHelpers.addAll(arrayList2, (Iterable) handlers);
                    }
                    // This pass only null-checks each collected handler before the host is built.
                    Iterator handlerIterator = arrayList2.iterator();
                    while (handlerIterator.hasNext()) {
                        LifecycleHandler handler = (LifecycleHandler) handlerIterator.next();
                        handler.getClass();
                    }
                    // The delegate holds the application context through a WeakReference and
                    // receives the packages, the two entry names, the handlers and a Hermes
                    // instance.
                    WeakReference weakReference = new WeakReference(applicationContext);
                    HermesInstance hermesInstance = new HermesInstance(HermesInstance.initHybrid(false));
                    AppHostDelegate hostDelegate = new AppHostDelegate(weakReference, arrayList, ".expo/.virtual-metro-entry", "index.android.bundle", arrayList2, hermesInstance);
                    ComponentFactory componentFactory = new ComponentFactory();
                    // Default components are registered on the factory before the host is
                    // constructed with it.
                    DefaultComponentsRegistry.register(componentFactory);
                    Iterator registerIterator = arrayList2.iterator();
                    while (registerIterator.hasNext()) {
                        // Each handler's key is registered with false before the host exists.
                        HostRegistry.register(((LifecycleHandler) registerIterator.next()).key, false);
                    }
                    ReactHostImpl reactHostImpl = new ReactHostImpl(applicationContext, hostDelegate, componentFactory);
                    // Runs once per handler and stores the same weak host reference and host
                    // component in HostRegistry each time; with no handlers, neither is stored.
                    Iterator attachIterator = arrayList2.iterator();
                    while (attachIterator.hasNext()) {
                        LifecycleHandler handler2 = (LifecycleHandler) attachIterator.next();
                        handler2.getClass();
                        HostRegistry.getInstance().setHost(new WeakReference(reactHostImpl));
                        HostComponent hostComponent = reactHostImpl.f;
                        hostComponent.getClass();
                        HostRegistry.getInstance().setHandler(hostComponent);
                    }
                    // The listener gets every handler and is attached to the host before the host
                    // is cached.
                    HostLifecycleListener hostListener = new HostLifecycleListener(arrayList2);
                    reactHostImpl.r.add(hostListener);
                    // Caching here makes the null check above false on later calls, so providers
                    // and handlers are created only once while the holder keeps this host.
                    ReactHostHolder.reactHost = reactHostImpl;
                }
                ReactHostImpl reactHostImpl2 = ReactHostHolder.reactHost;
                // getClass() makes a null cached host throw instead of being returned.
                reactHostImpl2.getClass();
                return reactHostImpl2;
            case 13:
                SheetController sheetController = (SheetController) this.target;
                // True whenever the draggable's current value is anything other than Hidden.
                return ((SheetVisibility) ((ValueState) sheetController.draggable.currentValue).getValue()) != SheetVisibility.Hidden;
            case 14:
                NodeInvalidator invalidator = (NodeInvalidator) this.target;
                invalidator.scheduled = false;
                HashSet hashSet = new HashSet();
                // Pending nodes and their data are parallel vectors: item i of pendingNodeData
                // belongs to node i, and the data vector is created if missing before itemAt reads
                // index i.
                ObjectVector nodeVector = invalidator.pendingNodes;
                if (nodeVector != null) {
                    Object[] nodes = (Object[]) nodeVector.content;
                    int nodeCount = nodeVector.size;
                    for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++) {
                        UiNode uiNode = (UiNode) nodes[nodeIndex];
                        ObjectVector nodeDataVector = invalidator.pendingNodeData;
                        if (nodeDataVector == null) {
                            nodeDataVector = new ObjectVector();
                            invalidator.pendingNodeData = nodeDataVector;
                        }
                        InvalidationData nodeData = (InvalidationData) nodeDataVector.itemAt(nodeIndex);
                        // Only the tail of each node's chain is invalidated, and only if it is
                        // attached.
                        PainterNode painterNode = (PainterNode) uiNode.nodeChain.tail;
                        if (painterNode.isAttached) {
                            NodeInvalidator.invalidate(painterNode, nodeData);
                        }
                    }
                    // Both vectors are cleared after the loop, so each queued entry is consumed
                    // once whether or not it was invalidated.
                    nodeVector.clear();
                    ObjectVector nodeDataVector2 = invalidator.pendingNodeData;
                    if (nodeDataVector2 != null) {
                        nodeDataVector2.clear();
                    }
                }
                // Modifiers follow the same parallel-vector scheme, invalidating each attached
                // DelegatingNode directly.
                ObjectVector modifierVector = invalidator.pendingModifiers;
                if (modifierVector != null) {
                    Object[] modifiers = (Object[]) modifierVector.content;
                    int modifierCount = modifierVector.size;
                    for (int modifierIndex = 0; modifierIndex < modifierCount; modifierIndex++) {
                        DelegatingNode delegatingNode = (DelegatingNode) modifiers[modifierIndex];
                        ObjectVector modifierDataVector = invalidator.pendingModifierData;
                        if (modifierDataVector == null) {
                            modifierDataVector = new ObjectVector();
                            invalidator.pendingModifierData = modifierDataVector;
                        }
                        InvalidationData modifierData = (InvalidationData) modifierDataVector.itemAt(modifierIndex);
                        if (delegatingNode.isAttached) {
                            NodeInvalidator.invalidate(delegatingNode, modifierData);
                        }
                    }
                    modifierVector.clear();
                    ObjectVector modifierDataVector2 = invalidator.pendingModifierData;
                    if (modifierDataVector2 != null) {
                        modifierDataVector2.clear();
                    }
                }
                Iterator setIterator = hashSet.iterator();
                while (setIterator.hasNext()) {
                    ((DelegatingNode) setIterator.next()).onInvalidated();
                }
                return Unit.INSTANCE;
            case 15:
                ModuleBase moduleBase = (ModuleBase) this.target;
                ModulesContext moduleContext = moduleBase.context();
                ModuleRegistry moduleRegistry = moduleContext.registry;
                Object service = null;
                // Looks up the EmitterService by its class in the context's type-keyed services.
                try {
                    service = moduleContext.services.byType.get(EmitterService.class);
                } catch (Exception e) {
                    // the service is optional; a missing one yields no emitter
                }
                EmitterService emitterService = (EmitterService) service;
                if (emitterService != null) {
                    moduleRegistry.getClass();
                    LinkedHashMap registeredModules = moduleRegistry.modules;
                    // Linear search for the registry holder whose module is this exact instance,
                    // compared by reference; no match leaves candidate null.
                    Iterator moduleIterator = ((Iterable) registeredModules.values()).iterator();
                    Object candidate;
                    while (true) {
                        if (!moduleIterator.hasNext()) {
                            candidate = null;
                            break;
                        }
                        candidate = moduleIterator.next();
                        if (((ModuleHolder) candidate).module == moduleBase) {
                            break;
                        }
                    }
                    ModuleHolder moduleHolder = null;
                    if (candidate instanceof ModuleHolder) {
                        moduleHolder = (ModuleHolder) candidate;
                    }
                    // With a match, the emitter gets the holder, the service and the host's weak
                    // reference.
                    if (moduleHolder != null) {
                        WeakReference hostReference = moduleContext.host.reference;
                        return new ModuleEventEmitter(moduleHolder, emitterService, hostReference);
                    }
                    // Otherwise the registry keys, joined with a comma and a space, go into the
                    // failure message next to the module's class.
                    String available = CollectionJoiner.joinToString((Iterable) registeredModules.keySet(), ", ", null, null, null, 62);
                    Failures.raise("Cannot create an event emitter for module ", moduleBase.getClass(), " that isn't present in the module registry. Available modules: [", available, "].");
                }
                return emitter;
            case 16:
                ModuleHolder jsModuleHolder = (ModuleHolder) this.target;
                // The holder is flagged initialized before the JavaScript object is built, so the
                // flag stays set even if building throws.
                jsModuleHolder.initialized = true;
                ModuleBase ownerModule = jsModuleHolder.module;
                // The section name is the prefix, the module name and ".jsObject", for example
                // "[ExpoModulesCore] Video.jsObject" for a module named Video; the finally block
                // ends it on every path.
                Trace.beginSection(TraceNames.sectionName("[ExpoModulesCore] ".concat(jsModuleHolder.getName().concat(".jsObject"))));
                try {
                    ModulesContext runtimeContext = ownerModule.context();
                    JSRuntimeHandle jsRuntime = ownerModule.runtime();
                    JNIDeallocator jNIDeallocator = jsRuntime.deallocator;
                    // Decorators are applied to a bridging object that shares the runtime's
                    // deallocator, then passed to decorate on the new module object.
                    JSDecoratorsBridgingObject jSDecoratorsBridgingObject = new JSDecoratorsBridgingObject(jNIDeallocator);
                    ModuleHolder.applyDecorators(jsModuleHolder, jSDecoratorsBridgingObject, runtimeContext, jsRuntime);
                    JavaScriptModuleObject javaScriptModuleObject = new JavaScriptModuleObject(jNIDeallocator, jsModuleHolder.getName());
                    javaScriptModuleObject.decorate(jSDecoratorsBridgingObject);
                    return javaScriptModuleObject;
                } finally {
                    Trace.endSection();
                }
            case 17:
                NavigationBarConfig navigationBarConfig = (NavigationBarConfig) this.target;
                Set entrySet = NavigationBarConfig.entries;
                Resources.Theme theme = navigationBarConfig.context().getTheme();
                TypedValue typedValue = new TypedValue();
                int sdkInt = Build.VERSION.SDK_INT;
                // Below API 29 the app's own attribute is resolved, otherwise the platform
                // enforceNavigationBarContrast; an unresolved attribute yields true, and a
                // resolved one yields true unless its data is 0.
                return !theme.resolveAttribute(sdkInt < 29 ? R.attr.expoEnforceNavigationBarContrast : android.R.attr.enforceNavigationBarContrast, typedValue, true) || typedValue.data != 0;
            case 18:
                return ((PolicyHolder) this.target).measurePolicy;
            case 19:
                return ((NodeOwner) this.target).current();
            case 20:
                NitroPlayerPlaybackService nitroPlayerPlaybackService = (NitroPlayerPlaybackService) this.target;
                return NitroPlayerPlaybackService.c(nitroPlayerPlaybackService);
            case 21:
                BillingClient billingClient = ((BillingConnection) this.target).billingClient;
                // Each call wraps the connection's client and its timeout in a new request.
                return new BillingRequest(((BillingConnection) this.target).timeout, billingClient);
            case 22:
                return (BillingClient) this.target;
            case 23:
                BoundInvocation invocation = (BoundInvocation) this.target;
                // Applies the stored function to the stored argument only at call time.
                return invocation.function.apply(invocation.argument);
            case 24:
                ItemSource itemSource = (ItemSource) this.target;
                // Returns a fresh iterator over the item source on every call.
                return new ItemSourceIterator(itemSource);
            case 25:
                StateMachine stateMachine = (StateMachine) this.target;
                return StateMachine.compute(stateMachine);
            case 26:
                Float circularWavyProgress = ((CircularWavyProgressIndicatorProps) this.target).getProgress();
                // floatValue() makes a null progress throw before the boxed Float is returned; the
                // two branches that follow apply the same check.
                circularWavyProgress.floatValue();
                return circularWavyProgress;
            case 27:
                Float linearWavyProgress = ((LinearWavyProgressIndicatorProps) this.target).getProgress();
                linearWavyProgress.floatValue();
                return linearWavyProgress;
            case 28:
                Float circularProgress = ((CircularProgressIndicatorProps) this.target).getProgress();
                circularProgress.floatValue();
                return circularProgress;
            default:
                // Any kind outside 0 to 28 lands here, so the target must be a LazyValue.
                LazyValue lazyValue = (LazyValue) this.target;
                return lazyValue.resolve();
        }
    }
}
