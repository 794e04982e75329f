/*
 * Holds one upload batch's status, file counts, byte totals and timestamps, plus configuration and
 * options as JSON strings; unlike UploadBatchTask it carries no speed.
 */
package com.telrerio.uploaddownload.upload

data class UploadBatchRoom(
    val batchId: String,
    val folderId: String,
    val taskName: String?,
    val status: String,
    val totalFiles: Int,
    val completedFiles: Int,
    val failedFiles: Int,
    val uploadedBytes: Long,
    val totalBytes: Long,
    val apiConfigJson: String,
    val optionsJson: String,
    val createdAt: Long,
    val updatedAt: Long,
)
