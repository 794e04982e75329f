/*
 * Room entity holding one file's download row, linked to a parent DownloadEntity through taskId,
 * so deleting that parent also deletes its rows. Indexes on taskId, on (taskId, status) and a
 * non-unique one on (fileId, taskId) support lookups by task, by task and status, and by file.
 * Progress lives in status, downloadedBytes against fileSize, retryCount and the last error
 * fields.
 */
package com.telrerio.uploaddownload.download.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 单个文件的下载记录
 */
@Entity(
    tableName = "file_downloads",
    foreignKeys = [
        ForeignKey(
            entity = DownloadEntity::class,
            parentColumns = ["taskId"],
            childColumns = ["taskId"],
            onDelete = ForeignKey.CASCADE,
        )
    ],
    indices = [
        Index("taskId"),
        Index(value = ["taskId", "status"]),
        Index(value = ["fileId", "taskId"], unique = false),
    ],
)
/**
 * Only fileTaskId is the key, so one fileId may repeat within a task. Timestamps default to
 * System.currentTimeMillis() at construction, so copy() keeps the old updatedAt unless it is given
 * a new one.
 */
data class FileDownloadEntity(
    /** 文件下载任务唯一 ID */
    @PrimaryKey
    val fileTaskId: String,

    /** 所属批量下载任务 ID */
    val taskId: String,

    /** 文件 ID */
    val fileId: String,

    /** 原始文件名 */
    val fileName: String,

    /** 文件路径 */
    val filePath: String,

    /** 文件总大小（字节） */
    val fileSize: Long,

    /** 下载状态 */
    val status: String = "pending",

    /** 已下载字节数 */
    val downloadedBytes: Long = 0L,

    /** 下载 URL */
    val downloadUrl: String? = null,

    /** 下载签名 */
    val downloadSign: String? = null,

    /** 下载 ID */
    val downloadId: Long? = null,

    /** 临时文件路径 */
    val tempPath: String = "",

    /** 导出后的本地路径 */
    val localPath: String = "",

    /** 文件是否已导出 */
    val exported: Boolean = false,

    /** 当前文件重试次数 */
    val retryCount: Int = 0,

    /** 最后失败错误码 */
    val errorCode: String? = null,

    /** 最后失败错误信息 */
    val errorMessage: String? = null,

    /** 创建时间 Unix 毫秒戳 */
    val createdAt: Long = System.currentTimeMillis(),

    /** 最后更新时间 Unix 毫秒戳 */
    val updatedAt: Long = System.currentTimeMillis(),
)
