package com.telrerio.uploaddownload.download

import android.util.Log
import kotlin.jvm.internal.Ref

/**
 * 系统下载获得 downloadId 后写入数据库。
 *
 * 如果数据库中文件状态已经不是 downloading，则不落库，并取消这个孤立的 downloadId。
 */
private class DownloadManagerDownloadIdJob(
    private val manager: DownloadManager,
    private val fileTaskId: String,
    private val downloadId: Long,
    private val engineRef: Ref.ObjectRef<SystemDownloadEngine>
) {
    suspend fun run() {
        val dm = manager.database.fileDao().getById(fileTaskId)
        // A missing row also fails this check, so its downloadId is canceled as well.
        if (dm?.status != "downloading") {
            Log.d(
                "DownloadManager",
                "Skip persisting downloadId for $fileTaskId because status=${dm?.status}; canceling orphan downloadId=$downloadId"
            )
            // Throws if the engine ref is still unset, like reading an uninitialized lateinit
            // property.
            val engine: SystemDownloadEngine = engineRef.element
                ?: throw UninitializedPropertyAccessException("lateinit property engine has not been initialized")
            engine.cancelDownloadById(downloadId, appTaskId = fileTaskId)
        } else {
            manager.database.fileDao().updateDownloadId(fileTaskId, downloadId)
        }
    }
}
