package com.telrerio.uploaddownload.upload

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface UploadFileDao {
    /**
     * The default conflict strategy is ABORT, so inserting an existing task_id throws.
     */
    @Insert
    suspend fun insert(file: UploadFileRoom)

    /**
     * Room runs the list insert in one transaction, so one duplicate task_id aborts the whole
     * list.
     */
    @Insert
    suspend fun insertAll(files: List<UploadFileRoom>)

    @Query("SELECT * FROM upload_files WHERE batch_id = :batchId ORDER BY created_at")
    suspend fun getByBatchId(batchId: String): List<UploadFileRoom>

    /**
     * Oldest-updated rows come first, and at most limit rows are returned.
     */
    @Query(
        "SELECT * FROM upload_files WHERE batch_id = :batchId AND status IN (:statuses) " +
            "ORDER BY updated_at LIMIT :limit"
    )
    suspend fun getByBatchAndStatuses(batchId: String, statuses: List<String>, limit: Int): List<UploadFileRoom>

    @Query(
        "UPDATE upload_files SET status = :status, error_code = :errorCode, error_message = :errorMessage, " +
            "retry_count = :retryCount, updated_at = :updatedAt WHERE task_id = :taskId"
    )
    /**
     * The retryCount passed in is stored as given. Callers must pass the incremented value
     * themselves.
     */
    suspend fun updateStatus(
        taskId: String, status: String, errorCode: String?, errorMessage: String?,
        retryCount: Int, updatedAt: Long = System.currentTimeMillis()
    )

    @Query(
        "UPDATE upload_files SET status = :status, uploaded_bytes = :uploadedBytes, " +
            "server_offset = :serverOffset, retry_count = :retryCount, " +
            "error_code = NULL, error_message = NULL, updated_at = :updatedAt WHERE task_id = :taskId"
    )
    /**
     * A progress write also nulls error_code and error_message, so a recovering task drops its
     * last error.
     */
    suspend fun updateProgress(
        taskId: String, status: String, uploadedBytes: Long, serverOffset: Long,
        retryCount: Int, updatedAt: Long = System.currentTimeMillis()
    )

    /**
     * Only status and updated_at change. Progress, retry and error fields are left untouched.
     */
    @Query("UPDATE upload_files SET status = :status, updated_at = :updatedAt WHERE task_id = :taskId")
    suspend fun setStatusOnly(taskId: String, status: String, updatedAt: Long = System.currentTimeMillis())

    @Query(
        "UPDATE upload_files SET file_name = :fileName, remote_path = :remotePath, " +
            "updated_at = :updatedAt WHERE task_id = :taskId"
    )
    suspend fun updateFileNameAndPath(
        taskId: String, fileName: String, remotePath: String,
        updatedAt: Long = System.currentTimeMillis()
    )

    @Query("UPDATE upload_files SET file_size = :fileSize, updated_at = :updatedAt WHERE task_id = :taskId")
    suspend fun updateFileSize(taskId: String, fileSize: Long, updatedAt: Long = System.currentTimeMillis())

    /**
     * This zeroes uploaded_bytes and server_offset, so reset tasks restart from the first byte.
     * Retry count and error fields are cleared as well.
     */
    @Query(
        "UPDATE upload_files SET status = 'PENDING', uploaded_bytes = 0, server_offset = 0, " +
            "retry_count = 0, error_code = NULL, error_message = NULL, updated_at = :updatedAt " +
            "WHERE task_id IN (:taskIds)"
    )
    suspend fun resetTasks(taskIds: List<String>, updatedAt: Long = System.currentTimeMillis())

    @Query(
        "UPDATE upload_files SET status = 'PENDING', uploaded_bytes = 0, server_offset = 0, " +
            "retry_count = 0, error_code = NULL, error_message = NULL, updated_at = :updatedAt " +
            "WHERE status = 'FAILED'"
    )
    suspend fun resetAllFailedFiles(updatedAt: Long = System.currentTimeMillis())

    /**
     * This applies across all batches and returns any UPLOADING row to PENDING with zeroed
     * progress.
     */
    @Query(
        "UPDATE upload_files SET status = 'PENDING', uploaded_bytes = 0, server_offset = 0, " +
            "retry_count = 0, error_code = NULL, error_message = NULL, updated_at = :updatedAt " +
            "WHERE status = 'UPLOADING'"
    )
    suspend fun resetAllUploadingFiles(updatedAt: Long = System.currentTimeMillis())

    @Query(
        "UPDATE upload_files SET status = 'PENDING', uploaded_bytes = 0, server_offset = 0, " +
            "retry_count = 0, error_code = NULL, error_message = NULL, updated_at = :updatedAt " +
            "WHERE batch_id = :batchId AND status = 'FAILED'"
    )
    suspend fun resetFailedFiles(batchId: String, updatedAt: Long = System.currentTimeMillis())

    @Query(
        "UPDATE upload_files SET uri = :uri, updated_at = :updatedAt WHERE task_id = :taskId"
    )
    suspend fun updateUri(taskId: String, uri: String, updatedAt: Long = System.currentTimeMillis())

    /**
     * Returns null when no row has this task_id.
     */
    @Query("SELECT * FROM upload_files WHERE task_id = :taskId LIMIT 1")
    suspend fun getById(taskId: String): UploadFileRoom?

    @Query(
        "UPDATE upload_files SET status = 'PENDING', uploaded_bytes = 0, server_offset = 0, " +
            "retry_count = 0, error_code = NULL, error_message = NULL, updated_at = :updatedAt " +
            "WHERE batch_id = :batchId AND status = 'UPLOADING'"
    )
    suspend fun resetUploadingFilesByBatch(batchId: String, updatedAt: Long = System.currentTimeMillis())

    /**
     * Only PENDING and UPLOADING rows are overwritten. Rows already in any other status, such as
     * FAILED, keep their status.
     */
    @Query(
        "UPDATE upload_files SET status = :status, updated_at = :updatedAt WHERE batch_id = :batchId AND status IN ('PENDING', 'UPLOADING')"
    )
    suspend fun bulkUpdateStatus(batchId: String, status: String, updatedAt: Long = System.currentTimeMillis())

    @Query("DELETE FROM upload_files WHERE batch_id = :batchId")
    suspend fun deleteByBatchId(batchId: String)

    /**
     * Same as the batch query, but across every batch.
     */
    @Query("SELECT * FROM upload_files WHERE status IN (:statuses) ORDER BY updated_at LIMIT :limit")
    suspend fun getByStatuses(statuses: List<String>, limit: Int): List<UploadFileRoom>

    @Query("DELETE FROM upload_files")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM upload_files WHERE batch_id = :batchId AND status = :status")
    suspend fun countByStatus(batchId: String, status: String): Int

    @Query("SELECT COUNT(*) FROM upload_files WHERE batch_id = :batchId")
    suspend fun getCountByBatchId(batchId: String): Int

    /**
     * The offset counts rows, not pages. For example, page 2 of size 20 is offset 20.
     */
    @Query(
        "SELECT * FROM upload_files WHERE batch_id = :batchId ORDER BY created_at LIMIT :limit OFFSET :offset"
    )
    suspend fun getByBatchIdPaginated(batchId: String, offset: Int, limit: Int): List<UploadFileRoom>

    /**
     * The sort is by file_name ignoring ASCII case, so "a.txt" and "B.txt" sort as a, B.
     */
    @Query(
        "SELECT * FROM upload_files WHERE batch_id = :batchId ORDER BY file_name COLLATE NOCASE ASC LIMIT :limit OFFSET :offset"
    )
    suspend fun getByBatchIdSortByFilePath(batchId: String, offset: Int, limit: Int): List<UploadFileRoom>

    @Query(
        "SELECT * FROM upload_files WHERE batch_id = :batchId ORDER BY updated_at ASC LIMIT :limit OFFSET :offset"
    )
    suspend fun getByBatchIdSortByUpdatedAt(batchId: String, offset: Int, limit: Int): List<UploadFileRoom>

    @Query(
        "SELECT * FROM upload_files WHERE batch_id = :batchId AND status IN (:statuses) ORDER BY created_at LIMIT :limit OFFSET :offset"
    )
    suspend fun getByBatchIdAndStatusPaginated(
        batchId: String,
        statuses: List<String>,
        offset: Int,
        limit: Int
    ): List<UploadFileRoom>

    @Query(
        "SELECT * FROM upload_files WHERE batch_id = :batchId AND status IN (:statuses) ORDER BY file_name COLLATE NOCASE ASC LIMIT :limit OFFSET :offset"
    )
    suspend fun getByBatchIdAndStatusSortByFilePath(
        batchId: String,
        statuses: List<String>,
        offset: Int,
        limit: Int
    ): List<UploadFileRoom>

    @Query(
        "SELECT * FROM upload_files WHERE batch_id = :batchId AND status IN (:statuses) ORDER BY updated_at ASC LIMIT :limit OFFSET :offset"
    )
    suspend fun getByBatchIdAndStatusSortByUpdatedAt(
        batchId: String,
        statuses: List<String>,
        offset: Int,
        limit: Int
    ): List<UploadFileRoom>

    @Query(
        "SELECT COUNT(*) FROM upload_files WHERE batch_id = :batchId AND status IN (:statuses)"
    )
    suspend fun getCountByBatchIdAndStatus(batchId: String, statuses: List<String>): Int

    /**
     * DISTINCT lists each batch once, however many of its files match.
     */
    @Query("SELECT DISTINCT batch_id FROM upload_files WHERE status = 'UPLOADING'")
    suspend fun getBatchIdsWithUploadingFiles(): List<String>

    @Query("SELECT DISTINCT batch_id FROM upload_files WHERE status = 'FAILED'")
    suspend fun getBatchIdsWithFailedFiles(): List<String>

    /**
     * SUM over zero matching rows yields NULL rather than 0, which is why the result is nullable.
     */
    @Query("SELECT SUM(uploaded_bytes) FROM upload_files WHERE batch_id = :batchId")
    suspend fun sumUploadedBytes(batchId: String): Long?
}
