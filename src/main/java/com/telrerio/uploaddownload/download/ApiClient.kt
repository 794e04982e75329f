/*
 * Fetches a paged file list and a download URL by POSTing JSON built from a DownloadApiConfig, and
 * streams a file to disk with optional resume. Both fetch methods follow one path: add common then
 * per-API headers, add call-specific keys to a copy of the configured body, log the request and
 * reply to the optional ApiClientLogger and to Logcat, then decode either an ApiResponse envelope
 * or the bare payload. All three methods switch to Dispatchers.IO and make blocking calls on one
 * shared OkHttp client. HTTP and API failures surface as IOException; 401 and 403 on a download
 * raise UrlExpiredException instead.
 */
package com.telrerio.uploaddownload.download

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * API客户端 - 处理网络请求
 */
class ApiClient(
    private val logger: ApiClientLogger? = null
) {
    /**
     * One Gson instance both encodes request bodies and decodes the envelope and bare reply
     * shapes.
     */
    private val gson = Gson()
    /**
     * One client serves every call so connections are pooled; the read timeout applies to each
     * socket read, so for downloadFile it limits a stall between chunks, not the length of the
     * whole transfer.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    companion object {
        private const val TAG = "ApiClient"
    }

    /**
     * 获取文件列表（分页）
     */
    suspend fun fetchFileList(apiConfig: DownloadApiConfig, cursor: String?): FileListResponse =
        withContext(Dispatchers.IO) {
            val listApi = apiConfig.listFilesApi
            val reqBuilder = Request.Builder().url(listApi.url)
            // Common headers go in before per-API ones, and addHeader appends rather than
            // replaces, so a name present in both maps is sent twice.
            apiConfig.commonHeaders?.forEach { (k, v) -> reqBuilder.addHeader(k, v) }
            listApi.headers?.forEach { (k, v) -> reqBuilder.addHeader(k, v) }

            // The configured map is copied, so the shared config is never changed; cursor and
            // limit overwrite same-named config keys, and a null cursor sends no cursor key, e.g.
            // body {"type":"all"}, cursor "abc", limit 50 gives
            // {"type":"all","cursor":"abc","limit":50}.
            val body = (listApi.body?.toMutableMap() ?: mutableMapOf()).apply {
                cursor?.let { this["cursor"] = it }
                this["limit"] = listApi.limit
            }
            val jsonBody = gson.toJson(body)
            reqBuilder.post(jsonBody.toRequestBody("application/json".toMediaType()))

            val request = reqBuilder.build()

            logger?.log(
                level = "debug",
                action = "fetchFileList",
                message = "Sending API request",
                data = mapOf(
                    "url" to listApi.url,
                    "method" to "POST",
                    "cursor" to cursor,
                    "limit" to listApi.limit,
                    "body" to jsonBody
                )
            )
            Log.d(TAG, "fetchFileList request: url=${listApi.url}, cursor=$cursor, body=$jsonBody")

            // execute() blocks this IO thread; each branch below reads the body with string(),
            // which consumes and closes it, so no explicit close is needed.
            val response = httpClient.newCall(request).execute()
            if (!response.isSuccessful) {
                // The error body is read only so it can be logged; it may be null.
                val errorBody = response.body?.string()
                logger?.log(
                    level = "error",
                    action = "fetchFileList",
                    message = "API request failed",
                    data = mapOf(
                        "url" to listApi.url,
                        "statusCode" to response.code,
                        "statusMessage" to response.message,
                        "responseBody" to errorBody
                    )
                )
                Log.e(TAG, "fetchFileList failed: ${response.code} ${response.message}, body=$errorBody")
                throw IOException("API request failed: ${response.code} ${response.message}")
            }

            // The whole reply is buffered as a string so it can be logged and then parsed up to
            // twice.
            val bodyStr = response.body?.string() ?: throw IOException("Empty response body")
            logger?.log(
                level = "debug",
                action = "fetchFileList",
                message = "API response received",
                data = mapOf(
                    "url" to listApi.url,
                    "statusCode" to response.code,
                    "responseBody" to bodyStr
                )
            )
            Log.d(TAG, "fetchFileList response: $bodyStr")

            // The generic type is built at runtime because ApiResponse<FileListResponse> cannot be
            // expressed as a plain class literal.
            val apiResponseType =
                TypeToken.getParameterized(ApiResponse::class.java, FileListResponse::class.java).type
            // A reply that does not fit the envelope shape gives null here instead of failing,
            // which routes it to the bare parse below.
            val apiResponse = try {
                gson.fromJson<ApiResponse<FileListResponse>>(bodyStr, apiResponseType)
            } catch (_: Exception) {
                null
            }

            // An enveloped reply must carry code 200. A reply that is not an envelope, or has no
            // data, is parsed as a bare FileListResponse instead.
            if (apiResponse?.isErrorReply(bodyStr) == true) {
                throw IOException("API error: ${apiResponse.code} - ${apiResponse.message}")
            }
            // For example, {"code":200,"data":{…}} returns data, while
            // {"code":500,"message":"x","data":{…}} throws "API error: 500 - x".
            if (apiResponse?.data != null) {
                if (apiResponse.code != 200) {
                    throw IOException("API error: ${apiResponse.code} - ${apiResponse.message}")
                }
                apiResponse.data
            } else {
                // Gson throws a syntax exception here if the body is not valid JSON at all.
                gson.fromJson(bodyStr, FileListResponse::class.java)
            }
        }

    /**
     * 获取下载地址
     */
    suspend fun fetchDownloadUrl(apiConfig: DownloadApiConfig, downloadSign: String): String =
        withContext(Dispatchers.IO) {
            val urlApi = apiConfig.getDownloadUrlApi
            val reqBuilder = Request.Builder().url(urlApi.url)
            apiConfig.commonHeaders?.forEach { (k, v) -> reqBuilder.addHeader(k, v) }
            urlApi.headers?.forEach { (k, v) -> reqBuilder.addHeader(k, v) }

            // Same copy-and-merge as the list request; download_sign overwrites any same-named key
            // from the config.
            val body = (urlApi.body?.toMutableMap() ?: mutableMapOf()).apply {
                this["download_sign"] = downloadSign
            }
            val jsonBody = gson.toJson(body)
            reqBuilder.post(jsonBody.toRequestBody("application/json".toMediaType()))

            val request = reqBuilder.build()

            logger?.log(
                level = "debug",
                action = "fetchDownloadUrl",
                message = "Fetching download URL",
                data = mapOf("url" to urlApi.url, "downloadSign" to downloadSign)
            )
            Log.d(TAG, "fetchDownloadUrl request: url=${urlApi.url}, downloadSign=$downloadSign")

            val response = httpClient.newCall(request).execute()
            if (!response.isSuccessful) {
                val errorBody = response.body?.string()
                logger?.log(
                    level = "error",
                    action = "fetchDownloadUrl",
                    message = "Failed to get download URL",
                    data = mapOf(
                        "url" to urlApi.url,
                        "statusCode" to response.code,
                        "statusMessage" to response.message,
                        "responseBody" to errorBody
                    )
                )
                Log.e(TAG, "fetchDownloadUrl failed: ${response.code} ${response.message}, body=$errorBody")
                throw IOException("Failed to get download URL: ${response.code} ${response.message}")
            }

            val bodyStr = response.body?.string() ?: throw IOException("Empty response body")
            logger?.log(
                level = "debug",
                action = "fetchDownloadUrl",
                message = "Download URL received",
                data = mapOf(
                    "statusCode" to response.code,
                    "responseBody" to bodyStr
                )
            )
            Log.d(TAG, "fetchDownloadUrl response: $bodyStr")

            val apiResponseType =
                TypeToken.getParameterized(ApiResponse::class.java, DownloadUrlResponse::class.java).type
            // Same envelope-or-bare decoding as fetchFileList, with DownloadUrlResponse as the
            // payload type.
            val apiResponse = try {
                gson.fromJson<ApiResponse<DownloadUrlResponse>>(bodyStr, apiResponseType)
            } catch (_: Exception) {
                null
            }

            if (apiResponse?.isErrorReply(bodyStr) == true) {
                throw IOException("API error: ${apiResponse.code} - ${apiResponse.message}")
            }
            val data = if (apiResponse?.data != null) {
                if (apiResponse.code != 200) {
                    throw IOException("API error: ${apiResponse.code} - ${apiResponse.message}")
                }
                apiResponse.data
            } else {
                gson.fromJson(bodyStr, DownloadUrlResponse::class.java)
            }

            data.downloadUrl
        }

    /**
     * 下载文件（支持断点续传）
     */
    suspend fun downloadFile(
        url: String,
        headers: Map<String, String>?,
        localPath: String,
        startOffset: Long,
        onProgress: (downloaded: Long, total: Long) -> Unit,
        onCallCreated: ((Call) -> Unit)? = null
    ) = withContext(Dispatchers.IO) {
        // The result of mkdirs is ignored; if the directory cannot be made, the FileOutputStream
        // below throws.
        val localFile = File(localPath)
        localFile.parentFile?.mkdirs()

        val reqBuilder = Request.Builder().url(url)
        headers?.forEach { (k, v) -> reqBuilder.addHeader(k, v) }

        // 断点续传
        if (startOffset > 0) {
            // Open-ended range: asks for every byte from startOffset to the end of the resource.
            reqBuilder.addHeader("Range", "bytes=$startOffset-")
        }

        val request = reqBuilder.build()
        val call = httpClient.newCall(request)
        // The Call is handed out before execute() so another thread can cancel it; a cancel makes
        // execute or a later read throw IOException.
        onCallCreated?.invoke(call)

        val response = call.execute()
        // 416 to a ranged request: the range starts at the end, so the local file is already whole.
        if (response.code == 416 && startOffset > 0) {
            // Closing releases the connection back to the pool before returning.
            response.close()
            return@withContext
        }
        if (!response.isSuccessful && response.code != 206) {
            // The response is closed before throwing; its code and message stay readable after
            // close.
            response.close()
            // 判断是否为 URL 过期错误
            if (response.code == 403 || response.code == 401) {
                // A distinct exception type carrying the status code separates auth and expiry
                // failures from other HTTP errors.
                throw UrlExpiredException(response.code, "Download URL expired or unauthorized: ${response.code} ${response.message}")
            }
            throw IOException("Download failed: ${response.code} ${response.message}")
        }

        val body = response.body ?: throw IOException("Empty response body")
        // contentLength is -1 when the server sends no length, which makes the total reported to
        // onProgress negative or too small.
        val contentLength = body.contentLength()
        // For example, startOffset 1000 with a 206 carrying 4000 bytes gives a total of 5000.
        val totalBytes = if (startOffset > 0 && response.code == 206) {
            startOffset + contentLength
        } else {
            contentLength
        }

        // A server that ignores Range answers 200 with the full body, so counting restarts at
        // zero.
        var downloadedBytes = if (startOffset > 0 && response.code == 206) startOffset else 0L

        // 写入文件
        FileOutputStream(localFile, startOffset > 0 && response.code == 206).use { output ->
            body.byteStream().use { input ->
                val buffer = ByteArray(8192)
                var read: Int
                while (input.read(buffer).also { read = it } != -1) {
                    output.write(buffer, 0, read)
                    downloadedBytes += read
                    // Progress is reported once per chunk on the IO thread, with the running count
                    // including the resumed offset.
                    onProgress(downloadedBytes, totalBytes)
                }
            }
        }
    }
}
