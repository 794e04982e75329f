package com.telrerio.uploaddownload.upload

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Most queries filter by batch_id, hence this index.
 */
@Entity(
    tableName = "upload_files",
    indices = [
        Index("batch_id")
    ]
)
data class UploadFileRoom(
    @PrimaryKey @ColumnInfo(name = "task_id") val taskId: String,
    @ColumnInfo(name = "batch_id") val batchId: String,
    @ColumnInfo(name = "file_name") val fileName: String,
    @ColumnInfo(name = "remote_path") val remotePath: String,
    @ColumnInfo(name = "file_size") val fileSize: Long,
    @ColumnInfo(name = "mime_type") val mimeType: String?,
    val uri: String,
    val status: String,
    @ColumnInfo(name = "uploaded_bytes") val uploadedBytes: Long,
    @ColumnInfo(name = "server_offset") val serverOffset: Long,
    @ColumnInfo(name = "retry_count") val retryCount: Int,
    @ColumnInfo(name = "error_code") val errorCode: String?,
    @ColumnInfo(name = "error_message") val errorMessage: String?,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "updated_at") val updatedAt: Long
)
