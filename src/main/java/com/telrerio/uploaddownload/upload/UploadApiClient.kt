package com.telrerio.uploaddownload.upload

import android.content.Context
import android.net.Uri
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telrerio.uploaddownload.download.ApiResponse
import com.telrerio.uploaddownload.download.ApiClientLogger
import com.telrerio.uploaddownload.download.isErrorReply
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.google.gson.annotations.SerializedName as vja

/**
 * The upload side of the file API: the create-file call and the server offset query.
 */
class UploadApiClient(
    private val context: Context,
    private val logger: ApiClientLogger? = null
) {
    private val gson = Gson()
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    companion object {
        private const val TAG = "UploadApiClient"
    }

    /**
     * Creates the server's record of a file: the configured body with the folder, name, size,
     * remote path, checksum and carrier. The reply says whether the server already holds the
     * file, the name it gave it and where to PUT the bytes. A failed HTTP status is thrown as
     * "HTTP_<code>" (4xx final, 5xx retried); an enveloped reply with a code other than 200 as
     * UploadApiException.
     */
    suspend fun createUploadRecord(
        apiConfig: UploadApiConfig,
        folderId: String,
        file: UploadFileRoom,
        checksum: String?
    ): UploadUrlResponse = withContext(Dispatchers.IO) {
        val api = apiConfig.createFileApi
        val reqBuilder = Request.Builder().url(api.url)
        apiConfig.commonHeaders?.forEach { (k, v) -> reqBuilder.addHeader(k, v) }
        api.headers?.forEach { (k, v) -> reqBuilder.addHeader(k, v) }
        val body = (api.body?.toMutableMap<String, Any?>() ?: mutableMapOf()).apply {
            this["folder_id"] = folderId
            this["name"] = file.fileName
            this["size"] = file.fileSize
            this["path"] = file.remotePath
            this["checksum"] = checksum
            this["carrier"] = apiConfig.carrier
        }
        reqBuilder.method(api.method.uppercase(), gson.toJson(body).toRequestBody("application/json".toMediaType()))
        logger?.log("debug", "createUploadRecord", "Creating upload record", mapOf("url" to api.url, "fileName" to file.fileName))
        Log.d(TAG, "createUploadRecord request: url=${api.url}, name=${file.fileName}")

        httpClient.newCall(reqBuilder.build()).execute().use { response ->
            val bodyStr = response.body?.string()
            if (!response.isSuccessful) {
                logger?.log("error", "createUploadRecord", "Create upload record failed",
                    mapOf("url" to api.url, "statusCode" to response.code, "responseBody" to bodyStr))
                throw IOException("HTTP_${response.code}")
            }
            if (bodyStr == null) throw IOException("Empty response body")
            logger?.log("debug", "createUploadRecord", "Upload record created", mapOf("statusCode" to response.code, "responseBody" to bodyStr))
            val type = TypeToken.getParameterized(ApiResponse::class.java, UploadUrlResponse::class.java).type
            val envelope = try {
                gson.fromJson<ApiResponse<UploadUrlResponse>>(bodyStr, type)
            } catch (_: Exception) {
                null
            }
            if (envelope?.isErrorReply(bodyStr) == true) {
                throw UploadApiException(envelope.code, envelope.message ?: "API error")
            }
            if (envelope?.data != null) {
                if (envelope.code != 200) throw UploadApiException(envelope.code, envelope.message ?: "API error")
                envelope.data
            } else {
                gson.fromJson(bodyStr, UploadUrlResponse::class.java)
            }
        }
    }

    /**
     * Asks the upload URL how many bytes of the upload named by hash the server holds. The reply
     * may be wrapped in ApiResponse or be a bare UploadStatusResponse; with no size in it the
     * offset is 0. A failed request throws an IOException.
     */
    suspend fun fetchServerOffset(uploadUrl: String, hash: String): Long = withContext(Dispatchers.IO) {
        val url = Uri.parse(uploadUrl).buildUpon().appendQueryParameter("hash", hash).build().toString()
        val request = Request.Builder().url(url).get().build()
        logger?.log("debug", "fetchServerOffset", "Fetching server offset", mapOf("url" to url))
        Log.d(TAG, "fetchServerOffset request: $url")
        httpClient.newCall(request).execute().use { response ->
            val bodyText = response.body?.string()
            if (!response.isSuccessful || bodyText == null) {
                val failureMessage = "fetchServerOffset failed: ${response.code} ${response.message}"
                logger?.log("error", "fetchServerOffset", failureMessage, mapOf("responseBody" to bodyText))
                Log.e(TAG, "$failureMessage body=$bodyText")
                throw IOException(failureMessage)
            }
            logger?.log("debug", "fetchServerOffset", "Server offset response", mapOf("statusCode" to response.code, "body" to bodyText))
            Log.d(TAG, "fetchServerOffset response: $bodyText")
            val type = TypeToken.getParameterized(ApiResponse::class.java, UploadStatusResponse::class.java).type
            val wrapped = try {
                gson.fromJson<ApiResponse<UploadStatusResponse>>(bodyText, type)?.data?.uploadedSize
            } catch (_: Exception) {
                null
            }
            val uploadedSize = wrapped ?: try {
                gson.fromJson(bodyText, UploadStatusResponse::class.java)?.uploadedSize
            } catch (_: Exception) {
                null
            }
            uploadedSize ?: 0L
        }
    }

    /**
     * The exists field only counts when it equals 1, so 0, other values and null all mean not
     * uploaded. fileName accepts either key through alternate.
     */
    data class UploadUrlResponse(
        @vja(value = "upload_url") private val uploadUrl: String? = null,
        @vja(value = "uploadUrl") private val uploadUrlCamel: String? = null,
        @vja(value = "file_name", alternate = arrayOf("fileName")) val fileName: String? = null,
        private val exists: Int? = null,
        @vja(value = "file_id") val fileId: String? = null,
        @vja(value = "instant_upload") private val instantUpload: Boolean? = null
    ) {
        // Either flag marks a file the server already holds
        val isAlreadyUploaded: Boolean get() = exists == 1 || instantUpload == true
        // The snake_case key takes precedence over the camelCase one
        val resolvedUploadUrl: String? get() = uploadUrl ?: uploadUrlCamel
    }
}
