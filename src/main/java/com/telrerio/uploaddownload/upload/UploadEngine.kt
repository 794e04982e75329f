/*
 * Sends one chunk of a local file or content URI to a server as an HTTP PUT through OkHttp,
 * reporting the absolute byte offset as bytes go out. upload positions the source at
 * request.startOffset with openStreamWithOffset, wraps it in a streaming RequestBody limited to
 * the chunk length, enqueues the call and suspends until the callback resumes with an
 * UploadResult. The open stream sits in an AtomicReference shared by the body writer, the
 * cancellation handler and the failure callback; each takes it with getAndSet(null), so it is
 * closed once and later takers see null. A 503 whose JSON body has partial=true becomes a
 * successful partial result carrying the server's stored byte count.
 */
package com.telrerio.uploaddownload.upload

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.source
import org.json.JSONObject

/**
 * Upload engine that handles HTTP upload requests without database operations.
 */
class UploadEngine(private val context: Context) {

    /**
     * OkHttp's callTimeout bounds the whole exchange, body upload included, so a chunk that takes
     * longer than 1200 seconds fails even while bytes are still moving.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(300, TimeUnit.SECONDS)
        .writeTimeout(900, TimeUnit.SECONDS)
        .callTimeout(1200, TimeUnit.SECONDS)
        .build()

    /**
     * Performs an upload task.
     *
     * @param request The upload request containing all necessary information.
     * @param onProgress Callback for progress updates (absolute offset).
     * @return The result of the upload operation.
     */
    suspend fun upload(request: UploadRequest, onProgress: (Long) -> Unit): UploadResult = withContext(Dispatchers.IO) {
        // Example: fileSize 1000, startOffset 400 gives remaining 600; uploadLength 256 gives
        // contentLength 256, uploadLength 1000 is cut to 600, and a startOffset past fileSize
        // makes remaining negative and contentLength 0.
        val remaining = request.fileSize - request.startOffset
        val contentLength = request.uploadLength
            .coerceAtMost(remaining)
            .coerceAtLeast(0)

        // Set by the cancellation handler and polled by writeTo between reads, so a running body
        // write stops at the next 64 KiB boundary.
        val isCancelled = AtomicBoolean(false)
        val streamHolder = AtomicReference<StreamWithCloser?>(null)

        // A zero contentLength skips opening the source entirely and sends an empty body below.
        val requestBody = if (contentLength > 0) {
            // If the source cannot be opened, the result is a failure at the unchanged startOffset
            // and no request is sent.
            val streamCloser = openStreamWithOffset(request.sourceUri, request.startOffset)
                ?: return@withContext UploadResult(false, request.startOffset, "INPUT_STREAM_ERROR")

            // Stored before the call starts so cancellation or failure can close the stream even
            // if writeTo never runs.
            streamHolder.set(streamCloser)

            object : RequestBody() {
                override fun contentType(): MediaType? {
                    val mimeType = request.mimeType
                    return if (mimeType != null) {
                        // An unparseable mime type falls back to application/octet-stream instead
                        // of sending no content type.
                        mimeType.toMediaTypeOrNull() ?: "application/octet-stream".toMediaTypeOrNull()
                    } else {
                        "application/octet-stream".toMediaTypeOrNull()
                    }
                }

                override fun contentLength(): Long = contentLength

                override fun writeTo(sink: BufferedSink) {
                    // The holder is null if this body was already written once or cancellation
                    // already closed the stream.
                    val holder = streamHolder.get() ?: throw IOException("Upload body already consumed")
                    val stream = holder.stream
                    try {
                        // Only the fallback InputStream path needs manual skipping; file and
                        // content descriptors were already positioned through their channel.
                        if (holder.needsSkip && request.startOffset > 0) {
                            skipFully(stream, request.startOffset)
                        }
                        var writtenBytes = 0L
                        // totalRead starts at startOffset so onProgress receives absolute
                        // positions: with start 400, the first 256-byte read reports 656.
                        var totalRead = request.startOffset
                        stream.source().use { source ->
                            while (writtenBytes < contentLength) {
                                if (isCancelled.get()) throw IOException("Upload cancelled")
                                // Each read is capped at 64 KiB and at the bytes still owed, so a
                                // source longer than contentLength is never over-sent.
                                val toRead = minOf(65536L, contentLength - writtenBytes)
                                val read = source.read(sink.buffer, toRead)
                                if (read == -1L) break
                                totalRead += read
                                writtenBytes += read
                                // Flushing every chunk pushes the bytes out of the buffer before
                                // progress is reported for them.
                                sink.flush()
                                onProgress(totalRead)
                            }
                        }
                        // A source shorter than promised raises here, which OkHttp turns into
                        // onFailure and a failed result.
                        if (writtenBytes != contentLength) {
                            throw IOException("Unexpected EOF while reading source: expected $contentLength bytes, got $writtenBytes")
                        }
                    } finally {
                        // writeTo works only once. After the finally block clears the holder, a
                        // second call (for example, an OkHttp retry) throws an IOException
                        // instead of resending.
                        streamHolder.getAndSet(null)?.closeAll()
                    }
                }
            }
        } else {
            // The empty-body request is still sent, so the server receives the query parameters
            // and headers even when no bytes remain.
            object : RequestBody() {
                override fun contentType(): MediaType? {
                    val mimeType = request.mimeType
                    return if (mimeType != null) {
                        mimeType.toMediaTypeOrNull() ?: "application/octet-stream".toMediaTypeOrNull()
                    } else {
                        "application/octet-stream".toMediaTypeOrNull()
                    }
                }

                override fun contentLength(): Long = 0

                override fun writeTo(sink: BufferedSink) {
                }
            }
        }

        // Parameters are joined with '&', so uploadUrl must already carry a query string; only
        // path is URI-encoded, and contentlength carries the bytes remaining in the file, not this
        // chunk's length.
        val urlWithParams = "${request.uploadUrl}&hash=${request.hash}&path=${Uri.encode(request.path)}&contentlength=$remaining"

        val requestBuilder = Request.Builder()
            .url(urlWithParams)
            .put(requestBody)
            .addHeader("Start-Point", request.startOffset.toString())
            .addHeader("Chunked-Length", remaining.toString())
            .addHeader("Content-Type", request.mimeType ?: "application/octet-stream")
            .addHeader("Connection", "close")

        // addHeader appends, so a custom header sharing a name with one above adds a second value
        // rather than replacing it.
        request.headers.forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }

        val call = client.newCall(requestBuilder.build())

        // Bridges OkHttp's callback API to the coroutine; the coroutine resumes from the callback
        // thread.
        suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation {
                // The flag is raised before the stream is closed so writeTo stops cleanly, then
                // the call itself is cancelled.
                isCancelled.set(true)
                streamHolder.getAndSet(null)?.closeAll()
                call.cancel()
            }

            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    streamHolder.getAndSet(null)?.closeAll()
                    // Cancellation is recognised from the shared flag, the call, the continuation,
                    // or the exception text; this local name shadows the AtomicBoolean.
                    val isCancelled = isCancelled.get() ||
                                      call.isCanceled() ||
                                      continuation.isCancelled ||
                                      isCancellationError(e.message)

                    if (isCancelled) {
                        Log.d(TAG, "Upload cancelled for ${request.taskId}: ${e.message}")
                        // The isActive check avoids resuming or cancelling a continuation that
                        // cancellation has already completed.
                        if (continuation.isActive) {
                            continuation.cancel(CancellationException(e.message ?: "Upload cancelled"))
                        }
                    } else {
                        Log.e(TAG, "Upload failed for ${request.taskId}: ${e.message}", e)
                        if (continuation.isActive) {
                            // A failure keeps startOffset so the caller can retry the same chunk.
                            continuation.resume(UploadResult(false, request.startOffset, e.message))
                        }
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    response.use { response ->
                        if (continuation.isActive) {
                            // The body is read in full inside use before the status check so the
                            // response is consumed and closed on every path.
                            val responseBody = response.body?.string()
                            if (response.isSuccessful) {
                                // The new offset is startOffset plus this chunk's length, for
                                // example 400 + 256 = 656.
                                continuation.resume(UploadResult(true, request.startOffset + contentLength, null))
                            } else {
                                // A 503 with partial=true reports how much the server has stored
                                if (response.code == 503) {
                                    val payload = parseUploadPayload(responseBody)
                                    if (payload?.partial == true) {
                                        // Without an uploaded field the offset stays at
                                        // startOffset; the fourth argument marks the result as
                                        // partial.
                                        val uploaded = payload.uploaded ?: request.startOffset
                                        continuation.resume(UploadResult(true, uploaded, null, true))
                                        return
                                    }
                                }
                                // Every other non-2xx status, including a 503 without
                                // partial=true, ends as a failure named by its code.
                                val errorMsg = "HTTP_${response.code}"
                                continuation.resume(UploadResult(false, request.startOffset, errorMsg))
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Matches cancellation by substring in the lowercased message, so any text containing canceled
     * or cancelled counts.
     */
    private fun isCancellationError(message: String?): Boolean {
        if (message == null) return false
        val normalized = message.trim().lowercase()
        return normalized.contains("canceled") ||
                normalized.contains("cancelled") ||
                normalized.contains("upload cancelled")
    }

    /**
     * Schemes other than content and file are treated as a raw filesystem path, returning null if
     * no such file exists; resolver errors also yield null.
     */
    private fun openInputStream(uriString: String): InputStream? {
        val uri = Uri.parse(uriString)
        val scheme = uri.scheme?.lowercase()
        if (scheme != "content" && scheme != "file") {
            val file = File(uriString)
            if (file.exists()) {
                return FileInputStream(file)
            }
            return null
        }
        return try {
            context.contentResolver.openInputStream(uri)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Opens an InputStream from the given URI string and positions it at the specified offset.
     */
    private fun openStreamWithOffset(uriString: String, offset: Long): StreamWithCloser? {
        val uri = Uri.parse(uriString)
        val scheme = uri.scheme?.lowercase()
        // A string with no scheme is treated as a plain file path.
        if (scheme == "file" || scheme == null) {
            val path = if (scheme == "file") uri.path else uriString
            val file = path?.let { File(it) }
            if (file != null && file.exists()) {
                val input = FileInputStream(file)
                try {
                    if (offset > 0) {
                        // Positioning the channel moves past the offset without reading the
                        // skipped bytes.
                        input.channel.position(offset)
                    }
                    return StreamWithCloser(input, closeExtra = null, needsSkip = false)
                } catch (_: Exception) {
                    try { input.close() } catch (_: Exception) {}
                    return null
                }
            }
        }

        // Opening through a file descriptor allows seeking; if it fails or returns null, the code
        // falls through to the plain stream path below.
        if (scheme == "content") {
            var fd: ParcelFileDescriptor? = null
            var stream: FileInputStream? = null
            try {
                fd = context.contentResolver.openFileDescriptor(uri, "r")
                if (fd != null) {
                    stream = FileInputStream(fd.fileDescriptor)
                    if (offset > 0) {
                        stream.channel.position(offset)
                    }
                    return StreamWithCloser(
                        stream = stream,
                        closeExtra = {
                            fd?.close()
                        },
                        needsSkip = false
                    )
                }
            } catch (_: Exception) {
                try { stream?.close() } catch (_: Exception) {}
                try { fd?.close() } catch (_: Exception) {}
            }
        }

        val stream = openInputStream(uriString)
            ?: return null
        // This stream starts at byte zero, so needsSkip tells writeTo to skip to the offset
        // itself.
        return StreamWithCloser(stream, closeExtra = null, needsSkip = true)
    }

    /**
     * skip may return 0 without being at the end, so one read() tells a stall from EOF and
     * advances by a single byte.
     */
    private fun skipFully(input: InputStream, bytesToSkip: Long) {
        var remaining = bytesToSkip
        while (remaining > 0) {
            val skipped = input.skip(remaining)
            if (skipped > 0) {
                remaining -= skipped
                continue
            }
            val next = input.read()
            if (next == -1) {
                throw IOException(
                    "Unexpected EOF while skipping $bytesToSkip bytes, only skipped ${bytesToSkip - remaining}"
                )
            }
            remaining -= 1
        }
    }

    /**
     * Any JSON error yields null, which the caller handles as an ordinary HTTP error.
     */
    private fun parseUploadPayload(body: String?): UploadResponsePayload? {
        if (body.isNullOrBlank()) return null
        return try {
            val json = JSONObject(body)
            UploadResponsePayload(
                code = if (json.has("code")) json.optInt("code") else null,
                partial = if (json.has("partial")) json.optBoolean("partial") else null,
                uploaded = if (json.has("uploaded")) json.optLong("uploaded") else null
            )
        } catch (_: Exception) {
            null
        }
    }

    companion object {
        private const val TAG = "UploadEngine"
    }

    private data class UploadResponsePayload(
        val code: Int?,
        val partial: Boolean?,
        val uploaded: Long?
    )
}
