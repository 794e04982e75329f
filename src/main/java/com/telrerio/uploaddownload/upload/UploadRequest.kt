/*
 * Holds the inputs for one upload call: source file details, target URL, hash, start offset,
 * length and optional headers.
 */
package com.telrerio.uploaddownload.upload

data class UploadRequest(
    val taskId: String,
    val sourceUri: String,
    val fileName: String,
    val path: String,
    val fileSize: Long,
    val mimeType: String?,
    val uploadUrl: String,
    val hash: String,
    val startOffset: Long,
    val uploadLength: Long,
    val headers: Map<String, String> = emptyMap()
)
