package com.telrerio.uploaddownload.upload

import android.content.Context
import android.net.Uri
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class UploadManager(
    private val context: Context,
) {
    data class GetUploadFilesParams(
        val batchId: String,
        val offset: Int,
        val limit: Int,
        val statusFilter: List<String>?,
        val sortBy: UploadFileTaskSortBy = UploadFileTaskSortBy.STATUS_PRIORITY,
    )

    data class GetUploadFilesResult(
        val items: List<UploadFileTask>,
        val total: Int,
        val hasMore: Boolean,
    )

    companion object

    private val cachedTempFiles = ConcurrentHashMap<String, String>()
    private val cacheFallbackAttempted = ConcurrentHashMap<String, Boolean>()

    private fun buildUploadSessionHash(
        checksumHash: String?,
        file: UploadFileRoom,
    ): String {
        val safeHash = sanitizeUploadHash(checksumHash?.takeIf { it.isNotBlank() } ?: "none")
        val safeTaskId = sanitizeUploadHash(file.taskId)
        // For example, hash "abc", size 1024 and taskId "t1" give "abc_u1024_t1".
        return "${safeHash}_u${file.fileSize}_$safeTaskId"
    }

    private fun sanitizeUploadHash(value: String): String {
        // For example, "/a b/" becomes "a_b". A value made only of replaced characters becomes
        // "none".
        return value.replace(Regex("[^A-Za-z0-9._-]"), "_").trim('_').ifEmpty { "none" }
    }

    private fun buildUploadHeaders(apiConfig: UploadApiConfig): Map<String, String> {
        val headers = linkedMapOf<String, String>()
        apiConfig.commonHeaders?.let { headers.putAll(it) }
        // API-specific headers override common headers that have the same key.
        apiConfig.createFileApi.headers?.let { headers.putAll(it) }
        return headers
    }

    private data class PreparedSource(
        val sourceUri: String,
        val fileSize: Long,
    )

    private fun prepareSource(
        file: UploadFileRoom,
        options: UploadOptions,
        forceCache: Boolean = false,
    ): PreparedSource {
        val uri = Uri.parse(file.uri)
        val scheme = uri.scheme?.lowercase()

        if (scheme == "content") {
            // Large files with a persistable read permission are forwarded directly; otherwise
            // (or when forceCache is requested) the content is copied into a cache file.
            runCatching {
                context.contentResolver.takePersistableUriPermission(
                    uri,
                    android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION,
                )
            }
            val hasPersist = context.contentResolver.persistedUriPermissions
                .any { it.uri == uri && it.isReadPermission }
            emitLog(
                level = "debug",
                action = "prepareSource",
                message = "Content uri persistable permission",
                data = mapOf(
                    "taskId" to file.taskId,
                    "uri" to file.uri,
                    "persistable" to hasPersist,
                ),
            )
            // Copy into the cache when forced, when no persisted read grant exists, or when the
            // file is at or below the threshold; only larger files with a grant are forwarded as
            // the content uri.
            if (forceCache || !hasPersist || file.fileSize <= options.copyContentUriToCacheThresholdBytes) {
                // One cached copy per taskId is reused while it exists; a stale entry is dropped
                // and the copy is redone.
                val cached = cachedTempFiles[file.taskId]?.let { File(it) }
                if (cached != null) {
                    if (cached.exists()) {
                        return PreparedSource(cached.absolutePath, cached.length())
                    }
                    cachedTempFiles.remove(file.taskId)
                }

                val cacheDir = File(context.cacheDir, "ct_upload_cache").apply { mkdirs() }
                // The separator is replaced so the name cannot point into a subdirectory of the
                // cache.
                val safeName = file.fileName.replace(File.separatorChar, '_')
                val tempFile = File(cacheDir, "${file.taskId}_$safeName")

                (context.contentResolver.openInputStream(uri) ?: error("Cannot open content uri: $uri")).use { input ->
                    tempFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                cachedTempFiles[file.taskId] = tempFile.absolutePath
                return PreparedSource(tempFile.absolutePath, tempFile.length())
            }

            val declaredSize = runCatching {
                context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length }
            }.getOrNull()
            // A length of zero or less (unknown) falls through to the local-path fallback below.
            val fileSize = declaredSize?.takeIf { it > 0 }
            if (fileSize != null) {
                return PreparedSource(file.uri, fileSize)
            }
        }

        val localPath = if (scheme == "file") uri.path else file.uri
        /**
         * If the path does not exist, the stored fileSize is used.
         */
        val size = localPath?.let { File(it).takeIf(File::exists)?.length() } ?: file.fileSize
        return PreparedSource(file.uri, size)
    }

    private fun cleanupTempFile(taskId: String) {
        cachedTempFiles.remove(taskId)?.let { path ->
            runCatching { File(path).delete() }
        }
        cacheFallbackAttempted.remove(taskId)
    }

}
