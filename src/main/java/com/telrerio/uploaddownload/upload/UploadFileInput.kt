/*
 * Describes one file to be uploaded, before it is stored.
 */
package com.telrerio.uploaddownload.upload

data class UploadFileInput(
    val uri: String,
    val fileName: String,
    val fileSize: Long,
    val remotePath: String? = null,
    val mimeType: String?
)
