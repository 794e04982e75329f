package com.telrerio.uploaddownload.download

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ConflictPolicy
import unnamed.FileCopyCoroutine

/**
 * Puts finished downloads into the public Downloads folder. Its helpers were members of the
 * R8-merged unnamed/FileExporter.kt; the copy itself is unnamed/FileCopyCoroutine.java.
 */
class FileExporter(@JvmField val store: Context) {

    /**
     * Copies [sourcePath] to [relativePath] below Downloads and returns where it now stands. A
     * name already taken is kept (SKIP), replaced (OVERWRITE) or given a free "name (n).ext"
     * (RENAME). The copy goes straight into the folder when the app can write there, else through
     * a MediaStore entry.
     */
    suspend fun exportToDownloads(
        sourcePath: String,
        relativePath: String,
        conflictPolicy: ConflictPolicy = ConflictPolicy.SKIP
    ): String = withContext(Dispatchers.IO) {
        var name = sanitizeDownloadName(relativePath)
        val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (existsInDownloads(name)) {
            when (conflictPolicy) {
                ConflictPolicy.SKIP -> return@withContext File(downloadsDir, name).absolutePath
                ConflictPolicy.OVERWRITE -> deleteFromDownloads(name)
                ConflictPolicy.RENAME -> {
                    val base = name.substringBeforeLast('.')
                    val ext = name.substring(base.length)
                    var n = 1
                    while (existsInDownloads("$base ($n)$ext")) n++
                    name = "$base ($n)$ext"
                }
            }
        }
        val source = File(sourcePath)
        val direct = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            File(downloadsDir, name).parentFile!!.let { it.mkdirs() || it.canWrite() }
        val copy = if (direct) FileCopyCoroutine(name, source, this@FileExporter) else FileCopyCoroutine(this@FileExporter, name, source)
        copy.invokeSuspend(Unit) as String
    }

    fun deleteSourceFile(path: String) = Companion.deleteSourceFile(path)

    fun existsInDownloads(str: String): Boolean {
        val name = sanitizeDownloadName(str)
        val publicDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name
        )
        if (publicDir.exists()) {
            return true
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val context = this.store
            val resolver = context.contentResolver
            val itemsWhere = buildDownloadsQuery(name).second
            try {
                // use closes the cursor. A null cursor or zero rows both give false.
                resolver.query(
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                    arrayOf("_id"),
                    "${MediaStore.Downloads.DISPLAY_NAME} = ? AND ${MediaStore.Downloads.RELATIVE_PATH} = ?",
                    itemsWhere,
                    null,
                ).use { c -> return c?.moveToFirst() ?: false }
            } catch (e: Exception) {
                val msg = e.message
                android.util.Log.w("FileExporter", "Failed to query existing MediaStore entry: $msg")
                return false
            }
        }
        return false
    }

    fun deleteFromDownloads(str: String): Boolean {
        val name = sanitizeDownloadName(str)
        var deleted = false
        val publicDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name
        )
        // A file that is absent counts as deleted. Only a failed delete of an existing file clears
        // the flag.
        if (publicDir.exists() && !publicDir.delete()) {
            deleted = false
        } else {
            deleted = true
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val itemsWhere = buildDownloadsQuery(name).second
            try {
                val resolver = this.store
                    .contentResolver
                val mediaStoreCount = resolver
                    .delete(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        "${MediaStore.Downloads.DISPLAY_NAME} = ? AND ${MediaStore.Downloads.RELATIVE_PATH} = ?",
                        itemsWhere
                    )
                // Removing a MediaStore row also counts as deleted. A query error is only logged.
                if (mediaStoreCount > 0) {
                    deleted = true
                }
            } catch (e: Exception) {
                val msg = e.message
                android.util.Log.w("FileExporter", "Failed to delete MediaStore destination: $msg")
            }
        }
        // Success also requires that neither the file nor a MediaStore row is still found.
        return deleted && !existsInDownloads(name)
    }

    companion object {
        @JvmStatic
        fun mimeTypeForExtension(str: String): String {
            // A name without a dot yields an empty extension and the octet-stream fallback.
            // Locale.ROOT keeps lowercasing locale-independent, so "Report.PDF" maps to
            // application/pdf.
            val extension = str.substringAfterLast('.', "").lowercase(Locale.ROOT)
            return when (extension) {
                "txt" -> "text/plain"
                "json" -> "application/json"
                "html", "htm" -> "text/html"
                "xml" -> "text/xml"
                "pdf" -> "application/pdf"
                "jpg", "jpeg" -> "image/jpeg"
                "png" -> "image/png"
                "gif" -> "image/gif"
                "bmp" -> "image/bmp"
                "svg" -> "image/svg+xml"
                "webp" -> "image/webp"
                "zip" -> "application/zip"
                "rar" -> "application/x-rar-compressed"
                "7z" -> "application/x-7z-compressed"
                "tar" -> "application/x-tar"
                "gz" -> "application/gzip"
                "doc" -> "application/msword"
                "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                "xls" -> "application/vnd.ms-excel"
                "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                "ppt" -> "application/vnd.ms-powerpoint"
                "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
                "mp3" -> "audio/mpeg"
                "wav" -> "audio/wav"
                "ogg" -> "audio/ogg"
                "flac" -> "audio/flac"
                "mp4" -> "video/mp4"
                "avi" -> "video/x-msvideo"
                "mkv" -> "video/x-matroska"
                "mov" -> "video/quicktime"
                "wmv" -> "video/x-ms-wmv"
                "apk" -> "application/vnd.android.package-archive"
                else -> "application/octet-stream"
            }
        }

        @JvmStatic
        fun buildDownloadsQuery(name: String): Pair<String, Array<String>> {
            val fileName = File(name).name
            val parentDir = File(name).parent ?: ""
            // "docs/a.txt" gives selection args ("a.txt", "Download/docs/"). The relative path
            // always ends with a slash.
            val relativePath = if (parentDir.isNotEmpty()) "${Environment.DIRECTORY_DOWNLOADS}/$parentDir/" else "${Environment.DIRECTORY_DOWNLOADS}/"
            val selectionArgs = arrayOf(fileName, relativePath)
            return "_display_name = ? AND relative_path = ?" to selectionArgs
        }

        // Normalises a user supplied path so that it stays inside the public Downloads folder.
        @JvmStatic
        fun sanitizeDownloadName(name: String): String {
            // Backslashes become separators, and empty, "." and ".." segments are dropped, so
            // "..\a/./b.txt" becomes "a/b.txt".
            val segments = name.replace('\\', '/').trim().trim('/')
                .split('/')
                .filter { it.isNotEmpty() && it != "." && it != ".." }
            val filteredRelativePath = segments.joinToString("/")

            var fileName = File(filteredRelativePath).name
            if (fileName.isBlank()) {
                // Input with no usable segment falls back to the name "file".
                fileName = "file"
            }
            val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            return try {
                val canonicalDownloads = downloadsDir.canonicalFile
                val canonicalTarget = File(downloadsDir, filteredRelativePath).canonicalFile
                // Canonical paths resolve symlinks. A target that resolves outside Downloads, or
                // to Downloads itself, keeps only its last segment.
                if (canonicalTarget.path != canonicalDownloads.path &&
                    canonicalTarget.path.startsWith(canonicalDownloads.path + File.separator) &&
                    !filteredRelativePath.isBlank()
                ) {
                    filteredRelativePath
                } else {
                    fileName
                }
            } catch (e: Exception) {
                // If canonicalisation throws, the filtered path is used without the containment
                // check.
                if (filteredRelativePath.isBlank()) fileName else filteredRelativePath
            }
        }

        @JvmStatic
        fun scanFileWithMediaScanner(exporter: FileExporter, file: File) {
            try {
                val context = exporter.store
                // The scan completion is ignored, and failures are only logged.
                MediaScannerConnection.scanFile(
                    context, arrayOf(file.absolutePath), arrayOf(mimeTypeForExtension(file.name))
                ) { _, _ -> }
            } catch (e: Exception) {
                val msg = e.message
                android.util.Log.w("FileExporter", "Failed to scan file with MediaScanner: $msg")
            }
        }

        fun deleteSourceFile(value: String) {
            try {
                val nameKey = File(value)
                // The delete result is ignored, and errors are only logged.
                nameKey.delete()
            } catch (e: Exception) {
                val msg = e.message
                android.util.Log.w("FileExporter", "Failed to delete source file: $msg")
            }
        }
    }
}
