package com.telrerio.uploaddownload

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.telrerio.uploaddownload.download.CreateDownloadParams
import com.telrerio.uploaddownload.download.DownloadApiConfig
import com.telrerio.uploaddownload.download.DownloadOptions
import com.telrerio.uploaddownload.download.DownloadTask
import com.telrerio.uploaddownload.download.FileDownloadTask
import com.telrerio.uploaddownload.download.GetDownloadUrlApiConfig
import com.telrerio.uploaddownload.download.ListFilesApiConfig
import com.telrerio.uploaddownload.download.NotificationConfig
import com.telrerio.uploaddownload.upload.CreateUploadBatchParams
import com.telrerio.uploaddownload.upload.UploadApiConfig
import com.telrerio.uploaddownload.upload.UploadBatchTask
import com.telrerio.uploaddownload.upload.UploadCreateFileApiConfig
import com.telrerio.uploaddownload.upload.UploadFileInput
import com.telrerio.uploaddownload.upload.UploadFileTask
import com.telrerio.uploaddownload.upload.UploadNotificationOptions
import com.telrerio.uploaddownload.upload.UploadOptions
import expo.modules.kotlin.modules.Module

class CTUploadDownloadModule : Module() {

    // ==================== 日志辅助 ====================

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Logging is on by default, at INFO and above.
     */
    private var loggingEnabled = true
    private var minLogLevel = CTLogLevel.INFO

    /**
     * 发送日志事件
     */
    private fun log(
        level: CTLogLevel,
        action: String,
        message: String,
        data: Map<String, Any?> = emptyMap()
    ) {
        if (!loggingEnabled) return
        // An entry passes only if its priority is no greater than minLogLevel's, so the order of
        // CTLogLevel priority values decides which levels get through.
        if (level.priority > minLogLevel.priority) return

        val logEntry = mapOf(
            "timestamp" to System.currentTimeMillis().toDouble(),
            "level" to level.name.lowercase(),
            "action" to action,
            "message" to message,
            "data" to data
        )

        // Events reach JS on the main looper: a call already on it sends at once, any other thread
        // posts. The entry is built first, so its timestamp is the time of the call, not of
        // delivery.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendEvent("ct-upload-download.log", logEntry)
        } else {
            mainHandler.post { sendEvent("ct-upload-download.log", logEntry) }
        }
    }

    // ==================== 数据转换 ====================

    private fun parseCreateParams(params: Map<String, Any?>): CreateDownloadParams {
        // Unlike the upload parser, these hard casts throw a cast or null error, not
        // IllegalArgumentException, when a required map or url is missing or has the wrong type.
        @Suppress("UNCHECKED_CAST")
        val apiConfig = params["apiConfig"] as Map<String, Any?>
        @Suppress("UNCHECKED_CAST")
        val options = params["options"] as Map<String, Any?>

        @Suppress("UNCHECKED_CAST")
        val listFilesApiMap = apiConfig["listFilesApi"] as Map<String, Any?>
        @Suppress("UNCHECKED_CAST")
        val getDownloadUrlApiMap = apiConfig["getDownloadUrlApi"] as Map<String, Any?>

        val listFilesApi = ListFilesApiConfig(
            method = listFilesApiMap["method"] as? String ?: "POST",
            url = listFilesApiMap["url"] as String,
            headers = @Suppress("UNCHECKED_CAST") (listFilesApiMap["headers"] as? Map<String, Any?>),
            body = @Suppress("UNCHECKED_CAST") (listFilesApiMap["body"] as? Map<String, Any?>),
            limit = (listFilesApiMap["limit"] as? Number)?.toInt() ?: 500
        )

        val getDownloadUrlApi = GetDownloadUrlApiConfig(
            method = getDownloadUrlApiMap["method"] as? String ?: "POST",
            url = getDownloadUrlApiMap["url"] as String,
            headers = @Suppress("UNCHECKED_CAST") (getDownloadUrlApiMap["headers"] as? Map<String, Any?>),
            body = @Suppress("UNCHECKED_CAST") (getDownloadUrlApiMap["body"] as? Map<String, Any?>)
        )

        val notificationMap = options["notification"] as? Map<String, Any?>
        val notification = notificationMap?.let {
            NotificationConfig(
                title = it["title"] as? String,
                content = it["content"] as? String
            )
        }

        return CreateDownloadParams(
            folderId = params["folderId"] as String,
            folderName = (params["taskName"] ?: params["folderName"]) as String,
            apiConfig = DownloadApiConfig(
                listFilesApi = listFilesApi,
                getDownloadUrlApi = getDownloadUrlApi,
                commonHeaders = @Suppress("UNCHECKED_CAST") (apiConfig["commonHeaders"] as? Map<String, Any?>)
            ),
            options = DownloadOptions(
                concurrency = (options["concurrency"] as? Number)?.toInt() ?: 3,
                maxRetries = (options["maxRetries"] as? Number)?.toInt() ?: 3,
                retryDelayMs = (options["retryDelayMs"] as? Number)?.toLong() ?: 1000L,
                wifiOnly = options["wifiOnly"] as? Boolean ?: false,
                downloadBasePath = (options["downloadBasePath"] as? String)?.takeIf { it.isNotBlank() } ?: "ctfile",
                notification = notification,
                downloadEngine = (options["downloadEngine"] as? String) ?: "okhttp"
            )
        )
    }

    private fun parseUploadBatchParams(params: Map<String, Any?>): CreateUploadBatchParams {
        // Upload parsing uses safe casts and throws IllegalArgumentException naming the missing
        // field.
        val folderId = params["folderId"] as? String ?: throw IllegalArgumentException("folderId is required")
        val taskName = params["taskName"] as? String

        @Suppress("UNCHECKED_CAST")
        val filesRaw = params["files"] as? List<Any?>
        // Items without a string uri, a string fileName or a numeric fileSize are dropped without
        // error. For example, three items where one lacks fileSize give two files. The empty check
        // below runs after this filtering.
        val files = filesRaw?.mapNotNull { item ->
            val map = item as? Map<String, Any?> ?: return@mapNotNull null
            val uri = map["uri"] as? String ?: return@mapNotNull null
            val fileName = map["fileName"] as? String ?: return@mapNotNull null
            val fileSize = map["fileSize"] as? Number ?: return@mapNotNull null
            // Falls back from filePath to remotePath to fileName. Since fileName is required
            // above, filePath is never null here.
            val filePath = map["filePath"] as? String ?: map["remotePath"] as? String ?: map["fileName"] as? String
            val mimeType = map["mimeType"] as? String
            UploadFileInput(
                uri = uri,
                fileName = fileName,
                fileSize = fileSize.toLong(),
                filePath = filePath,
                mimeType = mimeType
            )
        } ?: emptyList()
        if (files.isEmpty()) throw IllegalArgumentException("files cannot be empty")

        @Suppress("UNCHECKED_CAST")
        val apiConfigMap = params["apiConfig"] as? Map<String, Any?> ?: throw IllegalArgumentException("apiConfig is required")
        @Suppress("UNCHECKED_CAST")
        val createFileApiMap = apiConfigMap["createFileApi"] as? Map<String, Any?> ?: throw IllegalArgumentException("createFileApi is required")

        val apiConfig = UploadApiConfig(
            createFileApi = UploadCreateFileApiConfig(
                method = createFileApiMap["method"] as? String ?: "POST",
                url = createFileApiMap["url"] as? String ?: throw IllegalArgumentException("createFileApi.url is required"),
                headers = createFileApiMap["headers"] as? Map<String, Any?>,
                body = createFileApiMap["body"] as? Map<String, Any?>
            ),
            commonHeaders = apiConfigMap["commonHeaders"] as? Map<String, Any?>,
            carrier = (apiConfigMap["carrier"] as? Number)?.toInt()
        )

        @Suppress("UNCHECKED_CAST")
        val optionsMap = params["options"] as? Map<String, Any?>
        val notificationMap = optionsMap?.get("notification") as? Map<String, Any?>
        // Each text accepts either the template key or the plain key, and the template key wins.
        // With no notification map, the default UploadNotificationOptions is used.
        val notification = if (notificationMap != null) {
            UploadNotificationOptions(
                titleTemplate = notificationMap["titleTemplate"] as? String ?: notificationMap["title"] as? String,
                contentTemplate = notificationMap["contentTemplate"] as? String ?: notificationMap["content"] as? String,
                channelId = notificationMap["channelId"] as? String,
                channelName = notificationMap["channelName"] as? String
            )
        } else {
            UploadNotificationOptions()
        }

        val options = UploadOptions(
            concurrency = (optionsMap?.get("concurrency") as? Number)?.toInt() ?: 3,
            maxRetries = (optionsMap?.get("maxRetries") as? Number)?.toInt() ?: 3,
            retryDelayMs = (optionsMap?.get("retryDelayMs") as? Number)?.toLong() ?: 1000L,
            copyContentUriToCacheThresholdBytes = (optionsMap?.get("copyContentUriToCacheThresholdBytes") as? Number)?.toLong() ?: 50 * 1024 * 1024L,
            notification = notification
        )

        return CreateUploadBatchParams(folderId = folderId, taskName = taskName, apiConfig = apiConfig, files = files, options = options)
    }

    /**
     * The copy is shallow, so nested Bundle values stay as Bundles.
     */
    private fun Bundle.toMap(): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        keySet().forEach { key ->
            map[key] = get(key)
        }
        return map
    }

    // ==================== 统一响应 Map 转换 ====================

    private fun DownloadTask.toNewMap(): Map<String, Any?> {
        // Keys match UploadBatchTask.toNewMap, so JS sees one task shape for both directions:
        // folderName is sent as taskName and downloadedBytes as transferredBytes.
        return mapOf(
            "taskId" to taskId,
            "folderId" to folderId,
            "taskName" to folderName,
            "status" to status,
            "totalFiles" to totalFiles,
            "completedFiles" to completedFiles,
            "failedFiles" to failedFiles,
            "transferredBytes" to downloadedBytes,
            "totalBytes" to totalBytes,
            "progress" to progress,
            "speedBytesPerSec" to speedBytesPerSec,
            "createdAt" to createdAt,
            "updatedAt" to updatedAt,
            "error" to error?.let { mapOf("code" to it.code, "message" to it.message) },
            "downloadPath" to downloadPath
        )
    }

    private fun FileDownloadTask.toNewMap(): Map<String, Any?> {
        return mapOf(
            "fileTaskId" to fileTaskId,
            "taskId" to taskId,
            "fileId" to fileId,
            "fileName" to fileName,
            "filePath" to filePath,
            "localPath" to localPath,
            "fileSize" to fileSize,
            "status" to status,
            "transferredBytes" to downloadedBytes,
            "progress" to progress,
            "retryCount" to retryCount,
            "error" to error?.let { mapOf("code" to it.code, "message" to it.message) }
        )
    }

    private fun UploadBatchTask.toNewMap(): Map<String, Any?> {
        // Progress is a 0..1 ratio, for example 25 of 100 bytes gives 0.25. With totalBytes 0 it
        // is 0.0 instead of NaN.
        val progress = if (totalBytes > 0) uploadedBytes.toDouble() / totalBytes.toDouble() else 0.0
        // batchId is sent as taskId, and error is always null in batch maps.
        return mapOf(
            "taskId" to batchId,
            "folderId" to folderId,
            "taskName" to taskName,
            "status" to status,
            "totalFiles" to totalFiles,
            "completedFiles" to completedFiles,
            "failedFiles" to failedFiles,
            "transferredBytes" to uploadedBytes,
            "totalBytes" to totalBytes,
            "progress" to progress,
            "speedBytesPerSec" to speedBytesPerSec,
            "createdAt" to createdAt,
            "updatedAt" to updatedAt,
            "error" to null
        )
    }

    private fun UploadFileTask.toNewMap(): Map<String, Any?> {
        // Progress uses the same ratio with the same guard against a zero fileSize.
        val progress = if (fileSize > 0) uploadedBytes.toDouble() / fileSize.toDouble() else 0.0
        // This shares keys with FileDownloadTask.toNewMap, and serverOffset appears only in upload
        // file maps.
        return mapOf(
            "fileTaskId" to taskId,
            "taskId" to batchId,
            "fileId" to "",
            "fileName" to fileName,
            "filePath" to remotePath,
            "fileSize" to fileSize,
            "status" to status,
            "transferredBytes" to uploadedBytes,
            "progress" to progress,
            "serverOffset" to serverOffset,
            "retryCount" to retryCount,
            "error" to error?.let { mapOf("code" to it.code, "message" to it.message) }
        )
    }
}
