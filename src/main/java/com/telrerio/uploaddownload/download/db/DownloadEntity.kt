/*
 * Defines one row of download_tasks: a folder's download task with its progress counters,
 * serialized API config and options, and paged-fetch cursor.
 */
package com.telrerio.uploaddownload.download.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * status is free text; the DAO queries use 'PENDING', 'FETCHING', 'RUNNING' and 'PAUSED', so
 * values must match those spellings.
 */
@Entity(tableName = "download_tasks")
data class DownloadEntity(
    @PrimaryKey
    val taskId: String,
    val folderId: String,
    val folderName: String,
    val status: String,
    val totalFiles: Int = 0,
    val completedFiles: Int = 0,
    val failedFiles: Int = 0,
    val downloadedBytes: Long = 0,
    val totalBytes: Long = 0,
    val apiConfigJson: String,
    val optionsJson: String,
    val downloadBasePath: String = "ctfile",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val errorCode: String? = null,
    val errorMessage: String? = null,
    val fetchCursor: String? = null,
    val fetchHasMore: Boolean = false
)
