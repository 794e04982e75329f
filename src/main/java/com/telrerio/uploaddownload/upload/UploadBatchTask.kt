/*
 * Holds a snapshot of one upload batch's file counts, bytes and speed, and turns it into a
 * string-keyed map tagged UPLOAD_PROGRESS for callers that need plain key-value data.
 */
package com.telrerio.uploaddownload.upload

data class UploadBatchTask(
    val batchId: String,
    val folderId: String,
    val taskName: String?,
    val status: String,
    val totalFiles: Int,
    val completedFiles: Int,
    val failedFiles: Int,
    val uploadedBytes: Long,
    val totalBytes: Long,
    val speedBytesPerSec: Long,
    val createdAt: Long,
    val updatedAt: Long,
) {
    fun toMap(): Map<String, Any?> {
        // Progress is the uploaded fraction, 0.0 when totalBytes is zero or negative so nothing
        // divides by zero; e.g. 250 of 1000 bytes gives 0.25. It is not clamped, so uploadedBytes
        // above totalBytes gives more than 1.0.
        val progress = if (totalBytes <= 0L) 0.0 else uploadedBytes.toDouble() / totalBytes.toDouble()
        // Keys differ from the property names: batchId goes out as taskId and uploadedBytes as
        // transferredBytes; taskName may be null.
        return mapOf(
            "type" to "UPLOAD_PROGRESS",
            "taskId" to batchId,
            "folderId" to folderId,
            "taskName" to taskName,
            "status" to status,
            "totalFiles" to totalFiles,
            "completedFiles" to completedFiles,
            "failedFiles" to failedFiles,
            "transferredBytes" to uploadedBytes,
            "totalBytes" to totalBytes,
            "progress" to progress,
            "speedBytesPerSec" to speedBytesPerSec,
            "createdAt" to createdAt,
            "updatedAt" to updatedAt,
        )
    }
}
