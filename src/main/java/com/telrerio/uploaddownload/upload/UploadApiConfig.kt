package com.telrerio.uploaddownload.upload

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
