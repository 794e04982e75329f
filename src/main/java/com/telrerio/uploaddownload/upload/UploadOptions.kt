package com.telrerio.uploaddownload.upload

import com.google.gson.Gson

/**
 * Options of an upload batch, stored with the batch as JSON (optionsJson).
 */
data class UploadOptions(
    val concurrency: Int = 3,
    val maxRetries: Int = 3,
    val retryDelayMs: Long = 1000L,
    val copyContentUriToCacheThresholdBytes: Long = 50 * 1024 * 1024L,
    val notification: UploadNotificationOptions = UploadNotificationOptions()
) {
    fun toJson(): String = Gson().toJson(this)

    companion object {
        fun fromJson(json: String): UploadOptions = Gson().fromJson(json, UploadOptions::class.java)
    }
}
