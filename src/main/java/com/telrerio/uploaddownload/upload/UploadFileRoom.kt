/*
 * Maps one row of upload_files: a file in a batch with its source uri, remotePath, string status,
 * byte counters, retry count and last error; taskId is the primary key that DAO updates match on.
 */
package com.telrerio.uploaddownload.upload

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Most queries filter by batchId, hence this index.
 */
@Entity(
    tableName = "upload_files",
    indices = [
        Index("batchId")
    ]
)
data class UploadFileRoom(
    @PrimaryKey val taskId: String,
    val batchId: String,
    val fileName: String,
    val remotePath: String,
    val fileSize: Long,
    val mimeType: String?,
    val uri: String,
    val status: String,
    val uploadedBytes: Long,
    val serverOffset: Long,
    val retryCount: Int,
    val errorCode: String?,
    val errorMessage: String?,
    val createdAt: Long,
    val updatedAt: Long
)
