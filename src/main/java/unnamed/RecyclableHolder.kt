/*
 * A general-purpose holder whose single untyped value field is cast by each method to whatever
 * collaborator that method needs. The kind field picks behaviour in the constructor, get and
 * toString. Holders can be reused through a small pool: obtain pops from a list linked through
 * value and recycle pushes back, under one lock. The methods cover drawing-target geometry, a
 * WebView message listener, image-picker processing of images and videos into assets, class
 * resolution, converter registration, latch-backed results, media-browser replies and parsing a
 * JSON file-list response.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.browse.MediaBrowser
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.service.media.MediaBrowserService
import android.util.Base64
import android.util.Log
import android.webkit.WebView
import com.telrerio.uploaddownload.download.FileListResponse
import com.facebook.react.bridge.ReactApplicationContext
import com.tencent.mm.opensdk.openapi.SendReqCallback
import expo.modules.imagepicker.ImagePickerAsset
import expo.modules.imagepicker.ImagePickerOptions
import expo.modules.imagepicker.ImagePickerResponse
import expo.modules.imagepicker.MediaType
import expo.modules.kotlin.views.ComposeFunctionHolder
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.Serializable
import java.lang.reflect.InvocationHandler
import java.util.ArrayDeque
import java.util.Arrays
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import javax.inject.Provider
import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface

/**
 * An instance only works for the methods whose casts match its value; calling any other method
 * throws ClassCastException.
 */
class RecyclableHolder: WebMessageListenerBoundaryInterface, xw, q04, iva, mx, lp4, SendReqCallback, t41, wc5, rxa, o41 {
    /**
     * While a holder sits in the pool, this field links to the next pooled holder, or is null at
     * the tail.
     */
    var value: Any? = null
    /**
     * This is fixed at construction, so a holder reused from the pool keeps whatever kind it was
     * first built with.
     */
    val kind: Int

    companion object {
        // Head of the pool of recycled holders, linked through their value field.
        var sPool: RecyclableHolder? = null
        /**
         * Counts pooled holders; recycle stops adding once this reaches 5.
         */
        var sPoolSize = 0
        /**
         * Guards sPool and sPoolSize together, so a pop or push changes both consistently.
         */
        val sPoolLock = Any()

        /**
         * Pops the head under the lock and clears its link so the caller gets an empty value. On
         * an empty pool it builds a new holder with kind 1 outside the lock.
         */
        fun obtain(): RecyclableHolder {
            synchronized(sPoolLock) {
                val holder = sPool
                if (holder != null) {
                    sPool = holder.value as RecyclableHolder?
                    holder.value = null
                    sPoolSize--
                    return holder
                }
            }
            return RecyclableHolder(1)
        }
    }

    /**
     * Kinds 11 and 12 start with an empty deque or concurrent map; every other kind starts with
     * value null.
     */
    constructor(kind: Int) {
        this.kind = kind

        when (kind) {
            11 -> this.value = ArrayDeque<Any>()
            12 -> this.value = ConcurrentHashMap<Any?, Any?>()
        }
    }

    constructor(kind: Int, value: Any?) {
        this.kind = kind
        this.value = value
    }

    /**
     * The packed size from E() stores width bits high and height bits low. Each axis shrinks by
     * the sum of its two insets. For example, 100x50 with left 10, right 10, top 5 and bottom 5
     * gives 80x40. The result is stored with U, then the drawing is offset by (left, top) through
     * the same n call that translate uses.
     */
    fun setBounds(left: Float, top: Float, right: Float, bottom: Float) {
        val b = value as f1d

        val ce = b.u()

        val f4 = Float.fromBits((b.E() shr 32).toInt()) - (right + left)
        val f5 = Float.fromBits((b.E() and 0xffffffffL).toInt()) - (bottom + top)

        // Width in the high 32 bits, height in the low 32 bits.
        val size = (f4.toRawBits().toLong() shl 32) or (f5.toRawBits().toLong() and 0xffffffffL)

        // Written as a negated >= so that a NaN width or height also takes the error path, not
        // just a negative one.
        if (!(Float.fromBits((size shr 32).toInt()) >= 0f) || !(Float.fromBits((size and 0xffffffffL).toInt()) >= 0f)) {
            bk5.a("Width and height must be greater than or equal to zero")
        }

        // Called even after the error report, so the outcome of a negative size depends on whether
        // bk5.a returns.
        b.U(size)

        ce.n(left, top)
    }

    /**
     * The pivot packs x in the high 32 bits and y in the low 32, both as float bits. The order is
     * n(pivot), then b(scale), then n(-pivot). Reversing it would apply the scale around the
     * origin instead of the pivot.
     */
    fun scaleAroundPivot(pivot: Long, scale: Float) {
        val ce = (value as f1d).u()

        ce.n(Float.fromBits(pivot.shr(32).toInt()), Float.fromBits(pivot.toInt()))
        ce.b(scale)
        ce.n(-Float.fromBits(pivot.shr(32).toInt()), -Float.fromBits(pivot.toInt()))
    }

    /**
     * Uses the same pivot conjugation as scaleAroundPivot, with a(dx, dy) as the middle step.
     */
    fun translateAroundPivot(dx: Float, dy: Float, pivot: Long) {
        val ce = (value as f1d).u()

        ce.n(Float.fromBits(pivot.shr(32).toInt()), Float.fromBits(pivot.toInt()))
        ce.a(dx, dy)
        ce.n(-Float.fromBits(pivot.shr(32).toInt()), -Float.fromBits(pivot.toInt()))
    }

    fun translate(dx: Float, dy: Float) {
        (value as f1d).u().n(dx, dy)
    }

    fun flushSurface() {
        (value as tj4).d.S()
    }

    fun onBitmapReady(bitmap: Bitmap?) {

    }

    /**
     * Advertises array-buffer messages, which onPostMessage can receive through its payload
     * branch.
     */
    override fun getSupportedFeatures(): Array<String> {
        return arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")
    }

    override fun onPostMessage(
        view: WebView,
        handler: InvocationHandler,
        uri: Uri,
        isMainFrame: Boolean,
        handler1: InvocationHandler,
    ) {
        // The raw handler is wrapped into a typed boundary interface before its ports and data can
        // be read.
        val wmbi = vu0.a(
            WebMessageBoundaryInterface::class.java,
            handler
        ) as WebMessageBoundaryInterface

        val ports = wmbi.ports
        // Holds one da6 per port at the same index, each wrapping that port's handler.
        val das: Array<da6?> = arrayOfNulls(ports.size)

        ports.indices.forEach { i ->
            val handler2 = ports[i]
            val da = da6()

            da.a = vu0.a(
                WebMessagePortBoundaryInterface::class.java,
                handler2
            ) as WebMessagePortBoundaryInterface?

            das[i] = da
        }

        // When kwc.a.b() is true, the message comes from the typed payload: type 0 is read as a
        // string and type 1 as an array buffer. Any other type yields null, and the message is
        // dropped. Otherwise, the legacy string data is used.
        val webMessage = if (kwc.a.b()) {
            val wmpbi = vu0.a(
                WebMessagePayloadBoundaryInterface::class.java,
                wmbi.messagePayload
            ) as WebMessagePayloadBoundaryInterface

            when (wmpbi.type) {
                0 -> iz9(wmpbi.asString, 1)
                1 -> iz9(wmpbi.asArrayBuffer)
                else -> null
            }
        } else {
            val data = wmbi.data

            iz9(data, 1)
        }

        if (webMessage != null) {
            val iobi: IsomorphicObjectBoundaryInterface = vu0.a(
                JsReplyProxyBoundaryInterface::class.java,
                handler1
            ) as JsReplyProxyBoundaryInterface
            // The peer attached to the reply proxy is fetched, or created through hy0 on first
            // use.
            val orCreatePeer = iobi.getOrCreatePeer(hy0(2, iobi)) as at5

            val holder = value as zl6

            val target = holder.b as d59

            // Only messages whose b is 0 reach the target, together with the sender's origin as a
            // string; any other b throws.
            when (webMessage.b) {
                0 -> target.c(webMessage.a, uri.toString())
                else -> {
                    val type = webMessage.b

                    throw IllegalStateException(
                        "Wrong data accessor type detected. " + type.let {
                            if (it == 0) {
                                "String"
                            } else if (it == 1) {
                                "ArrayBuffer"
                            } else {
                                "Unknown"
                            }
                        } + " expected, but got " + "String"
                    )
                }
            }
        }
    }

    suspend fun processImage(uri: Uri, options: ImagePickerOptions): ImagePickerAsset? {
        val module = value as sd5

        // A quality of exactly 1.0 selects ccf(28); any other value builds ni0 with that quality.
        val compressedImageFile: yb5 = if (options.quality == 1.0) {
            ccf(28)
        } else {
            ni0(module, options.quality)
        }

        val originalImageType = iif.e(getReactContext()!!.contentResolver, uri)

        // Without a resolved type no extension can be chosen, so the image is reported and yields
        // no asset.
        if (originalImageType == null) {
            iz0.k("Required value was null.")

            return null
        }

        val exportImageFile = module.b().b()
        // Checks run in order png, gif, bmp, webp. Anything a8b.p does not match falls back to
        // .jpeg, with a warning logged unless the type matched jpeg.
        val exportImageFileExtension = when {
            a8b.p(originalImageType, "png", true) -> ".png"
            a8b.p(originalImageType, "gif", true) -> ".gif"
            a8b.p(originalImageType, "bmp", true) -> ".bmp"
            a8b.p(originalImageType, "webp", true) -> ".webp"
            else -> ".jpeg".also {
                if (!a8b.p(originalImageType, "jpeg", true)) {
                    Log.w(
                        "ExponentImagePicker",
                        "Image file $originalImageType is of unsupported type. Falling back to JPEG instead."
                    )
                }
            }
        }

        val imageFile = iif.a(exportImageFile, exportImageFileExtension)

        val exportedImage = compressedImageFile.e(uri, imageFile, getReactContext()!!.contentResolver) as xb5

        val base64 = if (options.base64) {
            val baos = exportedImage.a(getReactContext()!!.contentResolver) as ByteArrayOutputStream?

            baos?.let {
                // Flag 2 is Base64.NO_WRAP, so the encoded string has no line breaks. A null
                // stream leaves base64 null.
                Base64.encodeToString(baos.toByteArray(), 2)
            }
        } else {
            null
        }

        val extras = if (options.exif) {
            ki4.f(wb5(getReactContext()!!.contentResolver, exportedImage, 0)) as Bundle?
        } else {
            null
        }

        // The display name and size come from the source URI. When either is missing, the exported
        // file's name or length fills in.
        val imageInfo = this.queryImageInfo(uri)

        return ImagePickerAsset(
            iif.d(uri),
            MediaType.IMAGE,
            Uri.fromFile(imageFile).toString(),
            exportedImage.a,
            exportedImage.b,
            imageInfo?.a ?: imageFile.name,
            imageInfo?.b ?: imageFile.length(),
            originalImageType,
            base64,
            extras
        )
    }

    /**
     * Only the first row is read, and the cursor is closed by use. A missing column gives a null
     * field, an exception while reading gives null, and a null cursor or empty result also gives
     * null.
     */
    fun queryImageInfo(
        uri: Uri,
    ): pa? {
        return getReactContext()!!.contentResolver.query(
            uri,
            listOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE).toTypedArray(),
            null,
            null,
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                runCatching {
                    val nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val sizeColumn = cursor.getColumnIndex(OpenableColumns.SIZE)

                    pa(
                        if (nameColumn == -1) null else cursor.getString(nameColumn),
                        if (sizeColumn == -1) null else cursor.getLong(sizeColumn)
                    )
                }.getOrNull()
            } else {
                null
            }
        }
    }

    suspend fun processAssets(
        list: List<*>,
        options: ImagePickerOptions,
    ): ImagePickerResponse {
        // Assets keep the input order. An image that fails processing contributes null, and a pair
        // with no media type becomes a bare asset carrying only its URI and zero dimensions.
        val assets = list.map {
            val (type, uri) = it as Pair<MediaType?, Uri>

            when (type) {
                MediaType.IMAGE -> processImage(uri, options)

                MediaType.VIDEO -> processVideo(uri)

                null -> ImagePickerAsset(
                    null,
                    null,
                    uri.toString(),
                    0,
                    0,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
                )
            }
        }

        return ImagePickerResponse(false, assets)
    }

    suspend fun processVideo(uri: Uri): ImagePickerAsset {
        // The video is first copied into a new .mp4 export file. Metadata is then read from that
        // copy, while name, size and type come from the original URI.
        val exportVideoFile = iif.a((value as sd5).b().b(), ".mp4")

        ki4.f(vd5(exportVideoFile, uri, getReactContext()!!.contentResolver, 0))

        val videoUri = Uri.fromFile(exportVideoFile)

        try {
            val retriever = MediaMetadataRetriever().apply {
                setDataSource(getReactContext(), videoUri)
            }

            val videoInfo = queryImageInfo(uri)
            val type = iif.e(getReactContext()!!.contentResolver, uri)

            val w = iif.b(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val h = iif.b(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            val r = iif.b(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)

            // Width and height are swapped when the video is rotated by 90 or 270 degrees.
            val (width, height) = if (r % 180 == 0) {
                w to h
            } else {
                h to w
            }

            val duration = iif.b(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION)

            retriever.release()

            return ImagePickerAsset(
                iif.d(uri),
                MediaType.VIDEO,
                videoUri.toString(),
                width,
                height,
                videoInfo?.a,
                videoInfo?.b,
                type,
                null,
                null,
                duration,
                r
            )
        } catch (e: d14) {
            // The d14 is rewrapped so that the new exception carries the export file along with
            // the cause.
            throw d14(
                exportVideoFile,
                e
            )
        }
    }

    /**
     * Callers apply !! to the result, so a null here ends their work with NullPointerException
     * unless iz0.k throws first.
     */
    fun getReactContext(): ReactApplicationContext? {
        val context = (value as sd5).b().b.f()

        if (context != null) {
            return context
        }

        iz0.k("React Application Context is null")

        return null
    }

    /**
     * A nested class is resolved by recursively resolving its declaring class, then looking up its
     * simple name in that class's member scope. Recursion depth therefore equals nesting depth. A
     * top-level class goes through the hb6 lookup instead. Both paths return null when nothing of
     * type ck7 (or gb6) is found.
     */
    fun resolveClass(classId: bm9): ck7? {
        val qualifiedName = classId.c()
        val declaringClass = classId.a.declaringClass
        val outerClassId = if (declaringClass != null) {
            bm9(declaringClass)
        } else {
            null
        }

        if (outerClassId != null) {
            // If the outer class cannot be resolved, or the member found is not a ck7, the whole
            // lookup returns null without trying the qualified-name path.
            val classifier = resolveClass(outerClassId)?.e0()
                ?.e(classId.e(), ew7.FROM_JAVA_LOADER)
            if (classifier is ck7) {
                return classifier
            }
        } else if (qualifiedName != null) {
            val gb = jt1.N(kt1.k((value as hb6).c(qualifiedName.b()))) as gb6?

            if (gb != null) {
                return gb.k.d.v(classId.e(), classId)
            }
        }

        return null
    }

    fun registerFunction(property: l06): Any {
        val target = value as q3a
        val name = property.name

        // The cache in qs.a is keyed by the type paired with false. On a miss a fresh ns is built
        // here and not stored back, so later calls build it again.
        var functionConverter = qs.a[Pair(wm9.a.b(ComposeFunctionHolder::class.java), false)] as ns?

        if (functionConverter == null) {
            // When building the descriptor through s5c throws, the c9f path supplies an equivalent
            // type instead.
            val type = runCatching {
                s5c(
                    e9f.b(za8.b(ComposeFunctionHolder::class.java, false, Arrays.asList(za8.a(ay1::class.java, false, null)))),
                    ey3.A
                )
            }.getOrNull() ?: c9f.c(wm9.f(ComposeFunctionHolder::class.java, p7c.e(wm9.e(ay1::class.java))))

            functionConverter = ns(null, type)
        }

        var stringConverter = qs.a[Pair(wm9.a.b(String::class.java), false)] as ns?

        if (stringConverter == null) {
            val type = runCatching {
                s5c(e9f.b(za8.i), ey3.B)
            }.getOrNull() ?: c9f.c(wm9.e(String::class.java))

            stringConverter = ns(null, type)
        }

        // Registers the property name with the function-holder converter first and the string
        // converter second.
        target.D0(name, arrayOf(functionConverter, stringConverter))

        return c40(property.name, 0)
    }

    /**
     * The buffer always receives encoder.q.a(). Only a buffer whose f flag is still unset is
     * marked h, has c called, and is handed to med.b with this holder as callback and the
     * encoder's h. A buffer already flagged is only reported.
     */
    override fun a(buffer: Any?) {
        val ml = buffer as ml3

        val encoder = this.value as tl3

        ml.b(encoder.q.a())

        if (!ml.f.get()) {
            ml.h = true
            ml.c()

            med.b(med.f(ml.d), vo(this), encoder.h)
        } else {
            sdb.g("The buffer is submitted or canceled.")
        }
    }

    override fun b(index: Int) {

    }

    /**
     * Shares its latch with h: whichever of c or h runs first stores its value and releases the
     * latch. A later call finds the count at zero and reports that a result already exists.
     */
    override fun c(e: Exception) {
        val result = value as rqa

        val error = ExecutionException(e)
        val latch = result.a

        if (latch.count != 0L) {
            result.c = error
            latch.countDown()
        } else {
            dm7.g("Result has already been set!")
        }
    }

    /**
     * Builds a MediaStore delete-confirmation request for request.a and wraps its IntentSender in
     * the androidx intent-sender request action. If the context or content resolver is missing, it
     * calls sdb.l() and returns null.
     */
    override fun d(context: ru, input: Serializable): Intent? {
        val request = input as zv2

        val reactContext = (value as ak7).b().b.f()

        if (reactContext != null) {
            val contentResolver = reactContext.contentResolver

            if (contentResolver != null) {
                val deleteRequest = MediaStore.createDeleteRequest(contentResolver, request.a)

                val no = no5(deleteRequest.intentSender, null, 0, 0)

                return Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra(
                    "androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST",
                    no
                )
            }
        }

        sdb.l()

        return null
    }

    override fun e(serializable: Serializable, resultCode: Int, intent: Intent?): Any? {
        serializable as zv2

        // -1 is Activity.RESULT_OK, so true means the user confirmed.
        return resultCode == -1
    }

    override fun g(state: Int) {

    }

    /**
     * Stores the bitmap under the same first-wins latch rule as c.
     */
    override fun h(bitmap: Bitmap) {
        val result = value as rqa

        val latch = result.a

        if (latch.count != 0L) {
            result.b = bitmap
            latch.countDown()
        } else {
            dm7.g("Result has already been set!")
        }
    }

    override fun i(x: Float, y: Float): Float {
        return 0f
    }

    override fun j(input: Float): Float {
        return (value as xr8).j(input)
    }

    override fun k(e: Throwable) {
        val encoder = this.value as tl3

        // Reports error code 0 to the encoder with the cause attached.
        encoder.b(0, "Unable to acquire InputBuffer.", e)
    }

    override fun l(index: Int, fraction: Float) {

    }

    /**
     * Kind 8 builds a yg2 from the x62's context. Every other kind treats value as a Context
     * provider and returns its package name, reporting a null name through gj9.r.
     */
    override fun get(): Any? {
        when (kind) {
            8 -> {
                val source = this.value as x62

                return yg2(source.b as Context, e6a(4), t9a(3), 10)
            }

            else -> {
                val packageName = (this.value as Provider<Context>).get().packageName

                if (packageName == null) {
                    gj9.r("Cannot return null from a non-@Nullable @Provides method")
                }

                return packageName
            }
        }
    }

    override fun onSendFinish(success: Boolean) {
        (value as xw8).a(success)
    }

    override fun onResponse(call: h41?, response: pu9?) {
        (value as kla).k(response)
    }

    override fun onFailure(call: h41?, e: IOException?) {
        (value as kla).l(e)
    }

    /**
     * Each Parcel is rewound to position 0 before reading, since createFromParcel reads from the
     * current position, and is recycled right after. Callers must not touch the parcels
     * afterwards. Any value that is neither a list nor a Parcel, null included, sends null.
     */
    fun sendResult(children: Any?) {
        val result = this.value as MediaBrowserService.Result<Any?>

        if (children is List<*>) {
            result.sendResult(
                children
                    .map {
                        it as Parcel
                        it.setDataPosition(0)

                        val mediaItem = MediaBrowser.MediaItem.CREATOR.createFromParcel(it)

                        it.recycle()

                        mediaItem
                    }
            )
        } else if (children is Parcel) {
            children.setDataPosition(0)

            result.sendResult(MediaBrowser.MediaItem.CREATOR.createFromParcel(children))

            children.recycle()
        } else {
            result.sendResult(null)
        }
    }

    /**
     * Once 5 holders are pooled, the call does nothing and the holder is left for garbage
     * collection. Otherwise value is overwritten with the old head, dropping the previous
     * collaborator, and this holder becomes the new head.
     */
    fun recycle() {
        synchronized(sPoolLock) {
            if (sPoolSize < 5) {
                sPoolSize++

                value = null
                val head = sPool

                if (head != null) {
                    value = head
                }

                sPool = this
            }
        }
    }

    override fun toString(): String {
        when (kind) {
            24 -> {
                val b = this.value as gb6

                // Lists the gb6 followed by the keys of the map f1f.a reads from it.
                return "$b: ${(f1f.a(b.j, gb6.n[0]) as Map<*, *>).keys}"
            }

            28 -> {
                return "ProviderMetadata{ componentName=" + (this.value as ComponentName).flattenToShortString() + " }"
            }

            else -> {
                return super.toString()
            }
        }
    }

    override fun q(completer: s41): Any {
        val mp4 = this.value as mp4

        // A second completer fails the ole.f check, since b is already set.
        ole.f("The result can only set once!", mp4.b == null)

        mp4.b = completer

        return "FutureChain[$mp4]"
    }

    /**
     * For example, {"code":200,"data":{"results":[],"has_more":false}} is decoded from data.
     * {"code":404,"message":"x"} throws t63 with "API error: 404 - x". A body that is already an
     * object with results and has_more is decoded directly. Text that fails to parse becomes
     * IOException.
     */
    fun parseFileList(responseBody: String): FileListResponse? {
        var element: dv5? = try {
            bs7.c(responseBody)
        } catch (e: Exception) {
            throw IOException("Invalid file list response", e)
        }

        if (element !is hv5) {
            vuc.d("Invalid file list response: expected a JSON object")

            return null
        }

        val fields = element.d().a

        // A code that is not an iv5, or whose c() throws, counts as absent.
        val apiError = runCatching {
            val code = fields.get("code") as dv5?

            (if (code is iv5) code else null)?.c()
        }.getOrNull() as Int?

        // Responses without a code are treated as the file list itself.
        if (apiError != null) {
            val errorMessage = runCatching {
                val message = fields.get("message") as dv5?

                (if (message is iv5) message else null)?.e()
            }.getOrNull() as String?

            if (apiError != 200) {
                throw t63(apiError, null, "API error: $apiError - ${errorMessage ?: ""}", 2)
            }

            // On code 200, the data field replaces the element. A missing field or a gv5 value
            // both end with null.
            element = fields.get("data") as dv5?

            if (element == null) {
                vuc.d("Invalid file list response: missing data")

                return null
            }

            if (element is gv5) {
                element = null
            }

            if (element == null) {
                vuc.d("Invalid file list response: missing data")

                return null
            }
        }

        // Both keys must be present before d60 decodes. Decoding errors surface as IOException,
        // like parse errors.
        if (element is hv5
            && element.d().a.containsKey("results")
            && element.d().a.containsKey("has_more")
        ) {
            try {
                return (value as d60).a(element) as FileListResponse
            } catch (e: Exception) {
                throw IOException("Invalid file list response", e)
            }
        }

        vuc.d("Invalid file list response: missing results or has_more")

        return null
    }
}
