/*
 * Holds per-task download settings that round-trip through Gson JSON and turns them into paths and
 * enums. Each destination is built from downloadBasePath, a folder and the last segment of the
 * file path, with every folder part passed through sanitizeRelativePath. resolvePath gives a
 * relative path, while resolveTempPath builds the same layout as an absolute path under the app's
 * external files folder.
 */
package com.telrerio.uploaddownload.download

import android.os.Environment
import android.content.Context
import com.google.gson.Gson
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
  fun toJson(): String = Gson().toJson(this)

  fun generateDirectory(): String {
    // Only the sanitized base is kept, so a base of "../ctfile" still lands at Downloads/ctfile.
    val safe = sanitizeRelativePath(downloadBasePath)
    return File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), safe).absolutePath
  }

  /**
   * Example: base "ctfile", relative "a/b" and file "x\\y.zip" give "ctfile/a/b/y.zip".
   */
  fun resolvePath(key: String, relativePath: String, filePath: String): String {
    val basePath = sanitizeRelativePath(downloadBasePath)
    val safeRelative = sanitizeRelativePath(relativePath)
    val normalized = filePath.replace('\\', '/')
    // Only the last segment is kept, so folders in filePath add no depth; a path ending in a slash
    // gives "file".
    val fileName = normalized.substringAfterLast('/').ifBlank { "file" }
    return if (safeRelative.isEmpty()) {
      File(basePath, fileName).path
    } else {
      File(File(basePath, safeRelative), fileName).path
    }
  }

  /** The engine that the options name. */
  val engine: DownloadEngine get() = DownloadEngine.fromString(downloadEngine)

  /** Absolute folder under the public Downloads that the task's files go to. */
  val publicBasePath: String get() = generateDirectory()

  fun getTempBasePath(context: Context): String = getTempDownloadDir(context)

  /** Temp file of a listed file: the temp folder, then the task's folder, the file's folder and its name. */
  fun buildTempPath(context: Context, folderName: String, filePath: String, fileName: String): String =
    resolveTempPath(context, fileName, File(folderName, filePath).path, fileName)

  /** Path of a listed file below Downloads: the base path, the task's folder, the file's folder and its name. */
  fun buildRelativePath(folderName: String, filePath: String, fileName: String): String =
    resolvePath(fileName, File(folderName, filePath).path, fileName)

  /**
   * Matching ignores case, and every other value, including an empty one, falls to SKIP.
   */
  fun parseConflictPolicy(): ConflictPolicy {
    return when (conflictPolicy.lowercase()) {
      "overwrite" -> ConflictPolicy.OVERWRITE
      "rename" -> ConflictPolicy.RENAME
      else -> ConflictPolicy.SKIP
    }
  }

  /**
   * Both "system" and "system_download" pick the platform download method; anything else uses
   * OKHTTP.
   */
  fun parseDownloadEngine(): TransferMethod {
    return when (downloadEngine.lowercase()) {
      "system", "system_download" -> TransferMethod.SYSTEM_DOWNLOAD
      else -> TransferMethod.OKHTTP
    }
  }

  companion object {
    fun fromJson(json: String): DownloadOptions = Gson().fromJson(json, DownloadOptions::class.java)

    fun resolveTempPath(
      context: Context,
      key: String,
      relativePath: String,
      filePath: String
    ): String {
      val safeRelative = sanitizeRelativePath(relativePath)
      val normalized = filePath.replace('\\', '/')
      val fileName = normalized.substringAfterLast('/').ifBlank { "file" }
      val baseDir = getTempDownloadDir(context)
      return if (safeRelative.isEmpty()) {
        // Unlike resolvePath, the temp path is absolute.
        File(baseDir, fileName).absolutePath
      } else {
        File(File(baseDir, safeRelative), fileName).absolutePath
      }
    }

    fun getTempDownloadDir(context: Context): String {
      return File(context.getExternalFilesDir(null), "downloads_temp").absolutePath
    }

    /**
     * Empty, "." and ".." parts are dropped, not resolved, so the result stays below any base it
     * is joined to. For example, " /a\\..\\b/./c/ " becomes a, b and c joined by the platform
     * separator.
     */
    fun sanitizeRelativePath(path: String): String {
      val normalized = path.replace('\\', '/').trim().trim('/')
      if (normalized.isEmpty()) return ""
      val safeParts = normalized.split('/').filter { it.isNotEmpty() && it != "." && it != ".." }
      return safeParts.joinToString(File.separator)
    }
  }
}
