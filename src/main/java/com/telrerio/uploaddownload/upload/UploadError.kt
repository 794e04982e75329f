/*
 * Pairs an error code with its message and exposes both as a map.
 */
package com.telrerio.uploaddownload.upload

data class UploadError(
    val code: String,
    val message: String
) {
    fun toMap(): Map<String, Any?> = mapOf("code" to code, "message" to message)
}
