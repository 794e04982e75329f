/*
 * Records one upload batch: its status, file counts, byte progress, and its API config and options
 * kept as JSON; both timestamps default to construction time.
 */
package com.telrerio.uploaddownload.upload

data class UploadBatchEntity(
    val batchId: String,
    val folderId: String,
    val status: String,
    val totalFiles: Int,
    val completedFiles: Int,
    val failedFiles: Int,
    val uploadedBytes: Long,
    val totalBytes: Long,
    val apiConfigJson: String,
    val optionsJson: String,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
