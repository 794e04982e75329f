/*
 * Packs many small deferred tasks into one class: each instance keeps a mode number plus a target
 * and an argument, and invoke() switches on the mode to cast those two objects and run the
 * matching task. Its tasks include building a loader on the main dispatcher, checking or removing
 * billing client tokens under a registry lock, forwarding listeners to a dispatcher, sending or
 * buffering purchase-error events, and reading protocol frames until the stream ends. Other modes
 * resolve deserialized types and members or read a native module constant. The caller must pair
 * each mode with a target and argument of the types that branch casts to, or invoke fails with
 * ClassCastException. Mode 12 runs loadDeviceState, which switches the DLNA controller to a chosen
 * device.
 */
package unnamed;

import android.util.Log;

import com.android.billingclient.api.BillingClient;

import dev.hyo.openiap.listener.OpenIapDeveloperProvidedBillingListener;
import dev.hyo.openiap.listener.OpenIapUserChoiceBillingListener;

import expo.modules.adapters.react.NativeModulesProxy;

import java.io.IOException;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DispatchCallable implements Action {

    /**
     * Selects the branch in invoke: values 0 to 27 have their own cases, and any other value runs
     * the default branch.
     */
    public final int mode;
    /**
     * First operand; each branch casts it to its own type.
     */
    public final Object target;
    /**
     * Second operand; mode 12 uses it as the device key, and the other modes cast it as their
     * branch needs.
     */
    public final Object argument;

    /**
     * Parameters come in the order argument, target, mode, which differs from the field order.
     */
    public DispatchCallable(Object argument, Object target, int mode) {
        this.mode = mode;
        this.argument = argument;
        this.target = target;
    }

    /**
     * Same as the first constructor with the target first; the boolean flag is not stored.
     */
    public DispatchCallable(Object target, boolean flag, Object argument, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Fixes mode 13, which sends or queues a purchase-error event with the map as payload; the
     * origin is not stored.
     */
    public DispatchCallable(RequestOrigin origin, PurchaseEvents events, Map map) {
        this.mode = 13;
        this.target = events;
        this.argument = map;
    }

    /**
     * Fixes mode 25; the owner parameter is not stored.
     */
    public DispatchCallable(PropertyAccessorHolder holder, AccessorOwner owner, ConfigHolder cfg) {
        this.mode = 25;
        this.target = holder;
        this.argument = cfg;
    }

    @Override
    public final Object invoke() {
        int mode = this.mode;
        // Used only by mode 1, as the true/false result flag.
        int count = 0;

        switch (mode) {
            // Builds a loader bound to the main dispatcher and the scope's job, with an empty list
            // and a locked factory whose callback holds this instance.
            case 0: {
                MainDispatcherLoader.companion.getClass();
                MainDispatcherLoader mainDispatcher = MainDispatcherLoader.instance;
                ScopeHolder scopeHolder = (ScopeHolder) this.argument;
                JobHolder holder = scopeHolder.jobHolder();
                List emptyList = Collections.EMPTY_LIST;
                ModuleDataFactory factory = new ModuleDataFactory(2, this);
                // requireNonNull throws NullPointerException if no default lock strategy is set.
                LockStrategy strategy = Storage.defaultStrategy;
                return LoaderBuilder.build(
                        new LockedFactory(Objects.requireNonNull(strategy), factory),
                        mainDispatcher, holder, emptyList, false);
            }

            // Reports whether a client token is still current: it must be in the registry's token
            // set and match the live connector's generation and client. All three are read inside
            // one lock so the set and the connector are seen together.
            case 1: {
                ClientRegistry billingResult = (ClientRegistry) this.target;
                ClientToken sku = (ClientToken) this.argument;
                synchronized (billingResult.lock) {
                    BillingConnector connector = (BillingConnector) ((ValueBox) billingResult.connectorHolder).value;
                    BillingClient client = connector.client;
                    long generation = connector.generation;
                    ClientSnapshot built = new ClientSnapshot(generation, client);
                    LinkedHashSet set = (LinkedHashSet) billingResult.tokens;
                    // The client is compared by reference; for example a token of generation 4
                    // checked against a connector at generation 5 yields false even if it is still
                    // in the set.
                    if (set.contains(sku)
                            && built.generation == sku.generation
                            && built.client == sku.client) {
                        count = 1;
                    }
                }
                return Boolean.valueOf(count != 0);
            }

            // Removes the token held in the reference from the registry set, under the same lock
            // mode 1 reads it with; an empty reference changes nothing.
            case 2: {
                AtomicReference ref = (AtomicReference) this.target;
                ClientToken item = (ClientToken) ref.get();
                if (item != null) {
                    ClientRegistry serialResult = (ClientRegistry) this.argument;
                    synchronized (serialResult.lock) {
                        LinkedHashSet lhs = (LinkedHashSet) serialResult.tokens;
                        lhs.remove(item);
                    }
                }
                return Unit.INSTANCE;
            }

            // Renders an annotation as text: '@', the canonical class name, then the map entries
            // as the entry formatter prints them, joined by ", " inside parentheses, giving
            // @pkg.Ann(first, second) for two entries.
            case 3: {
                Class<?> ann = (Class<?>) this.target;
                Map values = (Map) this.argument;
                StringBuilder sb = new StringBuilder();
                sb.append('@');
                sb.append(ann.getCanonicalName());
                CollectionUtils2.joinTo((Iterable) values.entrySet(), sb, ", ", "(", ")", Category.entryFormatter, 48);
                return sb.toString();
            }

            // Hands the stored developer-provided billing listener to the dispatcher; a null
            // listener throws through the uninitialized-property helper instead.
            case 4: {
                ReceiverDispatcher dispatcher = (ReceiverDispatcher) this.target;
                ConfigHolder cfgHolder = (ConfigHolder) this.argument;
                Object listener = cfgHolder.listener;
                if (listener == null) {
                    ObjectsUtil.throwUninitialized("listener");
                    throw null;
                }
                dispatcher.invoke((OpenIapDeveloperProvidedBillingListener) listener);
                return Unit.INSTANCE;
            }

            // Modes 5, 6 and 7 pass the error, success or purchase listener given as argument
            // straight to the dispatcher.
            case 5: {
                ReceiverDispatcher disp5 = (ReceiverDispatcher) this.target;
                PurchaseErrorListener errorListener = (PurchaseErrorListener) this.argument;
                disp5.invoke(errorListener);
                return Unit.INSTANCE;
            }

            case 6: {
                ReceiverDispatcher disp6 = (ReceiverDispatcher) this.target;
                PurchaseSuccessListener successListener = (PurchaseSuccessListener) this.argument;
                disp6.invoke(successListener);
                return Unit.INSTANCE;
            }

            case 7: {
                ReceiverDispatcher disp7 = (ReceiverDispatcher) this.target;
                PurchaseListener purchaseListener = (PurchaseListener) this.argument;
                disp7.invoke(purchaseListener);
                return Unit.INSTANCE;
            }

            // Like mode 4, but for the user-choice billing listener.
            case 8: {
                ReceiverDispatcher disp8 = (ReceiverDispatcher) this.target;
                ConfigHolder cfgHolder8 = (ConfigHolder) this.argument;
                Object listener8 = cfgHolder8.listener;
                if (listener8 == null) {
                    ObjectsUtil.throwUninitialized("listener");
                    throw null;
                }
                disp8.invoke((OpenIapUserChoiceBillingListener) listener8);
                return Unit.INSTANCE;
            }

            // Merges the loader's lazily computed defaults with the interface's annotations
            // through the qualifier resolver; the getClass calls throw on a null loader or null
            // annotations before the merge.
            case 9: {
                LoaderRegistry loader = (LoaderRegistry) this.target;
                ChainableInterface chainInterface = (ChainableInterface) this.argument;
                Annotations fromInterface = chainInterface.getAnnotations();
                loader.getClass();
                fromInterface.getClass();
                DeserializationComponents components = (DeserializationComponents) loader.components;
                Key key = (Key) ((Lazy) loader.lazyDefaults).getValue();
                return components.qualifierResolver.mergeDefaults(key, fromInterface);
            }

            // Same merge as mode 9, but the annotations are passed in directly.
            case 10: {
                LoaderRegistry lr10 = (LoaderRegistry) this.target;
                Annotations direct = (Annotations) this.argument;
                lr10.getClass();
                direct.getClass();
                return ((DeserializationComponents) lr10.components)
                        .qualifierResolver
                        .mergeDefaults((Key) ((Lazy) lr10.lazyDefaults).getValue(), direct);
            }

            // Queries the owner's index for the holder's scope and the key, then copies the result
            // into a list.
            case 11: {
                CollectionUtils2Holder colHolder = (CollectionUtils2Holder) this.target;
                QueryKey queryKey = (QueryKey) this.argument;
                return CollectionUtils2.toList(
                        (Iterable) ((QuerySource) colHolder.owner.source).index.query(colHolder.scope, queryKey));
            }

            // Connects the DLNA controller to the device whose key is the argument.
            case 12:
                return loadDeviceState();

            // If the events object is ready, a coroutine is launched to send the event; otherwise
            // the event is queued for later. Any Throwable is wrapped, logged and not rethrown, so
            // the caller always gets Unit.
            case 13: {
                PurchaseEvents pe13 = (PurchaseEvents) this.target;
                Map payload = (Map) this.argument;
                Object result13;
                try {
                    CoroutineScope scope = pe13.scope;
                    AtomicBoolean ready = pe13.ready;
                    ConcurrentLinkedQueue queue = pe13.pendingEvents;
                    scope.getClass();
                    ready.getClass();
                    queue.getClass();
                    if (ready.get()) {
                        CoroutineBuilders.launch(scope, null, null, new CoroutineTasks(pe13, "purchase-error", payload, null, 6), 3);
                    } else {
                        // Keeps the backlog bounded: with 200 already queued, the oldest is polled
                        // and the new one added, so the size stays 200.
                        if (queue.size() >= 200) {
                            queue.poll();
                            Set tags = IapLog.tags;
                            String msg = "pendingEvents overflow; dropping oldest";
                            Log.w("ExpoIap", msg);
                        }
                        queue.add(new Pair<>("purchase-error", payload));
                    }
                    result13 = Unit.INSTANCE;
                } catch (Throwable t) {
                    result13 = new FailureResult(t);
                }
                // exceptionOf yields the wrapped Throwable for a FailureResult, so only a caught
                // failure reaches the log.
                Throwable error = CoroutineErrors.exceptionOf(result13);
                if (error != null) {
                    String errMsg = "send PURCHASE_ERROR event requestPurchase";
                    IapLog.error(errMsg, error);
                }
                return Unit.INSTANCE;
            }

            // Builds a new list with each container member after substitution by the target
            // substitutor, in iteration order.
            case 14: {
                MemberList list14 = new MemberList();
                MemberContainer container14 = (MemberContainer) this.argument;
                for (Member m : (Collection<Member>) container14.members()) {
                    Member translated = m.substitute((Substitutor) this.target);
                    list14.add(translated);
                }
                return list14;
            }

            // Reads frames, passing this instance as the handler, until readFrame returns false;
            // the first frame must be the settings preface, or an IOException is raised. The
            // connection is closed with (1, 9) after a normal end, with (2, 2) and the cause on an
            // IOException, which is swallowed, and with (3, 3) on any other Throwable, which is
            // rethrown. The reader is closed quietly on every path.
            case 15: {
                ConnectionHandler handler15 = (ConnectionHandler) this.argument;
                FrameReader reader = (FrameReader) this.target;
                try {
                    if (!reader.readFrame(true, this)) {
                        String errMsg = "Required SETTINGS preface not received";
                        throw new IOException(errMsg);
                    }
                    while (reader.readFrame(false, this)) {
                        continue;
                    }
                } catch (IOException e) {
                    handler15.closeWithError(2, 2, e);
                    SocketUtils.closeQuietly(reader);
                    return Unit.INSTANCE;
                } catch (Throwable anyErr) {
                    handler15.closeWithError(3, 3, null);
                    SocketUtils.closeQuietly(reader);
                    throw anyErr;
                }
                handler15.closeWithError(1, 9, null);
                SocketUtils.closeQuietly(reader);
                return Unit.INSTANCE;
            }

            // Looks up the wrapped value in the guard's base and resolves it; getClass throws if
            // the resolved result is null.
            case 16: {
                LoaderRegistry lr16 = (LoaderRegistry) this.target;
                ValueHolder valueWrapper = (ValueHolder) this.argument;
                DeserializationComponents deserComp = (DeserializationComponents) lr16.components;
                ResolvedType desc = deserComp.guard.base().lookup(valueWrapper.value).resolve();
                desc.getClass();
                return desc;
            }

            // Builds a synthetic abstract interface in the container made from the module, with
            // the module's root type as its only supertype, then initializes it with a scope over
            // the storage and an empty set.
            case 17: {
                ObjectFactory factoryHolder = (ObjectFactory) this.target;
                Storage storage = (Storage) this.argument;
                Function1 fn = factoryHolder.containerFactory;
                ModuleRef module = factoryHolder.module;
                Container container = (Container) fn.invoke(module);
                PropertyKey interfaceName = ObjectFactory.interfaceName;
                Modality modality = Modality.ABSTRACT;
                Kind kind = Kind.INTERFACE;
                Collection supertypes = (Collection) CollectionUtils3.listOf(module.defaults.rootType());
                SyntheticClass result = new SyntheticClass(container, interfaceName, modality, kind, supertypes, storage);
                result.initialize(new SyntheticScope(storage, result), EmptySet.instance, null);
                return result;
            }

            // Creates a module scope for the owner's module whose data factory holds the owner.
            case 18: {
                ModuleOwner owner = (ModuleImpl) this.target;
                Storage storage18 = (Storage) this.argument;
                Object component = ModuleScope.companion;
                ModuleRef module = owner.module();
                module.getClass();
                ModuleDataFactory factory18 = new ModuleDataFactory(22, owner);
                return new ModuleScope(module, storage18, factory18);
            }

            // Finds the interface class by its id in the owner's module, probing with the storage
            // and that same module, and resolves the match.
            case 19: {
                ModuleScope scope19 = (ModuleScope) this.target;
                Storage storage19 = (Storage) this.argument;
                ModuleRef context19 = scope19.owner().module;
                ObjectFactory.companion.getClass();
                ClassRef interfaceId = ObjectFactory.interfaceId;
                Object property = Probe.companion;
                ModuleRef module19 = scope19.owner().module;
                return ClassLookup.find(context19, interfaceId, new Probe(storage19, module19)).resolve();
            }

            // Creates a copy of the lazy class bound to a new loader registry. Each field of the
            // old components is passed to a fresh DeserializationComponents, and the registry's
            // parameter resolver and lazy defaults are kept. The container and source are reused,
            // and only the origin changes to the argument.
            case 20: {
                LazyClass lazyClass = (LazyClass) this.target;
                ClassOrigin actual20 = (ClassOrigin) this.argument;
                LoaderRegistry registry = lazyClass.context;
                DeserializationComponents components20 = (DeserializationComponents) registry.components;
                Storage storage20 = components20.storage;
                Resolver b20 = components20.resolver;
                ComponentRegistry c20 = components20.classRegistry;
                Lookup d20 = components20.lookup;
                MetadataEntry e20 = components20.primaryEntry;
                Locator f20 = components20.locator;
                MetadataEntry h20 = components20.secondaryEntry;
                Store i20 = components20.store;
                Cache j20 = components20.cache;
                ComponentRegistry k20 = components20.moduleRegistry;
                ElementSource l20 = components20.elementSource;
                ProviderConfig m20 = components20.providerConfig;
                Rule n20 = components20.rule;
                Guard o20 = components20.guard;
                Tracker p20 = components20.tracker;
                QualifierResolver q20 = components20.qualifierResolver;
                Enhancer r20 = components20.enhancer;
                ClassTracker s20 = components20.classTracker;
                Settings t20 = components20.settings;
                TypeChecker u20 = components20.typeChecker;
                EnhancementState v20 = components20.enhancementState;
                ColorSpecHolder w20 = components20.colorSpecHolder;
                DeserializationComponents newComponents = new DeserializationComponents(storage20, b20, c20, d20,
                        e20, f20, h20, i20, j20, k20,
                        l20, m20, n20, o20, p20, q20,
                        r20, s20, t20, u20, v20, w20);
                Object registryCompanion = LoaderRegistry.companion;
                ParameterResolver parameterResolver = (ParameterResolver) registry.parameterResolver;
                Lazy defaults = (Lazy) registry.lazyDefaults;
                LoaderRegistry newReg20 = new LoaderRegistry(newComponents, parameterResolver, defaults);
                Container container20 = lazyClass.container();
                container20.getClass();
                ClassSource source20 = lazyClass.source;
                return new LazyClass(newReg20, container20, source20, actual20);
            }

            // Resolves exactly one member whose JVM signature equals the locator's signature:
            // "<init>" scans constructors, and any other name scans functions with that name. Zero
            // matches or several matches raise a ResolutionError that lists every candidate.
            case 21: {
                FunctionLocator locator = (FunctionLocator) this.target;
                String methodName = (String) this.argument;
                ModuleDataSource dataSource = locator.dataSource;
                String jvmDesc = locator.signature;
                dataSource.getClass();
                jvmDesc.getClass();
                Collection callable;
                ArrayList filtered;
                if (methodName.equals("<init>")) {
                    callable = (Collection) CollectionUtils2.toList((Iterable) dataSource.constructors());
                    Iterable iterable = (Iterable) callable;
                    filtered = new ArrayList();
                    for (Object item : iterable) {
                        ConstructorMember member21 = (ConstructorMember) item;
                        String sig;
                        // The signature of an inline class's primary constructor is rebuilt. It
                        // must start with constructor-impl and end with )V, or
                        // IllegalArgumentException is thrown. The trailing V is then replaced by
                        // the owner's descriptor, so constructor-impl(I)V becomes
                        // constructor-impl(I) followed by the owner class descriptor.
                        if (member21.isPrimary()) {
                            OwnerClass type21 = member21.ownerClass();
                            type21.getClass();
                            if (InlineClasses.isInline(type21)) {
                                String raw = SignatureMapper.map(member21).asString();
                                if (!StringUtils.startsWith(raw, "constructor-impl", false)
                                        || !StringUtils.endsWith(raw, ")V", false)) {
                                    String errMsg = "Invalid signature of " + member21 + ": " + raw;
                                    throw new IllegalArgumentException(errMsg);
                                }
                                String simple21 = KotlinStringUtils.removeSuffix(raw, "V");
                                OwnerClass descType = member21.ownerClass();
                                descType.getClass();
                                ClassRef mapped = ClassIds.of(descType);
                                mapped.getClass();
                                sig = simple21.concat(ClassNames.descriptorOf(mapped.internalName()));
                            } else {
                                sig = SignatureMapper.map(member21).asString();
                            }
                        } else {
                            sig = SignatureMapper.map(member21).asString();
                        }
                        if (ObjectsUtil.areEqual(sig, jvmDesc)) {
                            filtered.add(item);
                        }
                    }
                } else {
                    callable = dataSource.functions(PropertyKey.identifier(methodName));
                    Iterable iterable = (Iterable) callable;
                    filtered = new ArrayList();
                    for (Object candidate : iterable) {
                        String sig2 = SignatureMapper.map((Member) candidate).asString();
                        if (ObjectsUtil.areEqual(sig2, jvmDesc)) {
                            filtered.add(candidate);
                        }
                    }
                }

                // Requiring exactly one match here means single() below cannot fail.
                if (filtered.size() != 1) {
                    String joined = CollectionUtils2.joinToString((Iterable) callable, "\n", null, null, RuleOptions.memberFormatter, 30);
                    StringBuilder msgBuilder = MapOfUtil.builderOf("Function '", methodName, "' (JVM signature: ",
                            jvmDesc, ") not resolved in ");
                    msgBuilder.append(dataSource);
                    msgBuilder.append(':');
                    // An empty candidate list gives ": no members found"; otherwise the candidates
                    // follow on new lines, one per line.
                    msgBuilder.append(joined.length() == 0 ? " no members found" : "\n".concat(joined));
                    throw new ResolutionError(msgBuilder.toString());
                }
                return (Member) CollectionUtils2.single(filtered);
            }

            // Maps each type argument of the wrapped type to an entry. A star projection stays
            // star; any other argument wraps its type in a new TypeWrapper and takes invariant, in
            // or out variance from the kind ordinal 0, 1 or 2. No arguments give the shared empty
            // list.
            case 22: {
                TypeWrapper holder22 = (TypeWrapper) this.target;
                Action lambda = (Action) this.argument;
                List upperBounds = holder22.type.arguments();
                Object result22 = null;
                if (upperBounds.isEmpty()) {
                    result22 = EmptyList.instance;
                } else {
                    // Created once per call and shared by every argument source built in this
                    // loop.
                    Lazy lazyDelegate = Lazies.create(LazyMode.PUBLICATION, new ArgumentsTask(holder22, 1));
                    Iterable iterable22 = (Iterable) upperBounds;
                    ArrayList arrList = new ArrayList(CollectionUtils3.sizeOrDefault(iterable22, 10));
                    int idx = 0;
                    for (Object bound : iterable22) {
                        int pos = idx + 1;
                        // idx turns negative only after int overflow, which the helper reports.
                        if (idx < 0) {
                            CollectionUtils3.throwIndexOverflow();
                            throw null;
                        }
                        TypeProjection projection = (TypeProjection) bound;
                        ArgumentEntry entry;
                        if (projection.isStar()) {
                            entry = ArgumentEntry.star;
                        } else {
                            Object companion22 = TypeWrapper.companion;
                            TypeRef innerBound = projection.type();
                            innerBound.getClass();
                            // A per-argument type source with the index and the shared lazy value
                            // is attached only when the lambda argument is non-null.
                            ArgumentTypeSource typeSource = (lambda == null) ? null : new ArgumentTypeSource(holder22, idx, lazyDelegate);
                            TypeWrapper mapped22 = new TypeWrapper(innerBound, typeSource);
                            int ord = projection.kind().ordinal();
                            switch (ord) {
                                case 0: {
                                    ArgumentEntry star = ArgumentEntry.star;
                                    entry = ValueFactory.invariant(mapped22);
                                    break;
                                }
                                case 1: {
                                    Object star = ArgumentEntry.star;
                                    Direction in = Direction.IN;
                                    entry = new ArgumentEntry(in, mapped22);
                                    break;
                                }
                                case 2: {
                                    Object star = ArgumentEntry.star;
                                    Direction out = Direction.OUT;
                                    entry = new ArgumentEntry(out, mapped22);
                                    break;
                                }
                                // An unknown kind ordinal goes to the unreachable-branch helper;
                                // null is returned if that helper does not throw.
                                default:
                                    WhenBranches.unreachable();
                                    return result22;
                            }
                        }
                        arrList.add(entry);
                        idx = pos;
                    }
                    result22 = arrList;
                }
                return result22;
            }

            // Builds a lazy scope for the declaration in the factory's loader context.
            case 23: {
                ScopeFactory scopeFactory = (ScopeFactory) this.target;
                Declaration declaration = (Declaration) this.argument;
                Object companion23 = LazyScope.companion;
                LoaderRegistry context23 = scopeFactory.context;
                return new LazyScope(context23, declaration);
            }

            // Throws NullPointerException if the resolver or the qualified name is null, and
            // otherwise returns null.
            case 24: {
                LoaderRegistry loaderReg = (LoaderRegistry) this.target;
                PackageFragment src = (PackageFragment) this.argument;
                Resolver r = ((DeserializationComponents) loaderReg.components).resolver;
                QualifiedName fqName = src.source.qualifiedName;
                r.getClass();
                fqName.getClass();
                return null;
            }

            // Throws NullPointerException if the secondary entry or the source element is null,
            // and otherwise returns null.
            case 25: {
                PropertyAccessorHolder holder25 = (PropertyAccessorHolder) this.target;
                ConfigHolder config = (ConfigHolder) this.argument;
                MetadataEntry entry25 = ((DeserializationComponents) holder25.context.components).secondaryEntry;
                SourceElement element = (SourceElement) config.listener;
                entry25.getClass();
                element.getClass();
                return null;
            }

            // Runs the initializer on every call rather than caching its result, and returns it
            // cast to TypeRef; getClass rejects a null owner or result.
            case 26: {
                TypeOwner owner26 = (TypeOwner) this.target;
                TypeBase base26 = (TypeBase) ((LazyValue) this.argument).initializer.invoke();
                owner26.getClass();
                base26.getClass();
                return (TypeRef) base26;
            }

            // Reads a named constant from the native modules proxy. It returns null when the
            // reference, the proxy it holds, the constants map or the key is missing.
            case 27: {
                Object constant = null;
                Reference proxyRef = ((ModuleHolder) this.target).context().proxyRef;
                if (proxyRef != null) {
                    NativeModulesProxy proxy = (NativeModulesProxy) proxyRef.get();
                    if (proxy != null) {
                        Map<String, Object> constants = proxy.getConstants();
                        if (constants != null) {
                            constant = constants.get((String) this.argument);
                        }
                    }
                }
                return constant;
            }

            // Binds each of the parameter's upper bounds to the owner, treating a null bounds list
            // as empty, and returns the new list in the same order.
            default: {
                TypeParameterImpl parameter = (TypeParameterImpl) this.target;
                TypeOwner owner = (TypeOwner) this.argument;
                List cached = (List) parameter.upperBounds.getValue();
                Iterable iterable19 = (Iterable) (cached == null ? EmptyList.instance : cached);
                ArrayList bounds19 = new ArrayList(CollectionUtils3.sizeOrDefault(iterable19, 10));
                for (BoundType bound : (Iterable<BoundType>) iterable19) {
                    bounds19.add(bound.bindTo(owner));
                }
                return bounds19;
            }
        }
    }

    /**
     * Looks the device up under the discovery lock and fetches its transport info and supported
     * actions. It then disconnects the old session, swaps in the new device with all playback
     * counters reset, stops discovery and sends connection-changed events. An unknown key throws
     * DetailedException with DLNA_DEVICE_NOT_FOUND.
     */
    private final Object loadDeviceState() {
        DlnaDevice netDevice;
        SsdpDiscovery discovery = ExpoDlnaModule.getDiscovery((ExpoDlnaModule) this.target);
        String key = (String) this.argument;
        // A null key throws NullPointerException before any lock is taken.
        key.getClass();

        synchronized (discovery.lock) {
            netDevice = (DlnaDevice) discovery.devices.get(key);
        }

        if (netDevice != null) {
            DlnaPlayer player = ((ExpoDlnaModule) this.target).getController();
            DlnaDevice existing;
            // The previous device is captured before disconnect so it can be announced as
            // disconnected afterwards.
            synchronized (player.stateLock) {
                existing = player.connectedDevice;
            }

            DlnaPlayer ctrl = ((ExpoDlnaModule) this.target).getController();
            Map pairInfo = MapOfUtil.of("InstanceID", "0");
            // The network calls run outside the state lock; if any of them throws, disconnect is
            // never reached and the old connection stays in place.
            Map responseRaw = ctrl.sendSoapAction(netDevice.avTransport, "GetTransportInfo", pairInfo, 15000);

            Pair avActions = ctrl.fetchSupportedActions(netDevice.avTransport);
            Set renderActions = (Set) avActions.getFirst();
            boolean hasStop = (Boolean) avActions.getSecond();

            DlnaServiceInfo rcInfo = netDevice.renderingControl;
            Pair rcPair;
            // A device with no rendering control gets an empty action set and volume marked
            // unsupported.
            if (rcInfo != null) {
                rcPair = ctrl.fetchSupportedActions(rcInfo);
            } else {
                EmptySet emptySet = EmptySet.instance;
                Boolean falseVal = Boolean.FALSE;
                rcPair = new Pair<>(emptySet, falseVal);
            }
            Set volumeActions = (Set) rcPair.getFirst();
            boolean hasVolume = (Boolean) rcPair.getSecond();

            ctrl.disconnect(true);

            // All fields change in one synchronized block, so readers holding the lock never see
            // old and new device state mixed; generation goes up by one, for example from 7 to 8.
            synchronized (ctrl.stateLock) {
                ctrl.connectedDevice = netDevice;
                ctrl.rendererActions = renderActions;
                ctrl.allowedActions = volumeActions;
                ctrl.stopSupported = hasStop;
                ctrl.volumeSupported = hasVolume;
                ctrl.generation += 1L;
                // A missing CurrentTransportState key passes null to the normalizer.
                ctrl.transportState = DlnaPlayer.normalizeTransportState((String) responseRaw.get("CurrentTransportState"));
                ctrl.duration = 0.0;
                ctrl.position = 0.0;
                ctrl.isCompleted = false;
                ctrl.pollFailures = 0;
                ctrl.stalledPollCount = 0;
                ctrl.transitionCount = 0;
                ctrl.errorCount = 0;
            }

            ExpoDlnaModule.getDiscovery((ExpoDlnaModule) this.target).stop(false);

            // A disconnect event goes out for the previous device only when its id differs, so
            // reconnecting the same device yields just the connected event.
            if (existing != null && !existing.id.equals(netDevice.id)) {
                ExpoDlnaModule.sendConnectionChanged((ExpoDlnaModule) this.target, existing, false);
            }

            ExpoDlnaModule.sendConnectionChanged((ExpoDlnaModule) this.target, netDevice, true);
            return Boolean.TRUE;
        }

        // Reached when discovery has no device for the key.
        String code = "DLNA_DEVICE_NOT_FOUND";
        String msg = "Device is no longer available";
        throw new DetailedException(8, code, msg, true);
    }
}
