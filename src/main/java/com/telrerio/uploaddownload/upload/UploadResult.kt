/*
 * Reports an upload's outcome, bytes sent, optional error text and partial flag.
 */
package com.telrerio.uploaddownload.upload

data class UploadResult(
    val success: Boolean,
    val uploadedBytes: Long,
    val error: String? = null,
    val partial: Boolean = false
)
