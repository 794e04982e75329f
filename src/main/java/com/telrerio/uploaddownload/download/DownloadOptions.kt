package com.telrerio.uploaddownload.download

import android.os.Environment
import com.facebook.react.bridge.ReactApplicationContext
import java.io.File
import unnamed.ConflictPolicy
import unnamed.TransferMethod

data class DownloadOptions(
  val concurrency: Int = 1,
  val maxRetries: Int = 3,
  val retryDelayMs: Long = 1000,
  val wifiOnly: Boolean = false,
  val fallbackUrls: List<String>? = null,
  val downloadBasePath: String = "ctfile",
  val notification: NotificationConfig? = null,
  val downloadEngine: String = "okhttp",
  val conflictPolicy: String = "skip"
) {
  fun generateDirectory(): String {
    val safe = sanitizeRelativePath(downloadBasePath)
    return File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), safe).absolutePath
  }

  /**
   * Returns a path relative to downloadBasePath, not an absolute one, unlike generateDirectory.
   */
  fun resolvePath(key: String, relativePath: String, filePath: String): String {
    val basePath = sanitizeRelativePath(downloadBasePath)
    val safeRelative = sanitizeRelativePath(relativePath)
    val normalized = filePath.replace('\\', '/')
    // Only the last segment of filePath is kept, so "a/b.txt" gives "b.txt", and "dir/" or ""
    // gives "file".
    val fileName = normalized.substringAfterLast('/').ifBlank { "file" }
    return if (safeRelative.isEmpty()) {
      File(basePath, fileName).path
    } else {
      File(File(basePath, safeRelative), fileName).path
    }
  }

  fun parseConflictPolicy(): ConflictPolicy {
    // Matching ignores case, and any unknown value falls back to SKIP.
    return when (conflictPolicy.lowercase()) {
      "overwrite" -> ConflictPolicy.OVERWRITE
      "rename" -> ConflictPolicy.RENAME
      else -> ConflictPolicy.SKIP
    }
  }

  fun parseDownloadEngine(): TransferMethod {
    // Any unknown engine name falls back to OKHTTP.
    return when (downloadEngine.lowercase()) {
      "system", "system_download" -> TransferMethod.SYSTEM_DOWNLOAD
      else -> TransferMethod.OKHTTP
    }
  }

  companion object {
    fun resolveTempPath(
      context: ReactApplicationContext,
      key: String,
      relativePath: String,
      filePath: String
    ): String {
      val safeRelative = sanitizeRelativePath(relativePath)
      val normalized = filePath.replace('\\', '/')
      val fileName = normalized.substringAfterLast('/').ifBlank { "file" }
      val baseDir = getTempDownloadDir(context)
      return if (safeRelative.isEmpty()) {
        File(baseDir, fileName).absolutePath
      } else {
        File(File(baseDir, safeRelative), fileName).absolutePath
      }
    }

    fun getTempDownloadDir(context: ReactApplicationContext): String {
      return File(context.getExternalFilesDir(null), "downloads_temp").absolutePath
    }

    /**
     * Drops empty, "." and ".." segments so the result cannot climb above its base, e.g.
     * "/a/../b/" becomes "a/b". Blank input gives "".
     */
    fun sanitizeRelativePath(path: String): String {
      val normalized = path.replace('\\', '/').trim().trim('/')
      if (normalized.isEmpty()) return ""
      val safeParts = normalized.split('/').filter { it.isNotEmpty() && it != "." && it != ".." }
      return safeParts.joinToString(File.separator)
    }
  }
}
