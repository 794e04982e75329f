/*
 * Computes a quick file fingerprint: the hex MD5 of at most the first 1,000,000 bytes, joined by
 * "-" to the size the caller passes in. calculateChecksum switches to the IO dispatcher, opens a
 * stream through openInputStream, hashes it with calculateMD5 and wraps the outcome in
 * ChecksumResult. Failures of type Exception are logged and returned as an error string rather
 * than thrown. Two files with equal size that differ only after the first 1,000,000 bytes get the
 * same checksum.
 */
package com.telrerio.uploaddownload.upload

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.security.MessageDigest
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 校验码计算器
 *
 * - ❌ 错误做法：计算完整文件 MD5（大文件需要读取整个文件）
 * - ✅ 正确做法：只对前 1000000 字节计算 MD5（只读取极少量数据）
 */
object ChecksumCalculator {

    private const val TAG = "ChecksumCalculator"
    /**
     * A 300-byte file is hashed in full; a 5,000,000-byte file has only its first 1,000,000 bytes
     * hashed.
     */
    private const val MAX_CHECKSUM_SIZE = 1_000_000L  // 只读取文件开头的这部分字节

    /**
     * 计算文件的快速校验码
     * MD5(前 1000000 字节) + "-" + 文件大小
     *
     * @param context Context
     * @param uriString 文件 URI 字符串或文件路径
     * @param fileSize 文件大小
     * @return ChecksumResult - 成功时包含校验码，失败时包含错误信息
     */
    suspend fun calculateChecksum(
        context: Context,
        uriString: String,
        fileSize: Long
    ): ChecksumResult {
        // Stream opening and reading block, so they run on the IO dispatcher instead of the
        // caller's thread.
        return withContext(Dispatchers.IO) {
            try {
                Log.d(TAG, "Opening input stream for: $uriString")
                // Null when a plain path does not exist, or when the content resolver returns no
                // stream.
                val inputStream = openInputStream(context, uriString)
                if (inputStream == null) {
                    val errorMsg = "Cannot open input stream for: $uriString"
                    Log.e(TAG, errorMsg)
                    return@withContext ChecksumResult(null, errorMsg)
                }

                // use closes the stream whether hashing succeeds or throws.
                inputStream.use { stream ->
                    val md5 = calculateMD5(stream, MAX_CHECKSUM_SIZE)  // 只读文件开头部分！
                    if (md5 != null) {
                        // fileSize comes from the caller and is not checked against the bytes
                        // read; with fileSize 2048 the result is 32 hex characters followed by
                        // "-2048".
                        val checksum = "$md5-$fileSize"
                        Log.d(TAG, "Calculated checksum: $checksum")
                        ChecksumResult(checksum, null)
                    } else {
                        // calculateMD5 returns null only after it has caught an exception itself.
                        val errorMsg = "MD5 calculation failed for: $uriString"
                        Log.e(TAG, errorMsg)
                        ChecksumResult(null, errorMsg)
                    }
                }
            } catch (e: Exception) {
                // 返回错误信息而不是抛出异常
                val errorMsg = "Error calculating checksum: ${e.javaClass.simpleName}: ${e.message}"
                Log.e(TAG, errorMsg, e)
                // This also catches exceptions thrown while opening, such as the content resolver
                // failing on a missing URI.
                ChecksumResult(null, errorMsg)
            }
        }
    }

    /**
     * 校验码计算结果
     */
    data class ChecksumResult(
        val checksum: String?,
        val error: String?
    )

    /**
     * 打开输入流（content/file URI 或普通文件路径）
     */
    private fun openInputStream(context: Context, uriString: String): InputStream? {
        /**
         * A bare path such as "/data/x.bin" parses with no scheme, so it reaches the else branch.
         */
        val uri = Uri.parse(uriString)
        /**
         * Lowercasing lets "FILE" or "Content" match the branch below.
         */
        val scheme = uri.scheme?.lowercase()

        return when (scheme) {
            "content", "file" -> {
                context.contentResolver.openInputStream(uri)
            }
            else -> {
                // The raw string is used as a path, so any other scheme is looked up as a file
                // name and usually does not exist.
                val file = File(uriString)
                if (file.exists()) {
                    FileInputStream(file)
                } else {
                    null
                }
            }
        }
    }

    /**
     * 计算 MD5（只读前 maxBytes 字节）
     */
    private fun calculateMD5(inputStream: InputStream, maxBytes: Long): String? {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            val buffer = ByteArray(8192)
            var totalRead = 0L

            // Reads are capped so that the total never exceeds maxBytes.
            while (totalRead < maxBytes) {
                // After 999,424 bytes, only 576 remain, so the last read asks for 576 rather than
                // 8192.
                val bytesToRead = minOf(buffer.size.toLong(), maxBytes - totalRead).toInt()
                val bytesRead = inputStream.read(buffer, 0, bytesToRead)
                // A shorter file ends the loop early and is hashed in full; an empty file hashes
                // zero bytes.
                if (bytesRead == -1) break
                digest.update(buffer, 0, bytesRead)
                totalRead += bytesRead
            }

            val md5Bytes = digest.digest()
            // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32 characters.
            md5Bytes.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            Log.e(TAG, "MD5 calculation error: ${e.message}", e)
            null
        }
    }
}
