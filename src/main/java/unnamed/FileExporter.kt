/*
 * Each instance of this class plays one role, picked by the constructor that builds it. The single
 * `store` field holds the object for that role, and every method casts `store` to the type it
 * needs, so a method works only on an instance built with the matching constructor. The roles are:
 * a big-endian byte reader over a ByteBuffer, a rewindable stream wrapper, a detent list for
 * sheets, a per-key transfer-rate tracker, an ID3 tag scanner, a box-edge resolver, an entry pool,
 * route, menu and codec callbacks, and a reflection visitor. Several roles only forward calls to
 * the object in `store`, in some cases by posting to a main-thread handler.
 */
package unnamed

import android.content.Context
import android.graphics.RectF
import android.graphics.Typeface
import android.media.MediaCodec
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.EditText

import com.facebook.react.bridge.ReactApplicationContext
import com.tencent.mm.opensdk.openapi.SendReqCallback

import expo.modules.kotlin.records.Record
import expo.modules.kotlin.views.ComposeFunctionHolder
import expo.modules.ui.SnackbarShowOptions

import java.io.EOFException
import java.io.File
import java.io.InputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayDeque
import java.util.Arrays
import java.util.LinkedHashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.reflect.typeOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FileExporter :
    MenuCallback, ResultListener, StreamRewinder, ByteReader, CompletionCallback, DeclarationVisitor,
    SendReqCallback, TypefaceCallback, NeighborProvider, CodecFailureCallback, RecordConverter {

    /**
     * Set exactly once by whichever constructor runs. Its runtime type decides which methods can
     * be called without a ClassCastException.
     */
    @JvmField
    val store: Any?

    constructor(type: Int) {
        // Type codes pair up with methods: 4 with computeRectForLayout, 5 with recycle, 8 with
        // cacheEntry, 14 with tryRecordSample, estimateBandwidth and removeCacheEntry, and 24 with
        // readId3Tag. Any code not listed falls through to a main-looper Handler.
        when (type) {
            // One nullable slot per EdgeType value, all starting as null, so every edge falls back
            // to the 0.0f default until it is set.
            4 -> store = arrayOfNulls<Float>(EdgeType.values().size)
            5 -> store = ArrayDeque<PooledEntry>(0)
            6 -> store = EmptyEntries.INSTANCE
            7 -> {
                val bundle = OptionsBundle.create()
                store = bundle
                val targetClassKey = TargetOptions.TARGET_CLASS
                // A target class that is already set must be CaptureUseCase itself; anything else
                // is rejected before being overwritten below.
                val targetClass = bundle.retrieveOption(targetClassKey, null) as Class<*>?
                if (targetClass != null && targetClass != CaptureUseCase::class.java) {
                    ConfigChecks.failJoined("Invalid target class configuration for ", this, ": ", targetClass)
                }
                bundle.insertOption(targetClassKey, CaptureUseCase::class.java)
                val targetNameKey = TargetOptions.TARGET_NAME
                // A name is generated only when none was supplied. The random UUID suffix gives
                // each unnamed configuration a distinct name, such as the canonical class name
                // followed by "-" and a UUID.
                if (bundle.retrieveOption(targetNameKey, null) == null) {
                    bundle.insertOption(
                        targetNameKey,
                        CaptureUseCase::class.java.canonicalName + "-" + UUID.randomUUID()
                    )
                }
            }
            8 -> store = LinkedHashMap<Long, SegmentRecord>()
            10 -> store = TimedCache(CacheSettings.DEFAULT)
            14 -> store = ConcurrentHashMap<String, TransferStats>()
            22 -> store = BoundedMap(5, 1.0f, false, 0)
            24 -> store = ParsableBytes(10)
            29 -> {
                val values = ManagedValuesStore()
                store = values
                // A released store is not entered. Entering one that is already marked entered
                // fails, so each store can join at most one composition, once.
                if (!values.released) {
                    if (values.entered) {
                        CompositionChecks.fail(
                            "ManagedValuesStore tried to enter composition twice. Did you attempt to install the same store multiple times or into two compositions?"
                        )
                    }
                    values.enter()
                    values.entered = true
                }
            }
            else -> store = Handler(Looper.getMainLooper())
        }
    }

    /**
     * Detents are copied, then checked in order: non-empty, at most 3 values, and, unless the list
     * is the fit-to-contents marker, every value inside 0.0..1.0 and sorted.
     */
    constructor(detents: List<Double>) {
        store = detents.toList()
        if ((store as Collection<*>).isEmpty()) {
            Checks.fail("[RNScreens] At least one detent must be provided.")
        }
        if ((store as List<*>).size > 3) {
            Checks.failWith("[RNScreens] Maximum of 3 detents supported, got ${(store as List<*>).size}.")
        }
        if (!isFitToContents()) {
            for (number in store as Iterable<Number>) {
                val doubleValue = number.toDouble()
                if (!(0.0 <= doubleValue) || !(doubleValue <= 1.0)) {
                    ValueChecks.failWithValue("[RNScreens] Detent values must be within 0.0 and 1.0, got ", doubleValue)
                }
            }
            val values = store as List<Double>
            // Comparing the list with its distinct, sorted copy rejects both disorder and
            // duplicates. [0.3, 0.6, 1.0] passes, [0.6, 0.3] fails, and [0.5, 0.5] fails because
            // distinct shrinks it to [0.5].
            if (values != values.distinct().sorted()) {
                Checks.fail("[RNScreens] Detents must be sorted in strictly ascending order.")
            }
        }
    }

    /**
     * The mark set here is the point that rewindAndGet later resets to. cleanup releases the
     * wrapped stream back to the pool.
     */
    constructor(stream: InputStream, pool: BufferPool) {
        store = RewindableInputStream(stream, pool)
        // Allow rewinding over the first 5 MB of the stream.
        (store as RewindableInputStream).mark(5242880)
    }

    constructor(text: EditText) {
        store = EditTextBinding(text)
    }

    constructor(typeInfo: RecordTypeInfo) {
        store = typeInfo
    }

    constructor(value: Any?) {
        store = value
    }

    /**
     * getUInt8, getUInt16, read and skip all consume this buffer from its current position
     * forward.
     */
    constructor(buffer: ByteBuffer) {
        store = buffer
        buffer.order(ByteOrder.BIG_ENDIAN)
    }

    /**
     * Runs the download task on Dispatchers.IO and suspends the caller until the task's result is
     * returned.
     */
    suspend fun writeToDownloadsSuspend(sourcePath: String, targetName: String): Any? {
        return withContext(Dispatchers.IO, DownloadsTask(sourcePath, this, targetName, null, 4))
    }

    /**
     * Both state accessors require that `store` was given a StateOwner through the generic
     * constructor.
     */
    fun getStateCount(): Int {
        return (this.store as StateOwner).stateTracker.count()
    }

    fun getStateIndex(): Int {
        return (this.store as StateOwner).stateTracker.currentIndex()
    }

    // Falls back to a decayed estimate when no fresh samples are available.
    fun decayRate(stats: TransferStats, now: Long): Long {
        // A non-positive estimate returns 0 at once. Progress within the last 6000 ms keeps the
        // estimate unchanged. Otherwise it is cut to 80%, and any result below 1024 becomes 0. For
        // example, 2000 after a 7000 ms gap becomes 1600 and is stored, while 1200 becomes 960 and
        // is stored as 0.
        val estimate = stats.bytesPerSecond
        var decayed = 0L
        if (estimate <= 0L) {
            return 0L
        }
        if (now - stats.lastProgressAt <= 6000L) {
            return estimate
        }
        val reduced = (estimate * 0.8).toLong()
        if (reduced >= 1024L) {
            decayed = reduced
        }
        stats.bytesPerSecond = decayed
        return decayed
    }

    // A single detent of -1 stands for "fit to contents".
    fun isFitToContents(): Boolean {
        // Only a list of exactly one element equal to -1.0 counts as the marker. [-1.0, 0.5] is
        // treated as an ordinary list.
        val detents = store as List<Number>
        return detents.size == 1 && detents[0].toDouble() == -1.0
    }

    /**
     * The last detent is the largest because the constructor enforces ascending order. A container
     * height of 1000 with detents [0.3, 0.6] gives 600.
     */
    fun heightForLargestDetent(containerHeight: Int): Int {
        val detents = store as List<Number>
        return (detents[detents.size - 1].toDouble() * containerHeight).toInt()
    }

    /**
     * Two controllers matter here. A report from the pending requested controller turns into a
     * route transfer, and a report from the currently selected controller only refreshes
     * descriptors. Reports from any other controller are ignored.
     */
    fun updateRoute(
        controller: GroupRouteController,
        groupDescriptor: RouteSpec?,
        dynamicDescriptors: Collection<*>
    ) {
        val router = (this.store as RoutingCore)
        // A group route entry is built from the requested route's provider and the descriptor's
        // id. The router assigns it a unique id, and it takes the new descriptor before the
        // comparison below.
        if (controller === router.requestedController && groupDescriptor != null) {
            val provider = router.requestedRoute.provider
            val groupId = groupDescriptor.routeId()
            val uniqueId = router.assignUniqueId(provider, groupId)
            val route: RouteEntry = RouteGroupEntry(provider, groupId, uniqueId)
            route.maybeUpdateDescriptor(groupDescriptor)

            if (router.selectedRoute !== route) {
                val requestedController = router.requestedController
                val requestedRoute = router.requestedRoute
                val notifier = router.transferNotifier
                // A transfer that is still running, neither finished nor canceled, is marked
                // canceled, and its target controller is unselected and released before the
                // notifier is dropped. This keeps two transfers from being live at once.
                if (notifier != null) {
                    val toController = notifier.toController
                    if (!notifier.finished && !notifier.canceled) {
                        notifier.canceled = true
                        if (toController != null) {
                            toController.onUnselect(0)
                            toController.onRelease()
                        }
                    }
                    router.transferNotifier = null
                }
                // The new notifier is stored on the router before start is called. The pending
                // request fields are cleared only after the transfer has started.
                val newNotifier = TransferNotifier(
                    router, route, requestedController, 3, true, requestedRoute, dynamicDescriptors
                )
                router.transferNotifier = newNotifier
                newNotifier.start()
                router.requestedRoute = null
                router.requestedController = null
                return
            }
        } else if (controller === router.selectedController) {
            // The descriptor may be null here. In that case only the dynamic group of the selected
            // route, if it has one, gets the new dynamic descriptors.
            if (groupDescriptor != null) {
                router.updateRouteDescriptor(router.selectedRoute, groupDescriptor)
            }
            val group = router.selectedRoute.dynamicGroup()
            group?.updateDynamicDescriptors(dynamicDescriptors)
        }
    }

    /**
     * Scans the start of the input for consecutive ID3v2 tags and decodes only the first one. The
     * peek position is left just past all the tags, with `skipped` counting their total bytes.
     * Scanning stops at a valid MPEG audio frame header, at end of input, or after
     * maxFramesToSearch failed one-byte slides.
     */
    fun readId3Tag(input: PeekableInput, predicate: FramePredicate, maxFramesToSearch: Int): MediaMetadata? {
        val scratch = (this.store as ParsableBytes)
        var skipped = 0
        var metadata: MediaMetadata? = null
        while (true) {
            // Restarts at 0 after each tag is found, so the next tag is searched for directly
            // after the previous one.
            var searched = 0
            while (true) {
                // `searched` is the slide distance in bytes. The 10-byte window is checked at
                // [offset, offset + 10). On the first pass, 10 bytes go in at index 0. Each later
                // pass adds one byte at index offset + 9.
                val offset = searched % 10
                val end = offset + 10
                // When the slide reaches a multiple of 10, the 9 bytes at indices 10..18 are moved
                // to 0..8. The window then starts again at offset 0 without re-peeking those
                // bytes.
                if (offset == 0 && searched != 0) {
                    val data = scratch.data
                    System.arraycopy(data, 10, data, 0, 9)
                }
                val length = if (searched == 0) 10 else 1
                try {
                    input.peekFully(end - length, scratch.data, length)
                } catch (eofException: EOFException) {
                    input.resetPeekPosition()
                    input.advancePeekPosition(skipped)
                    return metadata
                }
                scratch.setPosition(offset)
                scratch.setLimit(end)
                // The window must hold at least 3 bytes to compare the tag marker.
                if (scratch.bytesLeft() < 3) {
                    ReflectionChecks.failRange(scratch.position, scratch.limit)
                    return null
                }
                // The 3-byte read is undone so that `headerStart` points at the tag's first byte.
                // Both the header copy and the frame-header read below start from there.
                val header = scratch.readUnsignedInt24()
                scratch.position -= 3
                val headerStart = scratch.position
                // 0x494433 is the ASCII "ID3" tag header.
                if (header == 4801587) {
                    // The ID3v2 header is the 3 marker bytes, 2 version bytes and 1 flags byte,
                    // followed by a 4-byte synchsafe size that excludes the 10-byte header. A size
                    // of 1000 gives tagLength 1010.
                    scratch.skipBytes(6)
                    val size = scratch.readSynchSafeInt()
                    val tagLength = size + 10
                    // Only the first tag is decoded: its 10 header bytes are copied from scratch
                    // and its body is peeked after them. Later tags are stepped over with
                    // advancePeekPosition.
                    if (metadata == null) {
                        val tag = ByteArray(tagLength)
                        System.arraycopy(scratch.data, headerStart, tag, 0, 10)
                        input.peekFully(10, tag, size)
                        metadata = Id3Parser(predicate).decode(tag, tagLength)
                    } else {
                        input.advancePeekPosition(size)
                    }
                    skipped += tagLength
                    break
                }
                // A frame size of -1 means the 4 bytes are not an MPEG audio header, so the window
                // slides by one byte. The first miss resizes scratch to 20 bytes so there is room
                // for the shift-down copy.
                if (MpegAudioHeaders.frameSize(scratch.readInt()) == -1) {
                    if (searched == 0) {
                        scratch.reset(20)
                    }
                    searched++
                    if (searched <= maxFramesToSearch) {
                        continue
                    }
                }
                // Reached on a valid frame header or once the search budget is used up. Peeking is
                // rewound, then advanced past only the ID3 tags.
                input.resetPeekPosition()
                input.advancePeekPosition(skipped)
                return metadata
            }
        }
    }

    /**
     * Registers a function under the property's name that takes two arguments: a
     * ComposeFunctionHolder of ComposableScope and a SnackbarShowOptions. It returns a delegate
     * bound to the same name.
     */
    fun registerModuleComponent(property: PropertyHandle): Any {
        val registry = (this.store as FunctionRegistry)
        val name = property.name
        // Type entries are read from TypeCache by class with nullability false. On a miss, a new
        // entry is built here but not put back into the cache.
        var holderType = TypeCache.types[Pair(ComposeFunctionHolder::class, false)] as AnyTypeEntry?
        if (holderType == null) {
            // If building the classifier-based lazy reference throws, runCatching yields null, and
            // a plain typeOf-based lazy type is used in its place.
            val lazyType = runCatching {
                LazyTypeRef(
                    TypeClassifiers.classifierOf(
                        TypeSpecs.generic(
                            ComposeFunctionHolder::class.java,
                            false,
                            Arrays.asList(TypeSpecs.plain(ComposableScope::class.java, false, null))
                        )
                    ),
                    { typeOf<ComposeFunctionHolder<ComposableScope>>() }
                )
            }.getOrNull() ?: LazyTypes.of(typeOf<ComposeFunctionHolder<ComposableScope>>())
            holderType = AnyTypeEntry(null, lazyType)
        }
        var optionsType = TypeCache.types[Pair(SnackbarShowOptions::class, false)] as AnyTypeEntry?
        if (optionsType == null) {
            val lazyType = runCatching {
                LazyTypeRef(
                    TypeClassifiers.classifierOf(
                        TypeSpecs.plain(SnackbarShowOptions::class.java, false, emptyList())
                    ),
                    { typeOf<SnackbarShowOptions>() }
                )
            }.getOrNull() ?: LazyTypes.of(typeOf<SnackbarShowOptions>())
            optionsType = AnyTypeEntry(null, lazyType)
        }
        registry.registerFunction(name, arrayOf(holderType, optionsType))
        return FunctionDelegate(property.name, 0)
    }

    fun tryRecordSample(position: Long, sampleCount: Long, key: String, tolerance: Boolean): Boolean {
        val statsByKey = (this.store as ConcurrentHashMap<String, TransferStats>)
        // putIfAbsent makes callers racing on a new key share one stats object. Whoever loses the
        // race uses the winner's instance.
        val state = statsByKey[key] ?: TransferStats().let { statsByKey.putIfAbsent(key, it) ?: it }
        // Locks the per-key stats so that appends, trimming and the reads in estimateBandwidth
        // stay consistent.
        synchronized(state) {
            // Samples are (position, byte count) pairs. Here `position` is the time the other
            // methods compare in milliseconds. A count lower than the last sample's is rejected
            // and returns false.
            val last = state.samples.lastOrNull() as Pair<Long, Long>?
            if (last == null || sampleCount >= last.second) {
                // A sample counts as progress unless it repeats the last byte count.
                val advanced = !(last != null && sampleCount <= last.second)
                // An equal count is still accepted when tolerance is set or at least 1000 ms have
                // passed. With a last sample of (5000, 300), the sample (5400, 300) is rejected,
                // but (6100, 300) is stored.
                val stale = last != null && position - last.first >= 1000L
                if (!advanced && !tolerance && !stale) {
                    return false
                }
                state.samples.add(Pair(position, sampleCount))
                // Keeps at most the 20 newest samples by dropping the oldest.
                if (state.samples.size > 20) {
                    state.samples.removeAt(0)
                }
                // lastProgressAt moves only when the byte count actually grew. decayRate relies on
                // this to tell stalled transfers apart.
                if (advanced) {
                    state.lastProgressAt = position
                }
                return true
            }
        }
        return false
    }

    /**
     * Key and value are cleared first so that pooled entries hold no references. The lock is on
     * this instance, which serializes concurrent recycles.
     */
    @Synchronized
    fun recycle(entry: PooledEntry) {
        entry.key = null
        entry.value = null
        (this.store as ArrayDeque<PooledEntry>).offer(entry)
    }

    // Slots: 0 all, 1 left, 2 right, 3 top, 4 bottom, 5 start, 6 end, 7 horizontal, 8 vertical,
    // 9 block start, 10 block end, 11 block.
    fun computeRectForLayout(
        context: Context,
        layoutDirection: Int
    ): RectF? {
        // Each edge walks from the most specific slot to the most general one and ends at 0.0f. In
        // case 0, left is start, then left, horizontal, all. Top is block start, then top, block,
        // vertical, all.
        val a = (this.store as Array<Float?>)
        return when (layoutDirection) {
            // Case 0 maps start to the left edge and end to the right edge.
            0 -> RectF(
                a[5] ?: a[1] ?: a[7] ?: a[0] ?: 0.0f,
                a[9] ?: a[3] ?: a[11] ?: a[8] ?: a[0] ?: 0.0f,
                a[6] ?: a[2] ?: a[7] ?: a[0] ?: 0.0f,
                a[10] ?: a[4] ?: a[11] ?: a[8] ?: a[0] ?: 0.0f,
            )

            1 -> {
                // The flip preference defaults to true when it has not been written. In that case
                // physical left and right are swapped along with start and end.
                if (context.getSharedPreferences(
                        "com.facebook.react.modules.i18nmanager.I18nUtil", 0
                    )
                        .getBoolean("RCTI18nUtil_makeRTLFlipLeftAndRightStyles", true)
                ) {
                    return RectF(
                        a[6] ?: a[2] ?: a[7] ?: a[0] ?: 0.0f,
                        a[9] ?: a[3] ?: a[11] ?: a[8] ?: a[0] ?: 0.0f,
                        a[5] ?: a[1] ?: a[7] ?: a[0] ?: 0.0f,
                        a[10] ?: a[4] ?: a[11] ?: a[8] ?: a[0] ?: 0.0f,
                    )
                }
                // Without flipping, start and end still swap sides, but the physical left and
                // right slots stay on their own sides. With start = 8 and all = 2, left is 2 and
                // right is 8.
                RectF(
                    a[6] ?: a[1] ?: a[7] ?: a[0] ?: 0.0f,
                    a[9] ?: a[3] ?: a[11] ?: a[8] ?: a[0] ?: 0.0f,
                    a[5] ?: a[2] ?: a[7] ?: a[0] ?: 0.0f,
                    a[10] ?: a[4] ?: a[11] ?: a[8] ?: a[0] ?: 0.0f,
                )
            }
            else -> {
                Checks.fail("Expected resolved layout direction")
                null
            }
        }
    }

    override fun onSuccess() {
        val handler = (this.store as MainThreadHandler)
        handler.post(HandlerSignal(handler, 1))
    }

    override fun onMenuItemOpened(subMenu: PanelMenu): Boolean {
        val host = (this.store as PanelHost)
        // Only a root menu, opened while an action bar is present, is forwarded to the window
        // callback. Forwarding is skipped when there is no callback or the host has been
        // destroyed. True is returned in every case.
        if (subMenu === subMenu.rootMenu() && host.hasActionBar) {
            val callback = host.window.callback
            if (callback != null && !host.destroyed) {
                // 108 is the support action bar window feature.
                callback.onMenuOpened(108, subMenu)
            }
        }
        return true
    }

    /**
     * Counts the dispatch and extension receivers, 0 to 2. That count and isVar pick one of six
     * property reference types, each bound to the container held in `store`.
     */
    override fun createAccessorVisitor(property: PropertyDecl, data: Any?): Any? {
        val container = this.store as DeclarationContainer
        val receiverCount = (if (property.dispatchReceiverParameter != null) 1 else 0) +
            (if (property.extensionReceiverParameter != null) 1 else 0)
        if (property.isVar) {
            if (receiverCount == 0) {
                return MutablePropertyRef0(container, property)
            }
            if (receiverCount == 1) {
                return MutablePropertyRef1(container, property)
            }
            if (receiverCount == 2) {
                return MutablePropertyRef2(container, property)
            }
        } else {
            if (receiverCount == 0) {
                return PropertyRef0(container, property)
            }
            if (receiverCount == 1) {
                return PropertyRef1(container, property)
            }
            if (receiverCount == 2) {
                return PropertyRef2(container, property)
            }
        }
        ReflectionChecks.failUnsupported(property, "Unsupported property: ")
        return null
    }

    /**
     * Constructors, getters and setters all route here and become function references. Classes,
     * type parameters, value parameters, scripts, type aliases and package declarations yield
     * null.
     */
    override fun visitFunction(descriptor: FunctionDecl, data: Any?): Any? {
        return FunctionRef(this.store as DeclarationContainer, descriptor)
    }

    override fun visitClass(descriptor: ClassDecl, data: Any?): Any? {
        return null
    }

    override fun visitConstructor(descriptor: ConstructorDecl, data: Any?): Any? {
        return visitFunction(descriptor, data)
    }

    override fun visitTypeParameter(descriptor: TypeParameterDecl, data: Any?): Any? {
        return null
    }

    override fun visitNullable(descriptor: NullableDecl, data: Any?): Any? {
        return null
    }

    override fun visitScript(descriptor: ScriptDecl, data: Any?): Any? {
        return null
    }

    override fun visitValueParameter(descriptor: ValueParameterDecl, data: Any?): Any? {
        return null
    }

    override fun visitPropertyGetter(descriptor: GetterDecl, data: Any?): Any? {
        return visitFunction(descriptor, data)
    }

    override fun visitPropertySetter(descriptor: SetterDecl, data: Any?): Any? {
        return visitFunction(descriptor, data)
    }

    override fun visitTypeAlias(descriptor: TypeAliasDecl, data: Any?): Any? {
        return null
    }

    override fun onCloseMenu(menu: PanelMenu, allMenusAreClosing: Boolean) {
        val host = (this.store as PanelHost)
        val rootMenu = menu.rootMenu()
        val isSubMenu = rootMenu !== menu
        // Panels are matched on the root menu, so closing a submenu finds the panel that owns its
        // root.
        val panelMenu = if (isSubMenu) rootMenu else menu
        val panels = host.panels
        // A null panel list counts as empty, so no panel is found and nothing is closed.
        val count = panels?.size ?: 0
        var panel: PanelState? = null
        for (i in 0 until count) {
            val candidate = panels!![i]
            if (candidate != null && candidate.menu === panelMenu) {
                panel = candidate
                break
            }
        }
        // For a submenu, the host is told the panel closed with the root menu, and the panel is
        // then closed with true. A root menu closes with the caller's allMenusAreClosing flag.
        if (panel != null) {
            if (isSubMenu) {
                host.callOnPanelClosed(panel.featureId, panel, rootMenu)
                host.closePanel(panel, true)
                return
            }
            host.closePanel(panel, allMenusAreClosing)
        }
    }

    /**
     * For each supertype of the given class, the original declaration is kept only if it is a
     * ClassDecl. The mapper's replacement is used when it returns one; otherwise the declaration
     * itself is added.
     */
    override fun getNeighbors(current: Any?): Iterable<*> {
        val mapper = this.store as ClassMapper
        val supertypes = (current as ClassDecl).typeConstructor().supertypes()
        val neighbors = ArrayList<ClassDecl>()
        for (type in supertypes as Iterable<TypeRef>) {
            val classifier = type.typeConstructor().declarationDescriptor()
            var mapped: ClassDecl? = null
            val original = classifier?.original()
            val classDecl = original as? ClassDecl
            if (classDecl != null) {
                mapped = mapper.mapClass(classDecl)
                if (mapped == null) {
                    mapped = classDecl
                }
            }
            if (mapped != null) {
                neighbors.add(mapped)
            }
        }
        return neighbors
    }

    @Throws(EndOfFileException::class)
    override fun getUInt16(): Int {
        // Reads high byte then low byte, which is big-endian. Bytes 0x12 then 0x34 give 0x1234,
        // which is 4660. An EndOfFileException from either read propagates.
        val rangeStartIndex = this.getUInt8().toInt() shl 8
        return this.getUInt8().toInt() or rangeStartIndex
    }

    override fun getReturnType(): ReturnKind {
        return ReturnKind.MAP
    }

    override fun onTypefaceLoaded(typeface: Typeface?) {
        val host = (this.store as FontHost)
        if (host.applyTypeface(typeface)) {
            host.requestUpdate(false)
        }
    }

    override fun onResult(result: Any?) {
    }

    override fun onSendFinish(z: Boolean) {
        val listener = (this.store as ShareResultListener)
        listener.onSendResult(z)
    }

    override fun rewindAndGet(): Any {
        val stream = (this.store as RewindableInputStream)
        stream.reset()
        return stream
    }

    override fun visitPackageView(descriptor: PackageViewDecl, data: Any?): Any? {
        return null
    }

    override fun read(bytes: ByteArray, length: Int): Int {
        val buffer = (this.store as ByteBuffer)
        // Copies into `bytes` from index 0. It returns -1 both when the buffer is exhausted and
        // when length is 0, since count is 0 in both cases.
        val count = Math.min(length, buffer.remaining())
        if (count == 0) {
            return -1
        }
        buffer.get(bytes, 0, count)
        return count
    }

    @Throws(EndOfFileException::class)
    override fun getUInt8(): Short {
        val buffer = (this.store as ByteBuffer)
        // Reading past the end throws instead of returning a sentinel value.
        if (buffer.remaining() < 1) {
            throw EndOfFileException()
        }
        // Masking turns the signed byte into 0..255, so a stored -1 is returned as 255.
        return (buffer.get().toInt() and 0xff).toShort()
    }

    override fun skip(total: Long): Long {
        val buffer = (this.store as ByteBuffer)
        // Clamped to the remaining bytes, so the return value is the number actually skipped.
        // Asking for 100 with 40 left skips 40. The call goes through Buffer because ByteBuffer
        // overrides position(int) only from Java 9 onward.
        val count = Math.min(buffer.remaining().toLong(), total).toInt()
        (buffer as Buffer).position(buffer.position() + count)
        return count.toLong()
    }

    override fun onFailure(e: Throwable) {
        val isCodecError = e is MediaCodec.CodecException
        // Failures are reported to the codec session's error listener with code 1 for a
        // MediaCodec.CodecException and code 0 for any other throwable.
        val listener = (this.store as CodecSession).errorListener as CodecErrorListener
        if (isCodecError) {
            val codecError = e as MediaCodec.CodecException
            listener.onCodecError(1, codecError.message, codecError)
            return
        }

        listener.onCodecError(0, e.message, e)
    }

    /**
     * Uses only samples from the last 10000 ms. At least two of them, spanning positive time and
     * positive bytes, give a fresh rate. Otherwise the result comes from decayRate.
     */
    fun estimateBandwidth(now: Long, key: String): Long {
        val stats = (this.store as ConcurrentHashMap<String, TransferStats>)[key] ?: return 0L
        synchronized(stats) {
            val recent = ArrayList<Pair<Long, Long>>()
            for (sample in stats.samples as List<Pair<Long, Long>>) {
                if (now - sample.first <= 10000L) {
                    recent.add(sample)
                }
            }
            if (recent.size >= 2) {
                val first = recent.first()
                val last = recent.last()
                val elapsedMs = last.first - first.first
                val bytesReceived = last.second - first.second
                if (elapsedMs > 0L && bytesReceived > 0L) {
                    // First sample (0, 0) and last (2000, 500000) give 500000 * 1000 / 2000 =
                    // 250000 bytes per second. With a previous estimate of 100000, the smoothed
                    // result is 0.4 * 250000 + 0.6 * 100000 = 160000, which is stored.
                    var bandwidthBps = bytesReceived * 1000L / elapsedMs
                    val previous = stats.bytesPerSecond
                    if (previous > 0L) {
                        // Smooth against the previous estimate.
                        bandwidthBps = (bandwidthBps * 0.4 + 0.6 * previous).toLong()
                    }
                    stats.bytesPerSecond = bandwidthBps
                    return bandwidthBps
                }
                return decayRate(stats, now)
            }
            return decayRate(stats, now)
        }
    }

    fun removeCacheEntry(path: String) {
        (this.store as ConcurrentHashMap<String, TransferStats>).remove(path)
    }

    fun cacheEntry(record: SegmentRecord) {
        val entries = this.store as LinkedHashMap<Long, SegmentRecord>
        val ids = record.ids
        // Records are keyed by their first id. Records with no ids are ignored, and an id that is
        // already present keeps its first record. The LinkedHashMap keeps entries in insertion
        // order.
        if (ids.size > 0 && !entries.containsKey(ids[0])) {
            entries[record.ids[0]] = record
        }
    }

    /**
     * A null input gives null. Otherwise the record is converted using the type info passed to the
     * RecordTypeInfo constructor.
     */
    override fun convert(value: Any?): Any? {
        val record = value as Record?
        if (record != null) {
            return RecordConversions.toValue(record, this.store as RecordTypeInfo)
        }
        return null
    }

    /**
     * Releases the wrapped stream back to the pool. rewindAndGet must not be called afterward.
     */
    override fun cleanup() {
        (this.store as RewindableInputStream).release()
    }

    override fun visitPackageFragment(descriptor: PackageFragmentDecl, data: Any?): Any? {
        return null
    }

    /**
     * The error is not handled on the calling thread. It is wrapped in a task and posted to the
     * handler held in `store`.
     */
    override fun onError(throwable: Exception) {
        val handler = (this.store as MainThreadHandler)
        handler.post(HandlerTask(handler, throwable, 22))
    }

    companion object {
        /**
         * Runs the save task on Dispatchers.IO with the given exporter and suspends until its
         * result is available.
         */
        @JvmStatic
        suspend fun saveFileSuspend(exporter: FileExporter, file: File, name: String): Any {
            return withContext(Dispatchers.IO, SaveToDownloadsTask(name, file, exporter, null))
        }

    }
}
