package com.telrerio.uploaddownload.upload

import com.google.gson.Gson

/**
 * carrier is nullable but defaults to 0, so an omitted value is distinct from an explicit null.
 */
data class UploadApiConfig(
    val createFileApi: UploadCreateFileApiConfig,
    val commonHeaders: Map<String, String>? = null,
    val carrier: Int? = 0
) {
    companion object
}

// The batch keeps its API config as JSON (apiConfigJson)
fun UploadApiConfig.toJson(): String = Gson().toJson(this)

fun UploadApiConfig.Companion.fromJson(json: String): UploadApiConfig = Gson().fromJson(json, UploadApiConfig::class.java)
