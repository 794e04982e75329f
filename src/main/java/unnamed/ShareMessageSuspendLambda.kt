/*
 * Builds WeChat share requests for webpages, mini programs, music videos and videos, and runs
 * camera, media library and asset-creation steps for other modules. Each share function follows
 * the same path: it checks that the API is set, fills an SDK media object, wraps it in a
 * WXMediaMessage, loads a thumbnail on the IO dispatcher, compresses and recycles it, picks a
 * scene and hands the request to WechatSendRequester. The camera launcher resolves the intent,
 * suspends until permissions are answered, creates a cache file and deletes it if anything later
 * fails. The media library functions build MediaStore queries and check that a set of files shares
 * one parent directory before doing IO work.
 */
package unnamed

import android.media.MediaMetadataRetriever
import android.os.Build
import android.net.Uri
import android.graphics.Bitmap
import android.content.Intent
import com.facebook.react.bridge.ReactApplicationContext
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXMusicVideoObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import expo.modules.imagepicker.ImagePickerOptions
import expo.modules.kotlin.exception.CodedException
import expo.modules.medialibrary.next.objects.album.Album
import expo.modules.wechat.ShareMiniProgramOptions
import expo.modules.wechat.ShareMusicOptions
import expo.modules.wechat.ShareVideoOptions
import expo.modules.wechat.ShareWebpageOptions
import java.io.File
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException

/**
 * Maps the scene option to a WeChat scene constant, so "favorite" gives WXSceneFavorite, while any
 * unmatched string, such as "group" or an empty one, falls back to WXSceneSession.
 */
private fun sceneValue(scene: String): Int {
    return when (scene) {
        "timeline" -> SendMessageToWX.Req.WXSceneTimeline
        "status" -> 4
        "contact" -> SendMessageToWX.Req.WXSceneSpecifiedSession
        "favorite" -> SendMessageToWX.Req.WXSceneFavorite
        else -> SendMessageToWX.Req.WXSceneSession
    }
}

/**
 * Used only by webpage shares, it matches sceneValue case for case, so a change to one mapping has
 * to be made in both.
 */
private fun sceneValueWebpage(scene: String): Int {
    return when (scene) {
        "timeline" -> SendMessageToWX.Req.WXSceneTimeline
        "status" -> 4
        "contact" -> SendMessageToWX.Req.WXSceneSpecifiedSession
        "favorite" -> SendMessageToWX.Req.WXSceneFavorite
        else -> SendMessageToWX.Req.WXSceneSession
    }
}

/**
 * Only "test" and "preview" map to SDK constants; any other value, such as "release", yields 0.
 */
private fun miniProgramType(type: String): Int {
    return when (type) {
        "test" -> WXMiniProgramObject.MINIPROGRAM_TYPE_TEST
        "preview" -> WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW
        else -> 0
    }
}

public suspend fun WechatShareContext.shareWebpage(options: ShareWebpageOptions): Any? {
    val currentApi: IWXAPI? = this.api
    // Fails before any object is built or thumbnail loaded, so a missing API costs no IO work.
    if (currentApi == null) {
        throw NotInitializedException
    }
    val url: String = options.url
    // An empty URL is rejected with the code ERR_INVALID_URL before the SDK objects are created.
    if (url.length <= 0) {
        throw CodedException("ERR_INVALID_URL", "Webpage URL is empty", null)
    }

    val webpageObject: WXWebpageObject = WXWebpageObject()
    webpageObject.webpageUrl = options.url
    webpageObject.extInfo = options.extraInfo
    webpageObject.canvasPageXml = options.canvasPageXml

    val mediaMessage: WXMediaMessage = WXMediaMessage()
    mediaMessage.mediaObject = webpageObject
    mediaMessage.title = options.title
    mediaMessage.description = options.description

    val sourceRef: String? = options.thumbBase64OrImageUri
    // The source string, which may be null, goes to ThumbnailLoader on Dispatchers.IO; a null
    // result leaves thumbData unset and the message is sent without a thumbnail.
    var bitmap: Bitmap? = withContext(Dispatchers.IO, ThumbnailLoader(1, sourceRef, null))
    if (bitmap != null) {
        // Compression must come before recycle, since recycle frees the pixel memory and the
        // bitmap cannot be read afterwards.
        val compressed = BitmapThumbnailEncoder.compress(64, bitmap)
        mediaMessage.thumbData = compressed
        bitmap.recycle()
    }

    val sendMessageToWX = SendMessageToWX.Req()
    sendMessageToWX.transaction = "webpage"
    sendMessageToWX.message = mediaMessage
    sendMessageToWX.scene = sceneValueWebpage(options.scene)

    // Whatever WechatSendRequester.send returns is passed back to the caller unchanged.
    return WechatSendRequester.send(this.api!!, sendMessageToWX)
}

public suspend fun WechatShareContext.shareMiniProgram(options: ShareMiniProgramOptions): Any? {
    val currentApi: IWXAPI? = this.api
    if (currentApi == null) {
        throw NotInitializedException
    }

    val miniProgramObject: WXMiniProgramObject = WXMiniProgramObject()
    miniProgramObject.webpageUrl = options.webpageUrl
    miniProgramObject.userName = options.id
    miniProgramObject.path = options.path
    miniProgramObject.miniprogramType = miniProgramType(options.type)
    val withShareTicket: Boolean? = options.withShareTicket
    // A null option counts as false, as do the updatable and secret flags below.
    miniProgramObject.withShareTicket = withShareTicket == true

    val disableForward: Boolean? = options.disableForward
    // The SDK field is written only when the option is given, with true as 1 and false as 0;
    // otherwise the object keeps its own default.
    if (disableForward != null) {
        miniProgramObject.disableforward = if (disableForward) 1 else 0
    }

    val isUpdatableMessage: Boolean? = options.isUpdatableMessage
    miniProgramObject.isUpdatableMessage = isUpdatableMessage == true

    val isSecretMessage: Boolean? = options.isSecretMessage
    miniProgramObject.isSecretMessage = isSecretMessage == true

    val mediaMessage: WXMediaMessage = WXMediaMessage()
    mediaMessage.mediaObject = miniProgramObject
    mediaMessage.title = options.title
    mediaMessage.description = options.description

    val sourceRef: String? = options.thumbBase64OrImageUri
    var bitmap: Bitmap? = withContext(Dispatchers.IO, ThumbnailLoader(1, sourceRef, null))
    if (bitmap != null) {
        val compressed = BitmapThumbnailEncoder.compress(64, bitmap)
        mediaMessage.thumbData = compressed
        bitmap.recycle()
    }

    val sendMessageToWX = SendMessageToWX.Req()
    sendMessageToWX.transaction = "webpage"
    sendMessageToWX.message = mediaMessage
    sendMessageToWX.scene = sceneValue(options.scene)

    return WechatSendRequester.send(this.api!!, sendMessageToWX)
}

public suspend fun WechatShareContext.shareMusic(options: ShareMusicOptions): Any? {
    val currentApi: IWXAPI? = this.api
    if (currentApi == null) {
        throw NotInitializedException
    }

    val musicObject: WXMusicVideoObject = WXMusicVideoObject()
    musicObject.musicUrl = options.musicWebpageUrl
    musicObject.musicDataUrl = options.musicFileUri
    musicObject.songLyric = options.songLyric
    musicObject.hdAlbumThumbFilePath = options.hdAlbumThumbFilePath
    musicObject.hdAlbumThumbFileHash = options.hdAlbumThumbFileHash
    musicObject.singerName = options.singerName
    musicObject.albumName = options.albumName
    musicObject.musicGenre = options.musicGenre

    val issueDate: Number? = options.issueDate
    // Only a present value is converted, and toLong truncates, so 12.9 becomes 12.
    if (issueDate != null) {
        musicObject.issueDate = issueDate.toLong()
    }
    musicObject.identification = options.identification

    val mediaMessage: WXMediaMessage = WXMediaMessage()
    mediaMessage.mediaObject = musicObject
    mediaMessage.title = options.title
    mediaMessage.description = options.description
    // Of the four share functions, only music shares set messageExt.
    mediaMessage.messageExt = options.extraMessage

    val sourceRef: String? = options.thumbBase64OrImageUri
    var bitmap: Bitmap? = withContext(Dispatchers.IO, ThumbnailLoader(1, sourceRef, null))
    if (bitmap != null) {
        val compressed = BitmapThumbnailEncoder.compress(64, bitmap)
        mediaMessage.thumbData = compressed
        bitmap.recycle()
    }

    val sendMessageToWX = SendMessageToWX.Req()
    sendMessageToWX.transaction = "musicVideo"
    sendMessageToWX.message = mediaMessage
    sendMessageToWX.scene = sceneValue(options.scene)

    return WechatSendRequester.send(this.api!!, sendMessageToWX)
}

public suspend fun WechatShareContext.shareVideo(options: ShareVideoOptions): Any? {
    val currentApi: IWXAPI? = this.api
    if (currentApi == null) {
        throw NotInitializedException
    }

    val videoObject: WXVideoObject = WXVideoObject()
    videoObject.videoUrl = options.videoUri
    videoObject.videoLowBandUrl = options.lowQualityVideoUri

    val mediaMessage: WXMediaMessage = WXMediaMessage()
    mediaMessage.mediaObject = videoObject
    mediaMessage.title = options.title
    mediaMessage.description = options.description

    val sourceRef: String? = options.thumbBase64OrImageUri
    var bitmap: Bitmap? = withContext(Dispatchers.IO, ThumbnailLoader(1, sourceRef, null))
    if (bitmap != null) {
        val compressed = BitmapThumbnailEncoder.compress(64, bitmap)
        mediaMessage.thumbData = compressed
        bitmap.recycle()
    } else {
        val videoUri: String = options.videoUri
        if (videoUri.startsWith("file://")) {
            // Without a thumbnail, use the first frame of a local video instead.
            val filePath: String = videoUri.substring(7)
            val retriever: MediaMetadataRetriever = MediaMetadataRetriever()
            var frame: Bitmap? = null
            // Ordinary exceptions from opening or decoding the file just mean no thumbnail.
            try {
                retriever.setDataSource(filePath)
                frame = retriever.getFrameAtTime(0L)
            } catch (e: Exception) {
                frame = null
            } catch (t: Throwable) {
                try {
                    retriever.release()
                } catch (e2: Exception) {
                }
                throw t
            }
            // Reached after success or a caught exception; a failing release is ignored so that it
            // cannot abort the share.
            try {
                retriever.release()
            } catch (e: Exception) {
            }
            // With no frame, the video is sent without thumbData.
            if (frame != null) {
                val compressedFrame: ByteArray = BitmapThumbnailEncoder.compress(64, frame)
                mediaMessage.thumbData = compressedFrame
                frame.recycle()
            }
        }
    }

    val sendMessageToWX = SendMessageToWX.Req()
    sendMessageToWX.transaction = "video"
    sendMessageToWX.message = mediaMessage
    sendMessageToWX.scene = sceneValue(options.scene)

    return WechatSendRequester.send(this.api!!, sendMessageToWX)
}

public suspend fun ImagePickerModuleContext.launchCamera(options: ImagePickerOptions): Any? {
    val intent = Intent(options.nativeMediaTypes.toCameraIntentAction())
    val application = this.appContext().currentActivity()
    val packageManager = application.application.packageManager
    // When no installed activity handles the camera action, the call fails before any permission
    // prompt or file is created.
    if (intent.resolveActivity(packageManager) == null) {
        val exceptionMessage = "Failed to resolve activity to handle the intent of type '${intent.type}'"
        throw PermissionException(exceptionMessage, null)
    }

    // Waits for the permission request to complete.
    suspendCancellableCoroutine<Unit> { continuation ->
        val permissionsRequester = this.appContext().permissions()
        // Resuming with an exception makes the suspended call throw, so the launch stops here.
        if (permissionsRequester == null) {
            continuation.resumeWithException(NativeModuleException(PermissionsRequester::class))
        } else {
            // Below API 29 storage write permission is also requested; listOfNotNull drops the
            // null, so on API 33 only CAMERA is asked for.
            val needsExternalStorage = if (Build.VERSION.SDK_INT < 29) "android.permission.WRITE_EXTERNAL_STORAGE" else null
            val permissions = listOfNotNull(needsExternalStorage, "android.permission.CAMERA").toTypedArray()
            // The listener receives the continuation, so this coroutine resumes only when that
            // listener resumes it.
            permissionsRequester.askForPermissions(CameraPermissionListener(continuation), *permissions)
        }
    }
    // The output file is created in the cache directory, with an extension chosen from the
    // requested media types, before the camera starts.
    val file = FileUriHelper.create(this.appContext().cacheDirectory(), options.nativeMediaTypes.toFileExtension())

    try {
        val reactContext: ReactApplicationContext? = this.appContext().reactContextHolder.get()
        if (reactContext == null) {
            throw IllegalArgumentException("React Application Context is null")
        } else {
            // If FileUriHelper.toUri throws, a plain file Uri for the same file is used instead.
            val uri = try {
                FileUriHelper.toUri(file, reactContext)
            } catch (e: Exception) {
                Uri.fromFile(file)
            }

            val contract = CameraContractFactory(
                this,
                options.toCameraContractOptions(uri.toString()),
                null,
                3
            )
            val result: Any? = ImagePickerModuleContext.launch(this, contract, options)

            // The cache file holds the captured media that the result points to, so it stays; only
            // a failure removes it.
            return result
        }
    } catch (t: Throwable) {
        // Any failure after the file exists, including a null React context or cancellation,
        // deletes the file and then rethrows the original throwable.
        file.delete()
        throw t
    }
}

public suspend fun MediaLibraryModuleContext.loadAlbumFiles(ids: Array<String>, bucketId: String) {
    // Enabling and the permission request both happen before the query is built and run.
    this.setEnabled(true)
    this.requestPermissions(ids, false)
    val applicationContext: ReactApplicationContext = this.context()

    // One placeholder is added per id, so ids ["5", "9"] give "bucket_id=? AND _id IN (?,? )".
    val selection = "bucket_id=? AND _id IN (${ids.joinToString(",") { "?" }} )"

    // The bucket id comes first to match the first placeholder, followed by the ids in their given
    // order.
    val selectionArgs = arrayOf(bucketId, *ids)
    withContext(Dispatchers.IO, MediaQueryLoader(applicationContext, selection, selectionArgs, null, 1))
}

public suspend fun MediaLibraryModuleContext.deleteFilesInDirectory(directory: String) {
    // Below API 30 the function returns without querying anything.
    if (Build.VERSION.SDK_INT < 30) {
        return
    }

    val mediaStoreQuery = MediaStoreQuery
    val pathsList = mediaStoreQuery.query(this.context(), directory)
    // Empty path strings are dropped before the files are resolved.
    val filtered = pathsList.filter { str: String ->
        str.length > 0
    }
    val pathsArray = filtered.toTypedArray()

    if (pathsArray.isEmpty()) {
        return
    }

    val resolved = MediaFileLoader.load(this.context(), null, *pathsArray)

    // Files are grouped by parent directory, and a null parent forms its own group.
    val grouped = mutableMapOf<File?, ArrayList<MediaFile>>()
    for (element in resolved) {
        val key = element.parentFile
        var list = grouped[key]
        if (list == null) {
            list = arrayListOf<MediaFile>()
            grouped.put(key, list)
        }
        list.add(element)
    }

    // Exactly one group is required, so files in /a and /b give two groups and throw; an empty
    // resolved list gives zero groups and also throws, which guarantees that resolved[0] below
    // exists.
    if (grouped.size != 1) {
        throw NativeModuleException(10)
    }

    val first = resolved[0]
    val directoryFile = first.parentFile
    // The single group's key can still be null, which is reported separately.
    if (directoryFile == null) {
        throw NullFileException(4)
    }

    // A writable directory ends the function without requesting permissions or starting the IO
    // task.
    if (directoryFile.canWrite()) {
        return
    }

    // The ids of every resolved file are passed to requestPermissions.
    val writePaths = resolved.map { it.id }
    val writePathsArray = writePaths.toTypedArray()

    this.requestPermissions(writePathsArray, false)

    val context = this.context()
    val directoryName = directoryFile.name
    // The resolved files and the directory's name are handed to CoroutineTasks on Dispatchers.IO.
    withContext(Dispatchers.IO, CoroutineTasks(resolved, directoryName, context, null, 12))
}

public suspend fun MediaStoreModule.shareToAlbum(uri: Uri, album: Album?): Any? {
    val assetCreator = this.assetCreator()
    // A null album gives a null album id, which is passed to createAsset unchanged.
    val albumId = album?.K()
    return assetCreator.createAsset(uri, albumId)
}
